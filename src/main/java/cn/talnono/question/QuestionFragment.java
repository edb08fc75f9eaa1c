/*
 * Shows one question of the shared paper, chosen by the index argument. The first time a question
 * is shown, its detail is fetched from the server. fill writes that detail into the shared
 * Question object, so later visits to the same index render at once. The answering area is a child
 * fragment picked by question type, and this fragment forwards save requests to it. The lower
 * explanation area can show either the main question or one of its branches, tracked in
 * explainQuestion.
 */
package cn.talnono.question;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.LogUtil;
import cn.talnono.util.XmlUtil;
import cn.talnono.view.MyScrollView;
import cn.talnono.view.NetworkImageView;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题界面的一道题：加载试题详情，按题型显示作答的子界面，下方是解析区（答案、解析文字与图片）。
 */
public class QuestionFragment extends BaseFragment {
	private static final String TAG = "QuestionFragment";

	/**
	 * The host must be a QuestionAct, because onAttach casts the activity to it.
	 */
	private QuestionAct mActivity;
	private TestPaper testPaper;
	/**
	 * Position in testPaper's question list; the screen shows it one-based.
	 */
	private int index;

	private MyScrollView myScrollView;
	private LinearLayout layoutExplain, layoutImages;
	private TextView lblAnswer, lblExplanation;
	/** 解析区当前显示的题目（主题或子题） */
	private Question explainQuestion;

	public static QuestionFragment newInstance(int index) {
		QuestionFragment fragment = new QuestionFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host activity throws ClassCastException here.
		mActivity = (QuestionAct) activity;
		index = getArguments().getInt("index");
		testPaper = App.getInstance().testPaper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from the XML are not applied.
		View view = inflater.inflate(R.layout.fragment_question_answer, null);
		((TextView) view.findViewById(R.id.unit_name)).setText(testPaper.getUnitname());
		((TextView) view.findViewById(R.id.cur_question)).setText(String.valueOf(index + 1));
		((TextView) view.findViewById(R.id.total_question)).setText(String
				.valueOf(testPaper.getQuestionList().size()));
		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
		layoutExplain = (LinearLayout) view.findViewById(R.id.fqs_explain);
		layoutImages = (LinearLayout) view.findViewById(R.id.explain_images);
		lblAnswer = (TextView) view.findViewById(R.id.lbl_answer);
		lblExplanation = (TextView) view.findViewById(R.id.lbl_explanation);

		Question question = testPaper.getQuestionList().get(index);
		// The explanation area starts on the main question; refreshExplainView can later point it
		// at a branch.
		explainQuestion = question;
		// The loaded flag is set only at the end of fill, so a question whose fill did not finish
		// takes the load path again.
		if (question.isHasLoadDetail()) {
			showQuestion(question);
		} else {
			loadQuestion(question);
		}
		return view;
	}

	/** 按题型显示作答界面 */
	private void showQuestion(Question question) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Types 1 and 3 get JudgementFragment; 2, 6 and 10 get MultipleChoiceFragment; 4, 5, 7, 8
		// and 9 get SubjectFragment. Any other type leaves the container empty, while the title
		// still updates.
		switch (question.getType()) {
		case 1:
		case 3:
			ft.replace(R.id.fragment_question, JudgementFragment.newInstance(question, index));
			break;
		case 2:
		case 6:
		case 10:
			ft.replace(R.id.fragment_question,
					MultipleChoiceFragment.newInstance(question, index));
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
			ft.replace(R.id.fragment_question, SubjectFragment.newInstance(question, index));
			break;
		default:
			break;
		}
		// Committed through the child manager, so the answering view is removed together with this
		// fragment.
		ft.commit();
		mActivity.setTitleQuestion(question);
	}

	/** 加载试题详情 */
	private void loadQuestion(Question question) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
		params.put("unitid", String.valueOf(App.getInstance().unit.getUnitid()));
		params.put("qid", question.getqId());
		params.put("paperid", testPaper.getPaperId());
		// Looks up the tixingguize entry keyed by the type; for example, type 4 reads key case4.
		params.put("tixingguize", testPaper.getTixingguize().get("case" + question.getType()));
		params.put("videosource", "blws");
		// Not cancelable, so the user cannot back out while the detail loads.
		showDialog(false);
		// actionId 0, since this fragment posts only this one kind of request.
		post("https://api.exam-service.example/App/loadquestion.ashx", params, 0);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
		// Reads the question by index again, so the reply fills the same shared object that
		// started the load.
		Question question = testPaper.getQuestionList().get(index);
		// 子题（案例题的各个要求）与主题一样读取，另带题号、答案与题型
		JSONArray branchque = jsonObject.optJSONArray("branchque");
		// Branches are replaced as a whole on each load; a reply without branchque keeps any
		// earlier list.
		if (branchque != null) {
			List<Question> branches = new ArrayList<Question>();
			for (int i = 0; i < branchque.length(); i++) {
				JSONObject item = branchque.optJSONObject(i);
				Question branch = new Question();
				branch.setqId(item.optString("qid"));
				branch.setAnswers(item.optString("answer"));
				// The qid, answer and type of the branch come from the item; everything else is
				// read the same way as for the main question.
				branch.setType(item.optInt("quetype"));
				fill(branch, item);
				branches.add(branch);
			}
			question.setBranchque(branches);
		}
		// A reply without mainque throws here, and post turns that into the unknown_json toast.
		// The question then stays unloaded and is fetched again on the next visit.
		fill(question, jsonObject.optJSONArray("mainque").optJSONObject(0));

		// 回复到达前已切到别的题目时不再显示
		if (isAdded()) {
			showQuestion(question);
		}
	}

	/**
	 * 从 loadquestion 的一道题（mainque 或 branchque 的元素）填入试题详情；解析界面（SolutionFragment）同样使用。
	 * A key absent from the content becomes the text "null". The loaded flag is set last, so the
	 * render paths never see partial detail.
	 */
	static void fill(Question question, JSONObject que) {
		JSONArray zhishidian = que.optJSONArray("zhishidian");
		// Only the first knowledge point is kept; an absent or empty list leaves both fields as
		// they were.
		if (zhishidian != null) {
			LogUtil.i(TAG, "zhishidian:" + zhishidian);
			JSONObject point = zhishidian.optJSONObject(0);
			if (point != null) {
				question.setZhishidian(point.optString("title"));
				question.setKnowcontent(point.optString("code"));
			}
		}
		question.setNoteContent(que.optString("notecontent"));
		question.setCollectState(que.optString("collectstate"));
		question.setStatistics(que.optString("statistics"));

		// The question body is XML inside the JSON string, and each setter below reads one element
		// of the resulting map.
		Map<String, Object> content = XmlUtil.xml2Map(que.optString("content"));
		question.setUnitId(String.valueOf(content.get("UnitId")));
		question.setqGuid(String.valueOf(content.get("QGuid")));
		question.setStem(String.valueOf(content.get("Stem")));
		question.setTitle(String.valueOf(content.get("Title")));
		question.setExtent(String.valueOf(content.get("Extent")));
		question.setThisType(String.valueOf(content.get("ThisType")));
		question.setPageCode(String.valueOf(content.get("PageCode")));
		question.setExplanation(String.valueOf(content.get("Explanation")));
		question.setOption(String.valueOf(content.get("Option")));
		question.setOptionID(String.valueOf(content.get("OptionID")));
		question.setHasLoadDetail(true);
	}

	/** 当前题目保存答案（切换题目时） */
	public void saveAnswer(boolean next) {
		// No child exists while the detail is still loading, and a child that does not implement
		// the listener is skipped; in either case nothing is saved.
		Fragment child = getChildFragmentManager().findFragmentById(R.id.fragment_question);
		if (child instanceof QuestionAct.onSwithQuestionListener) {
			((QuestionAct.onSwithQuestionListener) child).saveAnswer(next);
		}
	}

	public boolean isPracticeMode() {
		return mActivity.isPracticeMode();
	}

	/** 显示本题的解析区 */
	public void showExplainFragments() {
		// Always starts from the main question, dropping any branch shown before.
		refreshExplainView(testPaper.getQuestionList().get(index));
		layoutExplain.setVisibility(View.VISIBLE);
	}

	/** 作答后显示解析区，并滚到解析处 */
	public void showExplainFragment() {
		showExplainFragments();
		// Posted so the scroll runs after the newly visible area has been laid out; scrolling at
		// once could stop short of it.
		myScrollView.post(new Runnable() {
			@Override
			public void run() {
				myScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	public void showOrHideExplainView() {
		// Hiding only changes visibility, while showing again rebuilds the content and scrolls
		// down.
		if (layoutExplain.getVisibility() == View.VISIBLE) {
			layoutExplain.setVisibility(View.GONE);
		} else {
			showExplainFragment();
		}
	}

	/** 刷新解析区的答案一行 */
	public void refreshUserAnswer() {
		String answer = "正确答案是：" + explainQuestion.getAnswerTxt();
		// For example, correct answer A with no user answer gives the correct-answer text plus the
		// not-answered note; with user answer B, the text says B instead.
		if (TextUtils.isEmpty(explainQuestion.getUseranswer())) {
			answer += "，您未回答这道题。";
		} else {
			answer += "，您的答案是：" + explainQuestion.getUserAnswerTxt() + "。";
		}
		lblAnswer.setText(answer);
	}

	/** 解析区显示 question（主题或子题）的答案、解析文字与解析中的图片 */
	public void refreshExplainView(Question question) {
		explainQuestion = question;
		refreshUserAnswer();
		lblExplanation.setText(Html.fromHtml(question.getNoImgExplanation(), null,
				new MyTagHandler(getActivity())));
		// Cleared first so that repeated refreshes, such as switching branches, do not stack old
		// images.
		layoutImages.removeAllViews();
		for (String url : question.getExplanations()) {
			NetworkImageView imageView = new NetworkImageView(getActivity());
			imageView.setUrl(url);
			layoutImages.addView(imageView);
		}
	}
}
