/*
 * Models one exam question: its texts, options, correct answer, the user's answer, and display and
 * scoring helpers built on them. isRight compares the decoded user answer with answers and returns
 * the codes "0", "1" or "2", which getScore and the paper's counters read. getAnswerTxt and
 * getUserAnswerTxt turn comma-separated option ids into labels by looking each id up in optionIDs,
 * so setOptionID must run before them for choice types. The NoImg and Img helpers strip or collect
 * img tags from the HTML text fields.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import cn.talnono.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Question implements Serializable, Cloneable {

	private static final long serialVersionUID = 7133003294049669638L;

	private List<Question> branchque;

	/**
	 * Type code, default 3; it picks the branch in getAnswerTxt and getUserAnswerTxt and forms the
	 * fenzhi key, e.g. type 2 reads "q2".
	 */
	private int type = 3;

	private String thisType;

	private boolean hasLoadDetail = false; // 是否已经获取到了试题的解析等详细信息

	private String zhishidian;// 知识点

	private String knowcontent;// 知识点

	private String title;

	private String explanation;

	private String score;

	private String Qwastetime;

	private String qId;

	private String unitId;

	private String noteContent;

	/**
	 * 选项id列表
	 */
	private String[] optionIDs;

	public String getKnowcontent() {
		return knowcontent;
	}

	public void setKnowcontent(String knowcontent) {
		this.knowcontent = knowcontent;
	}

	public String getQwastetime() {
		return Qwastetime;
	}

	public void setQwastetime(String qwastetime) {
		Qwastetime = qwastetime;
	}

	private String statistics;

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getqGuid() {
		return qGuid;
	}

	public void setqGuid(String qGuid) {
		this.qGuid = qGuid;
	}

	public String getCollectState() {
		return collectState;
	}

	public void setCollectState(String collectstate) {
		this.collectState = collectstate;
	}

	private String collectState;

	/**
	 * Stores the array as given; the String overload below builds the array by splitting instead.
	 */
	public void setOption(String[] option) {
		this.option = option;
	}

	private String[] option;

	private String stem;

	private String useranswer;

	/**
	 * Comma-separated option ids for the choice types, or plain text for types 4, 5, 7, 8 and 9,
	 * as the answer-text methods read it.
	 */
	private String answers;

	private String qGuid;

	private String extent;

	private String pageCode;

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getTitle() {
		return title;

	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtent() {
		// Null or empty extent reads as 无, so this getter never returns null.
		if (TextUtils.isEmpty(extent)) {
			return "无";
		}
		return extent;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public String getThisType() {
		return thisType;
	}

	public void setThisType(String thisType) {
		this.thisType = thisType;
	}

	public String getPageCode() {
		return pageCode;
	}

	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}

	public String getExplanation() {
		return explanation;
	}

	/**
	 * @return 所有img标签imgUrl
	 */
	public List<String> getExplanations() {
		return StringUtil.getImg(explanation);
	}

	public String getNoImgExplanation() {
		// Removes each img tag whose src value is quoted and leaves other markup; explanation must
		// not be null.
		return explanation.replaceAll(
				"<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>",
				"");
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String[] getOption() {
		return option;
	}

	public void setOption(String option) {
		// The pattern escapes every special character of a multi-character delimiter, so it
		// matches literally; a string without it yields a one-element array, and option must not
		// be null.
		this.option = option.split("\\|b\\#k\\*w\\|");
	}

	public String getAnswers() {

		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	@Override
	public Question clone() {
		Question target = this;
		try {
			// Object.clone copies fields shallowly, so the clone shares branchque and both arrays
			// with this question; if cloning failed, this same instance would be returned.
			target = (Question) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return target;

	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public List<Question> getBranchque() {
		return branchque;
	}

	public void setBranchque(List<Question> branchque) {
		this.branchque = branchque;
	}

	public boolean isHasLoadDetail() {
		return hasLoadDetail;
	}

	public void setHasLoadDetail(boolean hasLoadDetail) {
		this.hasLoadDetail = hasLoadDetail;
	}

	public String isRight() {
		// Null or empty useranswer means unanswered. Otherwise the match must be exact, order
		// included: useranswer "a%2cb" against answers "a,b" gives "1", while "b,a" gives "2".
		if (TextUtils.isEmpty(useranswer)) {
			return "0";
		}
		if (decodeUseranswer(useranswer).equals(answers)) {
			return "1";
		}
		return "2";
	}

	public void setOptionID(String optionID) {
		// Splits on single pipes, so "11|12|13" gives three ids whose positions the answer-text
		// methods look up.
		this.optionIDs = optionID.split("\\|");
	}

	public String[] getOptionIDs() {
		return optionIDs;
	}

	/**
	 * The type score under key "q" + type (type 2 reads "q2") is used only for a right answer
	 * whose entry is non-empty. Otherwise the question's own score is used, else "0". fenzhi must
	 * not be null.
	 */
	public String getScore(HashMap<String, String> fenzhi) {
		String score = "0";
		if ("1".equals(isRight())
				&& !TextUtils.isEmpty(fenzhi.get("q"
						+ type))) {
			score = fenzhi.get("q" + type);
		} else if (!TextUtils.isEmpty(this.score)) {
			score = this.score;
		}
		return score;
	}

	public String getQuestionScore(HashMap<String, String> fenzhi) {
		String score = "0";
		// Unlike getScore, correctness and the question's own score are ignored: the type's score
		// or "0". fenzhi must not be null.
		if (!TextUtils.isEmpty(fenzhi.get("q" + type))) {
			score = fenzhi.get("q" + type);
		}
		return score;
	}

	public String getNoImgStem() {
		// Same img-stripping pattern as getNoImgExplanation, applied to stem, which must not be
		// null.
		return stem.replaceAll(
				"<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>",
				"");
	}

	/**
	 * @return 所有img标签imgUrl
	 */
	public List<String> getImgStem() {
		return StringUtil.getImg(stem);
	}

	public String getNoImgTitle() {
		return title.replaceAll(
				"<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>",
				"");
	}

	/**
	 * @return 所有img标签imgUrl
	 */
	public List<String> getImgTitle() {
		return StringUtil.getImg(title);
	}

	/**
	 * 得到试题答案显示
	 */
	public String getAnswerTxt() {
		// Types 1 and 3 show only the first id in answers. Types 2, 6 and 10 map every id and join
		// them with commas. Types 4, 5, 7, 8 and 9 show the raw text, and any other type shows 无.
		// answers must not be null, and optionIDs must be set for the choice types.
		String answerTxt = "";
		switch (type) {
		case 1:
		case 3:
			answerTxt = StringUtil.index2ABCD(StringUtil.getIndexInArray(
					this.answers.split(",")[0], optionIDs));
			break;
		case 2:
		case 6:
			String[] answersStr = this.answers.split(",");
			boolean hasAppend = false;
			for (int i = 0; i < answersStr.length; i++) {
				// A comma is added before a later label only when text exists and does not already
				// end in a comma, so an empty label leaves no leading or doubled comma.
				if (hasAppend && answerTxt.length() > 0
						&& !answerTxt.endsWith(",")) {
					answerTxt += ",";
				}
				answerTxt += StringUtil.index2ABCD(StringUtil.getIndexInArray(
						answersStr[i], optionIDs));
				hasAppend = true;
			}
			// Reached when every mapped label came back empty, including when answers is an empty
			// string.
			if (TextUtils.isEmpty(answerTxt)) {
				answerTxt = "无";
			}
			break;

		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
			answerTxt = this.answers;
			break;
		case 10:
			String[] answersStr2 = this.answers.split(",");
			boolean hasAppend2 = false;
			for (int i = 0; i < answersStr2.length; i++) {
				if (hasAppend2 && answerTxt.length() > 0
						&& !answerTxt.endsWith(",")) {
					answerTxt += ",";
				}
				answerTxt += StringUtil.index2ABCD(StringUtil.getIndexInArray(
						answersStr2[i], optionIDs));
				hasAppend2 = true;
			}
			if (TextUtils.isEmpty(answerTxt)) {
				answerTxt = "无";
			}
			break;
		default:
			answerTxt = "无";
		}

		return answerTxt;
	}

	/**
	 * 得到用户答案显示
	 */
	public String getUserAnswerTxt() {
		// Same layout as getAnswerTxt, but the user answer is decoded first, and an empty result
		// for types 2, 6 and 10 stays empty instead of becoming 无. useranswer must not be null for
		// the choice types.
		String userAnswerTxt = "";
		switch (type) {
		case 1:
		case 3:
			// Only the first id of the decoded answer is shown for the single-choice types.
			userAnswerTxt = StringUtil.index2ABCD(StringUtil
					.getIndexInArray(decodeUseranswer(useranswer).split(",")[0],
							optionIDs));
			break;
		case 2:
		case 6:
			boolean hasAppend = false;
			// The answer is decoded and split again for the bound and for each index; the body
			// follows the case 2 and 6 branch of getAnswerTxt, but an empty result stays empty.
			for (int i = 0; i < decodeUseranswer(useranswer).split(",").length; i++) {
				if (hasAppend && userAnswerTxt.length() > 0
						&& !userAnswerTxt.endsWith(",")) {
					userAnswerTxt += ",";
				}
				userAnswerTxt += StringUtil.index2ABCD(StringUtil
						.getIndexInArray(decodeUseranswer(useranswer).split(",")[i],
								optionIDs));
				hasAppend = true;
			}
			break;

		case 4:
		case 5:
		case 7:
		case 8:
		case 9:

			// Text types return useranswer as stored, without decoding %2c.
			userAnswerTxt = useranswer;

			break;
		case 10:
			boolean hasAppend2 = false;
			for (int i = 0; i < decodeUseranswer(useranswer).split(",").length; i++) {
				if (hasAppend2 && userAnswerTxt.length() > 0
						&& !userAnswerTxt.endsWith(",")) {
					userAnswerTxt += ",";
				}
				userAnswerTxt += StringUtil.index2ABCD(StringUtil
						.getIndexInArray(decodeUseranswer(useranswer).split(",")[i],
								optionIDs));
				hasAppend2 = true;
			}
			break;
		default:
			userAnswerTxt = "";
		}

		return userAnswerTxt;
	}

	public void setZhishidian(String zhishidian) {
		this.zhishidian = zhishidian;
	}

	public String getZhishidian() {
		return zhishidian;
	}

	// 把提交的答案修改一下，否则无法与正确答案匹配
	public String decodeUseranswer(String useranswer) {
		// Only the lowercase form %2c is replaced; useranswer must not be null.
		return useranswer.replaceAll("%2c", ",");
	}

}
