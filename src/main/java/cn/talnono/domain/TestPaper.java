/*
 * Holds one exam paper: its metadata, the per-type score and count maps, and a list of Question
 * objects, all built from a JSON object by parse. The counters and accuracy methods walk
 * questionList and classify each question by Question.isRight, so they reflect whatever useranswer
 * each question holds at call time. The accuracy methods also score each question through fenzhi,
 * which parse leaves null when the JSON has no score field, so they need fenzhi set for any
 * non-empty list.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPaper implements Serializable {

	private static final long serialVersionUID = 3434878607051416367L;

	/**
	 * 问卷答题次数
	 */
	private String answertimes;
	/**
	 * 回答问题的问题数
	 */
	private String answernumber;
	/**
	 * 问卷总数
	 */
	private String total;
	/**
	 * 学习正确率
	 */
	private String learnAccuracy;
	/**
	 * 学习时长
	 */
	private String learningtime;
	/**
	 * 考卷中每种题型的分数
	 */
	private HashMap<String, String> fenzhi = null;
	/**
	 * 每种题型的题目数量
	 */
	private HashMap<String, String> tixingguize = null;
	/**
	 * 科目名
	 */
	private String coursename;
	/**
	 * 单元名
	 */
	private String unitname;
	/**
	 * 剩余题目数
	 */
	private int remainder;
	/**
	 * 是否为计时考试
	 */
	private int timing;
	/**
	 * 考试时长
	 */
	private int interval;

	private int wastetime;

	private int loadQuestionInterval;
	/**
	 * 题目ID
	 */
	private String[] questionIds;
	/**
	 * 试卷id
	 */
	private String paperId;
	/**
	 * 问题列表
	 */
	private List<Question> questionList = new ArrayList<Question>();

	public String getAnswertimes() {
		return answertimes;
	}

	public void setAnswertimes(String answertimes) {
		this.answertimes = answertimes;
	}

	public String getAnswernumber() {
		return answernumber;
	}

	public void setAnswernumber(String answernumber) {
		this.answernumber = answernumber;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLearnAccuracy() {
		return learnAccuracy;
	}

	public void setLearnAccuracy(String learnAccuracy) {
		this.learnAccuracy = learnAccuracy;
	}

	public String getLearningtime() {
		return learningtime;
	}

	public void setLearningtime(String learningtime) {
		this.learningtime = learningtime;
	}

	private String tid;

	private String suff;

	private String kaoqi;

	private String ebookunitid;

	private int lastqid;

	private String learnType;

	public int getWastetime() {
		return wastetime;
	}

	public void setWastetime(int wastetime) {
		this.wastetime = wastetime;
	}

	public int getLastqid() {
		return lastqid;
	}

	public void setLastqid(int lastqid) {
		this.lastqid = lastqid;
	}

	public String getLearnType() {
		return learnType;
	}

	public void setLearnType(String learnType) {
		this.learnType = learnType;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public int getRemainder() {
		return remainder;
	}

	public void setRemainder(int remainder) {
		this.remainder = remainder;
	}

	public int getTiming() {
		return timing;
	}

	public void setTiming(int timing) {
		this.timing = timing;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getLoadQuestionInterval() {
		return loadQuestionInterval;
	}

	public void setLoadQuestionInterval(int loadQuestionInterval) {
		this.loadQuestionInterval = loadQuestionInterval;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSuff() {
		return suff;
	}

	public void setSuff(String suff) {
		this.suff = suff;
	}

	public String getKaoqi() {
		return kaoqi;
	}

	public void setKaoqi(String kaoqi) {
		this.kaoqi = kaoqi;
	}

	public HashMap<String, String> getFenzhi() {
		return fenzhi;
	}

	public void setFenzhi(HashMap<String, String> fenzhi) {
		this.fenzhi = fenzhi;
	}

	public void setTixingguize(HashMap<String, String> tixingguize) {
		this.tixingguize = tixingguize;
	}

	public HashMap<String, String> getTixingguize() {
		return tixingguize;
	}

	/**
	 * 这个api已经不使用了
	 */
	@Deprecated
	public String[] getQuestionIds() {
		return questionIds;
	}

	/**
	 * 这个api已经不使用了
	 */
	@Deprecated
	public void setQuestionIds(String[] questionIds) {
		this.questionIds = questionIds;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperId() {
		return paperId;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}

	public String getEbookunitid() {
		return ebookunitid;
	}

	public void setEbookunitid(String ebookunitid) {
		this.ebookunitid = ebookunitid;
	}

	/**
	 * An empty list counts as fully answered; the first question with an empty useranswer ("0")
	 * ends the scan with false.
	 */
	public boolean isAllAnswered() {
		for (Question q : questionList) {
			if ("0".equals(q.isRight())) {
				return false;
			}
		}
		return true;
	}

	public String getAnswerNum() {
		int ret = 0;
		for (Question q : questionList) {
			// Counts right and wrong alike, that is, every question with a non-empty useranswer.
			if (!"0".equals(q.isRight())) {
				ret++;
			}
		}
		return String.valueOf(ret);
	}

	public String getWrongNum() {
		int ret = 0;
		for (Question q : questionList) {
			if ("2".equals(q.isRight())) {
				ret++;
			}
		}
		return String.valueOf(ret);
	}

	public String getRightNum() {
		int ret = 0;
		for (Question q : questionList) {
			if ("1".equals(q.isRight())) {
				ret++;
			}
		}
		return String.valueOf(ret);
	}

	/**
	 * Right plus wrong, which equals getAnswerNum.
	 */
	public String getAllTestNum() {
		return String.valueOf(Integer.parseInt(getRightNum())
				+ Integer.parseInt(getWrongNum()));
	}

	/**
	 * 无 % 像 98.00
	 */
	public String getAccuracyValue() {
		String ret = "";
		double rightrecord = 0;
		double wrongrecord = 0;
		for (Question q : questionList) {
			if ("1".equals(q.isRight())) {
				// Right answers add their type score, or their own score, to the numerator; every
				// other question, unanswered ones included, adds its type score, or 0 when fenzhi
				// has no entry, to the denominator side.
				rightrecord += Double.valueOf(q.getScore(fenzhi));
			} else {
				wrongrecord += Double.valueOf(q.getQuestionScore(fenzhi));
			}
		}

		try {
			// Example: two right and one wrong question of a type worth 2 give 4*100/6, which
			// rounds to 66.67. The double becomes a string and is parsed back before rounding to
			// two places. An empty list gives 0/0, which is NaN, and Math.round(NaN) is 0, so the
			// result is "0.0".
			ret += rightrecord * 100 / (rightrecord + wrongrecord);
			ret = String.valueOf(Math
					.round(Double.parseDouble(ret) * 100) / 100.0);
		} catch (ArithmeticException e) {
			ret = "0";
		}

		return ret;
	}

	/**
	 * 带%
	 */
	public String getAccuracy() {
		String ret = "";
		double rightrecord = 0;
		double wrongrecord = 0;
		for (Question q : questionList) {
			if ("1".equals(q.isRight())) {
				rightrecord += Double.valueOf(q.getScore(fenzhi));
			} else {
				wrongrecord += Double.valueOf(q.getQuestionScore(fenzhi));
			}
		}

		try {
			// Same computation as getAccuracyValue with a percent sign appended, e.g. "66.67%".
			ret += rightrecord * 100 / (rightrecord + wrongrecord);
			ret = String.valueOf(Math
					.round(Double.parseDouble(ret) * 100) / 100.0);
		} catch (ArithmeticException e) {
			ret = "0";
		}

		return new StringBuilder(ret).append("%").toString();
	}

	public double getRightRecord() {
		double rightrecord = 0;
		for (Question q : questionList) {
			if ("1".equals(q.isRight())) {
				// This is the numerator of the accuracy methods alone; a right question whose type
				// score and own score are both empty adds 0.
				rightrecord += Double.valueOf(q.getScore(fenzhi));
			}
		}

		return rightrecord;
	}

	public static TestPaper parse(JSONObject jobj) throws JSONException {
		TestPaper paper = new TestPaper();
		paper.setAnswertimes(jobj.optString("answertimes"));
		paper.setAnswernumber(jobj.optString("answernumber"));
		paper.setTotal(jobj.optString("total"));
		paper.setLearnAccuracy(jobj.optString("accuracy"));
		paper.setLearningtime(jobj.optString("learningtime"));
		paper.setCoursename(jobj.optString("coursename"));
		paper.setUnitname(jobj.optString("unitname"));
		paper.setRemainder(jobj.optInt("remainder"));
		paper.setTiming(jobj.optInt("timing"));
		paper.setWastetime(jobj.optInt("wastetime"));
		paper.setInterval(jobj.optInt("interval"));
		paper.setLoadQuestionInterval(jobj.optInt("loadquestioninterval"));
		paper.setTid(jobj.optString("tid"));
		paper.setSuff(jobj.optString("suff"));
		paper.setKaoqi(jobj.optString("kaoqi"));
		// 更新分值信息列表
		// 下面的api有可能会返回空字符串
		String jsonFenzhi = jobj.optString("fenzhi");
		if (!TextUtils.isEmpty(jsonFenzhi)) {
			// The nested object comes with # where double quotes belong; restoring them lets
			// JSONObject parse it, and malformed text throws JSONException out of parse.
			jsonFenzhi = jsonFenzhi.replaceAll("#",
					"\"");
			JSONObject jobject_fenzhi = new JSONObject(jsonFenzhi);
			HashMap<String, String> fenzhi = new HashMap<String, String>();
			// Keys q1 through q10 are always stored, with an empty string for types absent from
			// the object, matching the "q" + type lookup in Question.
			for (int i = 1; i <= 10; i++) {
				fenzhi.put(
						"q" + i,
						jobject_fenzhi.optString("q"
								+ i));
			}
			paper.setFenzhi(fenzhi);
		}
		// 各种题型的数量
		// 下面的api有可能会返回空字符串
		String jsonCase = jobj.optString("tixingguize");
		if (!TextUtils.isEmpty(jsonCase)) {
			jsonCase = jsonCase.replaceAll("#",
					"\"");
			JSONObject jsonCaseInfo = new JSONObject(jsonCase);
			HashMap<String, String> tixingguize = new HashMap<String, String>();
			// Same layout for counts: keys case1 through case10, empty when absent.
			for (int i = 1; i <= 10; i++) {
				tixingguize.put("case" + i,
						jsonCaseInfo.optString("case" + i));
			}
			paper.setTixingguize(tixingguize);
		}
		// 试卷的题目id
		String questionlist = jobj.optString("questionlist");
		if (!TextUtils.isEmpty(questionlist)) {
			// Pipe-separated ids go to the deprecated questionIds array; the counters use
			// questionList, filled below.
			paper.setQuestionIds(questionlist
					.split("\\|"));
		}
		paper.setPaperId(jobj.optString("paperid"));
		// 填充试题列表数据
		JSONArray jQuestionList = jobj.optJSONArray("list");
		if (jQuestionList != null) {
			// Clearing first keeps the list to exactly this array's entries; when "list" is absent
			// the initial empty list stays.
			paper.getQuestionList().clear();
			for (int i = 0; i < jQuestionList.length(); i++) {
				// Each entry must be a JSON object; any other entry yields null here.
				JSONObject singleQuestion = jQuestionList.optJSONObject(i);
				// Only id, answer, user answer and type are filled here; stem, options and
				// optionIDs stay null, so getAnswerTxt for choice types needs setOptionID first.
				Question question = new Question();
				// 题目id
				question.setqId(singleQuestion.optString("qid"));
				// 答案信息
				question.setAnswers(singleQuestion.optString("answer"));
				// 用户回答信息
				question.setUseranswer(singleQuestion.optString("useranswer"));
				// 题型
				int quetype = Integer.parseInt(singleQuestion
						.optString("quetype"));
				question.setType(quetype);
				paper.getQuestionList().add(question);
			}
		}
		paper.setEbookunitid(jobj.optString("ebookunitid"));
		paper.setLastqid(jobj.optInt("lastqid"));

		return paper;

	}

}
