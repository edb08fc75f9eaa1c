// Stand-in for the exam-study app's API servers, which can't be had here: serves every path the app posts to from an in-memory copy of seed.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory HTTP stand-in for the app's API hosts. Requests are routed
 * on the last path segment, lower-cased, without ".ashx"; form fields come from the body and the
 * query. GET /img/NAME.png and GET /agreement.html serve the files shipped beside seed.json.
 *
 * <p>State layout of {@link #data} (the seed, then what the calls store; ids are JSON text):
 * <pre>
 * seed:   users{uid: {uid, username, password, sessionid, mobile, email, bought[courseid]}}
 *         categories[{id, title, smallclass[{id, title}]}]
 *         courses[{courseid, coursename, price, isvideo, isyearsquestion, openyati, categoryid, kaoqi}]
 *         units[{unitid, unitname, courseid, ebookunitid}]
 *         questions[{qid, unitid, type, stem, title, options[], optionids[], answer, explanation,
 *                    extent, pagecode, zhishidian[{title, code}],
 *                    branches[{qid, type, stem, title, ... as above}] (a case question's parts)}]
 *         fenzhi{q<type>: score}, typenames{type: name}, knowpoints{code: html},
 *         ebooks{ebookunitid: [{title, content}]},
 *         orders{orderguid: {orderguid, uid, linkman, mobile, zip, address, idcard, xieyi, signed "0"/"1"}}
 * stored: papers{paperid: {paperid, uid, courseid, unitid ("-1" = whole course), type, qids[],
 *                          answers{qid: answer}, wastetime, time}}, nextpaper (next paper number)
 *         lastpaper{uid: {"courseid/type": paperid}}
 *         wrong{uid: [qid]}, collected{uid: [qid]}, notes{uid: {qid: text}},
 *         asked{uid: [{qid, title, content, time, answer}]} (oldest first)
 *         codes{infoid: sms code}; new passwords go to users.uid.password, signatures into the order
 *         (its fields plus signed "1" and signtime).
 * </pre>
 */
public class ApiServer {

	/** Paths that check uid and sessionid; the others are open. */
	private static final Set<String> SESSION_PATHS = Set.of("mycourse", "checkcourse", "getunit",
			"loadinit", "getlastpaper", "loadinitbylid", "saveanswer", "removeincorrect",
			"loadquestion", "collect", "savenote", "askquestion", "myquestion", "studyhistory",
			"coursereport", "refreshsession", "signxieyi");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String OPTION_SEPARATOR = "|b#k*w|";

	/** The live state: the loaded seed plus everything the calls store (layout above). */
	public final JSONObject data;
	/** Lines the stand-in "sends" (mails, SMS codes); each is also printed to System.out. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();

	private ApiServer(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Binds a free port on 127.0.0.1, loads a fresh copy of the seed and starts serving. */
	public static ApiServer start() throws IOException {
		byte[] seed = readShipped("seed.json");
		if (seed == null) {
			throw new IOException("seed.json not found (resource /standin/seed.json or stubs/standin/seed.json)");
		}
		JSONObject data;
		try {
			data = new JSONObject(new String(seed, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("seed.json is not valid JSON", e);
		}
		ApiServer api = new ApiServer(data);
		api.server.start();
		return api;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				serveFile(ex, path.substring(5), "image/png");
				return;
			}
			if (path.equals("/agreement.html")) {
				serveFile(ex, "agreement.html", "text/html; charset=utf-8");
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			if (name.endsWith(".ashx")) {
				name = name.substring(0, name.length() - 5);
			}
			JSONObject reply = route(name, params(ex));
			if (reply == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", jsonBytes(reply));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", jsonBytes(err(500, "服务器内部错误")));
			} catch (Exception ignored) {
				// the reply may already be under way
			}
		} finally {
			ex.close();
		}
	}

	/** Query parameters, then the form body (which wins on a repeated name). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The reply text: {base} replaced, '%' and '+' written as JSON escapes. */
	private byte[] jsonBytes(JSONObject reply) {
		String text = reply.toString().replace("{base}", baseUrl()).replace("%", "\\u0025").replace("+", "\\u002b");
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private void serveFile(HttpExchange ex, String name, String type) throws IOException {
		byte[] body = name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") ? readShipped(name) : null;
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (type.startsWith("text/")) {
			body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A file shipped beside this class: the classpath resource, else stubs/standin/NAME; null if neither. */
	private static byte[] readShipped(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/standin/" + name)) {
			if (in != null) {
				return in.readAllBytes();
			}
		}
		Path file = Path.of("stubs", "standin", name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	// ---- routing ----------------------------------------------------------------------------

	/** The reply for a path, or null for an unknown path. */
	private JSONObject route(String name, Map<String, String> p) throws Exception {
		JSONObject open = switch (name) {
			case "getcategory" -> ok().put("bigclass", data.getJSONArray("categories"));
			case "getcoursebycategory" -> courseByCategory(arg(p, "categoryid"));
			case "finduser" -> findUser(arg(p, "username"));
			case "sendinfo" -> sendInfo(arg(p, "infoid"), arg(p, "type"));
			case "sendcode" -> sendCode(arg(p, "infoid"), arg(p, "code"));
			case "getknowpointbycode" -> knowPoint(arg(p, "knowpointcode"));
			case "unitebook" -> unitEbook(arg(p, "ebookunitid"));
			default -> null;
		};
		if (open != null || !SESSION_PATHS.contains(name)) {
			return open;
		}
		JSONObject user = data.getJSONObject("users").optJSONObject(arg(p, "uid"));
		if (user == null) {
			return err(40001, "用户不存在或未登录");
		}
		if (!user.optString("sessionid").equals(arg(p, "sessionid"))) {
			return err(40051, "会话已过期");
		}
		String uid = user.getString("uid");
		return switch (name) {
			case "mycourse" -> myCourse(user, toInt(arg(p, "pagesize")), toInt(arg(p, "pagecurrent")));
			case "checkcourse" -> checkCourse(user, arg(p, "courseid"));
			case "getunit" -> getUnit(arg(p, "courseid"));
			case "loadinit" -> loadInit(uid, arg(p, "courseid"), arg(p, "unitid"), toInt(arg(p, "type")));
			case "getlastpaper" -> ok().put("paperid",
					sub(sub(data, "lastpaper"), uid).optString(arg(p, "courseid") + "/" + toInt(arg(p, "type")), "0"));
			case "loadinitbylid" -> loadByLid(uid, arg(p, "paperid"));
			case "saveanswer" -> saveAnswer(uid, arg(p, "paperid"), arg(p, "qid"), arg(p, "answer"), toInt(arg(p, "wastetime")));
			case "removeincorrect" -> {
				removeValue(list(sub(data, "wrong"), uid), arg(p, "qid"));
				yield ok();
			}
			case "loadquestion" -> loadQuestion(uid, arg(p, "qid"));
			case "collect" -> collect(uid, arg(p, "qid"), arg(p, "state"));
			case "savenote" -> saveNote(uid, arg(p, "qid"), arg(p, "content"));
			case "askquestion" -> askQuestion(uid, arg(p, "qid"), arg(p, "content"));
			case "myquestion" -> ok().put("list", reversed(list(sub(data, "asked"), uid)));
			case "studyhistory" -> studyHistory(uid);
			case "coursereport" -> courseReport(uid, arg(p, "courseid"));
			case "refreshsession" -> {
				user.put("sessionid", token(16, "0123456789abcdef"));
				yield ok().put("sessionid", user.getString("sessionid"));
			}
			case "signxieyi" -> signXieyi(uid, p);
			default -> null;
		};
	}

	// ---- courses and units ------------------------------------------------------------------

	private JSONObject courseByCategory(String categoryid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : items(data.getJSONArray("courses"))) {
			if (c.optString("categoryid").equals(categoryid)) {
				list.put(courseItem(c));
			}
		}
		String title = "";
		for (JSONObject big : items(data.getJSONArray("categories"))) {
			for (JSONObject cat : items(big.getJSONArray("smallclass"))) {
				if (cat.optString("id").equals(categoryid)) {
					title = cat.optString("title");
				}
			}
			if (big.optString("id").equals(categoryid)) {
				title = big.optString("title");
			}
		}
		return ok().put("courselist", list).put("coursetype", title);
	}

	private JSONObject myCourse(JSONObject user, int pagesize, int pagecurrent) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject c : items(data.getJSONArray("courses"))) {
			if (bought(user, c.optString("courseid"))) {
				mine.add(c);
			}
		}
		int from = pagesize > 0 ? Math.max(pagecurrent - 1, 0) * pagesize : 0;
		int to = pagesize > 0 ? Math.min(from + pagesize, mine.size()) : mine.size();
		JSONArray list = new JSONArray();
		for (int i = from; i < to; i++) {
			list.put(courseItem(mine.get(i)));
		}
		return ok().put("courselist", list);
	}

	private JSONObject checkCourse(JSONObject user, String courseid) throws Exception {
		JSONObject course = find(data.getJSONArray("courses"), "courseid", courseid);
		if (course == null || !bought(user, courseid)) {
			return err(1, "您尚未购买此课程");
		}
		return ok().put("openyati", course.optString("openyati"));
	}

	private JSONObject getUnit(String courseid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject u : unitsOf(courseid)) {
			list.put(new JSONObject().put("unitid", u.optInt("unitid")).put("unitname", u.optString("unitname"))
					.put("ebookunitid", u.optString("ebookunitid")));
		}
		return ok().put("unitlist", list);
	}

	private static JSONObject courseItem(JSONObject c) throws Exception {
		return new JSONObject().put("courseid", c.optInt("courseid")).put("coursename", c.optString("coursename"))
				.put("price", c.optString("price")).put("isvideo", c.optString("isvideo"))
				.put("isyearsquestion", c.optString("isyearsquestion"));
	}

	private static boolean bought(JSONObject user, String courseid) throws Exception {
		return contains(user.optJSONArray("bought"), courseid);
	}

	// ---- papers -----------------------------------------------------------------------------

	private JSONObject loadInit(String uid, String courseid, String unitid, int type) throws Exception {
		JSONObject course = find(data.getJSONArray("courses"), "courseid", courseid);
		if (course == null) {
			return err(1, "课程不存在");
		}
		if (unitid.isEmpty()) {
			unitid = "-1";
		}
		JSONObject unit = find(data.getJSONArray("units"), "unitid", unitid);
		if (!unitid.equals("-1") && (unit == null || !unit.optString("courseid").equals(courseid))) {
			return err(1, "单元不存在");
		}
		JSONArray only = type == 7 ? list(sub(data, "wrong"), uid)
				: type == 12 ? list(sub(data, "collected"), uid)
				: type == 13 ? keys(sub(sub(data, "notes"), uid)) : null;
		JSONArray qids = new JSONArray();
		for (JSONObject q : items(data.getJSONArray("questions"))) {
			boolean inScope = unitid.equals("-1") ? courseOf(q).equals(courseid) : q.optString("unitid").equals(unitid);
			if (inScope && (only == null || contains(only, q.optString("qid")))) {
				qids.put(q.optString("qid"));
			}
		}
		int n = data.optInt("nextpaper", 1);
		JSONObject paper = new JSONObject().put("paperid", qids.length() == 0 ? "0" : "P" + n).put("uid", uid)
				.put("courseid", courseid).put("unitid", unitid).put("type", type).put("qids", qids)
				.put("answers", new JSONObject()).put("wastetime", 0).put("time", LocalDateTime.now().format(TIME));
		// an empty paper is only answered, not stored (no history, report point or last paper)
		if (qids.length() > 0) {
			data.put("nextpaper", n + 1);
			sub(data, "papers").put("P" + n, paper);
			sub(sub(data, "lastpaper"), uid).put(courseid + "/" + type, "P" + n);
		}
		return paperReply(paper);
	}

	private JSONObject loadByLid(String uid, String paperid) throws Exception {
		JSONObject paper = paper(uid, paperid);
		return paper == null ? err(1, "试卷不存在") : paperReply(paper);
	}

	private JSONObject saveAnswer(String uid, String paperid, String qid, String answer, int wastetime) throws Exception {
		JSONObject paper = paper(uid, paperid);
		if (paper == null) {
			return err(1, "试卷不存在");
		}
		JSONObject q = question(qid);
		if (q == null || !contains(paper.getJSONArray("qids"), qid)) {
			return err(1, "题目不在试卷中");
		}
		answer = normalize(answer);
		JSONObject answers = paper.getJSONObject("answers");
		if (answer.isEmpty()) {
			answers.remove(qid);
		} else {
			answers.put(qid, answer);
		}
		paper.put("wastetime", paper.optInt("wastetime") + wastetime);
		if (!answer.isEmpty() && q.optInt("type") != 4 && !answer.equals(q.optString("answer"))) {
			JSONArray wrong = list(sub(data, "wrong"), uid);
			if (!contains(wrong, qid)) {
				wrong.put(qid);
			}
		}
		return ok();
	}

	/** The loadinit / loadinitbylid reply for a stored paper. */
	private JSONObject paperReply(JSONObject paper) throws Exception {
		String courseid = paper.optString("courseid");
		JSONObject course = find(data.getJSONArray("courses"), "courseid", courseid);
		JSONObject unit = paper.optString("unitid").equals("-1") ? null
				: find(data.getJSONArray("units"), "unitid", paper.optString("unitid"));
		List<JSONObject> courseUnits = unitsOf(courseid);
		String ebook = unit != null ? unit.optString("ebookunitid")
				: courseUnits.isEmpty() ? "" : courseUnits.get(0).optString("ebookunitid");
		int type = paper.optInt("type");
		int wastetime = paper.optInt("wastetime");
		JSONObject answers = paper.getJSONObject("answers");
		JSONObject typenames = data.getJSONObject("typenames");
		JSONObject guize = new JSONObject();
		JSONArray list = new JSONArray();
		List<String> qids = strings(paper.getJSONArray("qids"));
		for (String qid : qids) {
			JSONObject q = question(qid);
			String qtype = q.optString("type");
			guize.put("case" + qtype, typenames.optString(qtype));
			list.put(new JSONObject().put("qid", qid).put("answer", q.optString("answer"))
					.put("useranswer", answers.optString(qid)).put("quetype", qtype));
		}
		int answered = answers.length();
		return ok().put("paperid", paper.optString("paperid")).put("coursename", course.optString("coursename"))
				.put("unitname", unit != null ? unit.optString("unitname") : course.optString("coursename"))
				.put("total", String.valueOf(qids.size())).put("answertimes", "0")
				.put("answernumber", String.valueOf(answered)).put("accuracy", accuracy(paper))
				.put("learningtime", String.valueOf(wastetime)).put("remainder", qids.size() - answered)
				.put("timing", type == 5 ? 1 : 0).put("interval", type == 5 ? 5400 : 0).put("wastetime", wastetime)
				.put("loadquestioninterval", 0).put("tid", courseid).put("suff", "")
				.put("kaoqi", course.optString("kaoqi")).put("fenzhi", hashJson(data.getJSONObject("fenzhi")))
				.put("tixingguize", hashJson(guize)).put("questionlist", String.join("|", qids))
				.put("ebookunitid", ebook).put("lastqid", 0).put("list", list);
	}

	/** Type scores of right answers * 100 / type scores of all questions, 2 decimals; "0" when empty. */
	private String accuracy(JSONObject paper) throws Exception {
		JSONObject fenzhi = data.getJSONObject("fenzhi");
		JSONObject answers = paper.getJSONObject("answers");
		BigDecimal right = BigDecimal.ZERO;
		BigDecimal all = BigDecimal.ZERO;
		for (String qid : strings(paper.getJSONArray("qids"))) {
			JSONObject q = question(qid);
			BigDecimal score = new BigDecimal(fenzhi.optString("q" + q.optString("type"), "0"));
			all = all.add(score);
			if (q.optString("answer").equals(answers.optString(qid))) {
				right = right.add(score);
			}
		}
		if (all.signum() == 0) {
			return "0";
		}
		return right.multiply(BigDecimal.valueOf(100)).divide(all, 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** The user's papers, oldest first. */
	private List<JSONObject> papersOf(String uid) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (int n = 1; n < data.optInt("nextpaper", 1); n++) {
			JSONObject paper = paper(uid, "P" + n);
			if (paper != null) {
				mine.add(paper);
			}
		}
		return mine;
	}

	private JSONObject studyHistory(String uid) throws Exception {
		List<JSONObject> papers = papersOf(uid);
		Collections.reverse(papers);
		JSONArray list = new JSONArray();
		for (JSONObject paper : papers) {
			JSONObject reply = paperReply(paper);
			list.put(new JSONObject().put("paperid", paper.optString("paperid")).put("courseid", paper.optInt("courseid"))
					.put("coursename", reply.optString("coursename")).put("unitid", paper.optInt("unitid"))
					.put("unitname", reply.optString("unitname")).put("type", paper.optInt("type"))
					.put("accuracy", reply.optString("accuracy")).put("answernumber", reply.optString("answernumber"))
					.put("total", reply.optString("total")).put("time", paper.optString("time")));
		}
		return ok().put("list", list);
	}

	private JSONObject courseReport(String uid, String courseid) throws Exception {
		JSONObject course = find(data.getJSONArray("courses"), "courseid", courseid);
		if (course == null) {
			return err(1, "课程不存在");
		}
		JSONArray points = new JSONArray();
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject paper : papersOf(uid)) {
			if (paper.optString("courseid").equals(courseid)) {
				BigDecimal accuracy = new BigDecimal(accuracy(paper));
				points.put(accuracy.doubleValue());
				sum = sum.add(accuracy);
			}
		}
		double average = points.length() == 0 ? 0
				: sum.divide(BigDecimal.valueOf(points.length()), 2, RoundingMode.HALF_UP).doubleValue();
		return ok().put("coursename", course.optString("coursename")).put("points", points).put("average", average);
	}

	// ---- questions --------------------------------------------------------------------------

	private JSONObject loadQuestion(String uid, String qid) throws Exception {
		JSONObject q = question(qid);
		if (q == null) {
			return err(1, "题目不存在");
		}
		JSONArray branches = new JSONArray();
		for (JSONObject b : items(q.optJSONArray("branches"))) {
			branches.put(questionItem(uid, b).put("qid", b.optString("qid")).put("answer", b.optString("answer"))
					.put("quetype", b.optString("type")));
		}
		return ok().put("mainque", new JSONArray().put(questionItem(uid, q))).put("branchque", branches);
	}

	/** A mainque / branchque element: the question's XML content, note, collect state, statistics. */
	private JSONObject questionItem(String uid, JSONObject q) throws Exception {
		String qid = q.optString("qid");
		String xml = "<Question>" + tag("UnitId", q.optString("unitid")) + tag("QGuid", qid)
				+ tag("Stem", q.optString("stem")) + tag("Title", q.optString("title"))
				+ tag("Extent", q.optString("extent")) + tag("ThisType", q.optString("type"))
				+ tag("PageCode", q.optString("pagecode")) + tag("Explanation", q.optString("explanation"))
				+ tag("Option", String.join(OPTION_SEPARATOR, strings(q.optJSONArray("options"))))
				+ tag("OptionID", String.join("|", strings(q.optJSONArray("optionids")))) + "</Question>";
		JSONArray zhishidian = q.optJSONArray("zhishidian");
		return new JSONObject().put("content", xml)
				.put("notecontent", sub(sub(data, "notes"), uid).optString(qid))
				.put("collectstate", contains(list(sub(data, "collected"), uid), qid) ? "1" : "0")
				.put("statistics", statistics(q))
				.put("zhishidian", zhishidian != null ? zhishidian : new JSONArray());
	}

	/** "本题正确率 N%": the share of right answers saved in all papers; empty when nobody answered. */
	private String statistics(JSONObject q) throws Exception {
		int answered = 0;
		int right = 0;
		for (JSONObject paper : values(sub(data, "papers"))) {
			String answer = paper.getJSONObject("answers").optString(q.optString("qid"));
			if (!answer.isEmpty()) {
				answered++;
				right += answer.equals(q.optString("answer")) ? 1 : 0;
			}
		}
		return answered == 0 ? "" : "本题正确率 " + Math.round(100.0 * right / answered) + "%";
	}

	private JSONObject collect(String uid, String qid, String state) throws Exception {
		if (question(qid) == null) {
			return err(1, "题目不存在");
		}
		JSONArray collected = list(sub(data, "collected"), uid);
		removeValue(collected, qid);
		if (state.equals("1")) {
			collected.put(qid);
		}
		return ok();
	}

	private JSONObject saveNote(String uid, String qid, String content) throws Exception {
		if (question(qid) == null) {
			return err(1, "题目不存在");
		}
		JSONObject notes = sub(sub(data, "notes"), uid);
		if (content.isEmpty()) {
			notes.remove(qid);
		} else {
			notes.put(qid, content);
		}
		return ok();
	}

	private JSONObject askQuestion(String uid, String qid, String content) throws Exception {
		JSONObject q = question(qid);
		if (q == null) {
			return err(1, "题目不存在");
		}
		if (content.trim().isEmpty()) {
			return err(1, "请输入问题内容");
		}
		String title = q.optString("title").replaceAll("<[^>]*>", "").trim();
		list(sub(data, "asked"), uid).put(new JSONObject().put("qid", qid).put("title", title)
				.put("content", content).put("time", LocalDateTime.now().format(TIME)).put("answer", ""));
		return ok();
	}

	private JSONObject knowPoint(String code) throws Exception {
		JSONObject points = data.getJSONObject("knowpoints");
		return points.has(code) ? ok().put("content", points.optString(code)) : err(1, "知识点不存在");
	}

	private JSONObject unitEbook(String ebookunitid) throws Exception {
		JSONArray list = data.getJSONObject("ebooks").optJSONArray(ebookunitid);
		return list == null ? err(1, "电子书不存在") : ok().put("list", list);
	}

	// ---- accounts and orders ----------------------------------------------------------------

	private JSONObject findUser(String username) throws Exception {
		for (JSONObject user : values(data.getJSONObject("users"))) {
			if (!username.isEmpty() && user.optString("username").equals(username)) {
				return ok().put("infoid", user.optString("uid")).put("mobile", user.optString("mobile"))
						.put("email", user.optString("email"));
			}
		}
		return err(1, "用户不存在");
	}

	private JSONObject sendInfo(String infoid, String type) throws Exception {
		JSONObject user = data.getJSONObject("users").optJSONObject(infoid);
		if (user == null) {
			return err(1, "用户不存在");
		}
		if (type.equals("email")) {
			if (user.optString("email").isEmpty()) {
				return err(1, "该用户没有绑定邮箱");
			}
			user.put("password", token(8, "abcdefghjkmnpqrstuvwxyz23456789"));
			say("mail new password " + user.getString("password") + " to " + user.optString("email"));
		} else if (type.equals("mobile")) {
			if (user.optString("mobile").isEmpty()) {
				return err(1, "该用户没有绑定手机");
			}
			String code = token(6, "0123456789");
			sub(data, "codes").put(infoid, code);
			say("sms code " + code + " to " + user.optString("mobile"));
		} else {
			return err(1, "不支持的找回方式");
		}
		return ok();
	}

	private JSONObject sendCode(String infoid, String code) throws Exception {
		JSONObject codes = sub(data, "codes");
		JSONObject user = data.getJSONObject("users").optJSONObject(infoid);
		if (user == null || code.isEmpty() || !code.equals(codes.optString(infoid))) {
			return err(1, "验证码错误");
		}
		codes.remove(infoid);
		user.put("password", token(8, "abcdefghjkmnpqrstuvwxyz23456789"));
		return ok().put("newpassword", user.getString("password"));
	}

	private JSONObject signXieyi(String uid, Map<String, String> p) throws Exception {
		JSONObject order = data.getJSONObject("orders").optJSONObject(arg(p, "orderguid"));
		if (order == null || !order.optString("uid").equals(uid)) {
			return err(1, "订单不存在");
		}
		if (order.optString("signed").equals("1")) {
			return err(2, "协议已签署");
		}
		for (String field : new String[] {"linkman", "idcard", "mobile", "address", "zip"}) {
			order.put(field, arg(p, field));
		}
		order.put("signed", "1").put("signtime", LocalDateTime.now().format(TIME));
		return ok();
	}

	// ---- small helpers ----------------------------------------------------------------------

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("errcode", 0).put("errmsg", "");
	}

	private static JSONObject err(int code, String msg) throws Exception {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	private static String arg(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value.trim();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Choice answers may come with the comma still encoded as "%2c". */
	private static String normalize(String answer) {
		return answer.replace("%2c", ",").replace("%2C", ",");
	}

	private void say(String line) {
		log.add(line);
		System.out.println("[standin] " + line);
	}

	private String token(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	private static String tag(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	/** JSON text with '#' in place of double quotes, as the app's fenzhi and tixingguize fields. */
	private static String hashJson(JSONObject o) {
		return o.toString().replace('"', '#');
	}

	private JSONObject question(String qid) throws Exception {
		return find(data.getJSONArray("questions"), "qid", qid);
	}

	private JSONObject paper(String uid, String paperid) throws Exception {
		JSONObject paper = sub(data, "papers").optJSONObject(paperid);
		return paper != null && paper.optString("uid").equals(uid) ? paper : null;
	}

	private String courseOf(JSONObject question) throws Exception {
		JSONObject unit = find(data.getJSONArray("units"), "unitid", question.optString("unitid"));
		return unit == null ? "" : unit.optString("courseid");
	}

	private List<JSONObject> unitsOf(String courseid) throws Exception {
		List<JSONObject> units = new ArrayList<>();
		for (JSONObject u : items(data.getJSONArray("units"))) {
			if (u.optString("courseid").equals(courseid)) {
				units.add(u);
			}
		}
		return units;
	}

	/** The child object under key, created empty when missing. */
	private static JSONObject sub(JSONObject parent, String key) throws Exception {
		if (parent.optJSONObject(key) == null) {
			parent.put(key, new JSONObject());
		}
		return parent.getJSONObject(key);
	}

	/** The child array under key, created empty when missing. */
	private static JSONArray list(JSONObject parent, String key) throws Exception {
		if (parent.optJSONArray(key) == null) {
			parent.put(key, new JSONArray());
		}
		return parent.getJSONArray(key);
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : items(array)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> items(JSONArray array) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				out.add(array.optJSONObject(i));
			}
		}
		return out;
	}

	private static List<JSONObject> values(JSONObject map) {
		List<JSONObject> out = new ArrayList<>();
		for (Iterator<String> keys = map.keys(); keys.hasNext();) {
			JSONObject o = map.optJSONObject(keys.next());
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONArray keys(JSONObject map) {
		JSONArray out = new JSONArray();
		for (Iterator<String> keys = map.keys(); keys.hasNext();) {
			out.put(keys.next());
		}
		return out;
	}

	private static List<String> strings(JSONArray array) {
		List<String> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optString(i));
		}
		return out;
	}

	private static boolean contains(JSONArray array, String value) {
		return strings(array).contains(value);
	}

	private static void removeValue(JSONArray array, String value) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (array.optString(i).equals(value)) {
				array.remove(i);
			}
		}
	}

	private static JSONArray reversed(JSONArray array) {
		JSONArray out = new JSONArray();
		for (int i = array.length() - 1; i >= 0; i--) {
			out.put(array.opt(i));
		}
		return out;
	}
}
