/*
 * Shows the solution view for one question of the activity's test paper. onAttach reads the
 * question index from the arguments, plus its position among wrong questions. It also takes
 * course, unit and paper from the App singleton. getData either renders at once or posts a
 * loadquestion request. The request's reply is filled into the same Question object and sent back
 * through the handler to showQuestion, which renders via refreshQuestionPanel. Note edits go out
 * to NoteEditAct and come back in onActivityResult, which writes them into the shared paper.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.MyScrollView;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "SolutionFragment";
	/**
	 * Message codes for the handler: SHOW_TOAST carries the text in obj, and SHOW_QUESTION carries
	 * the question index in arg1.
	 */
	private static final int SHOW_TOAST = 1;
	private static final int SHOW_QUESTION = 2;
	/**
	 * Index into mActivity.testPaper's question list; showQuestion overwrites it, and note edits
	 * target whatever it holds.
	 */
	private int curQuestionIndex;
	private SolutionAct mActivity;

	private TestPaper testPaper;
	private Course curCourse;
	private Unit curUnit;

	private TextView lblUnitName, lblCurQuestionIndex, lblTotalQuestion;

	private TextView lblAnswer, lblExplanation;
	private TextView lblKnowledgePoint, lblNote;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a SolutionAct, or this cast throws ClassCastException.
		mActivity = (SolutionAct) activity;
		// Arguments are required here; "realIndexs" is used only for the position counter in
		// wrong-question mode.
		curQuestionIndex = getArguments().getInt("index");
		realIndexs = getArguments().getInt("realIndexs");

		// Taken once at attach time; the App paper is read only for the unit name, while the
		// question data comes from mActivity.testPaper.
		curCourse = App.getInstance().curCourse;
		curUnit = App.getInstance().unit;
		testPaper = App.getInstance().testPaper;
	}

	private View view;
	private int realIndexs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_question_solution, null);

		lblUnitName = (TextView) view.findViewById(R.id.unit_name);
		lblUnitName.setText(testPaper.getUnitname());

		lblCurQuestionIndex = (TextView) view.findViewById(R.id.cur_question);
		lblTotalQuestion = (TextView) view.findViewById(R.id.total_question);
		lblAnswer = (TextView) view.findViewById(R.id.lbl_answer);

		lblExplanation = (TextView) view.findViewById(R.id.lbl_explanation);
		solution_explain_layout = (ViewGroup) view
				.findViewById(R.id.solution_explain_layout);

		lblNote = (TextView) view.findViewById(R.id.lbl_note);
		view.findViewById(R.id.btn_edit_note).setOnClickListener(this);

		// Picks the counter. For example, with realIndexs 2 and 5 wrong questions it shows "3" of
		// "5"; otherwise it shows curQuestionIndex + 1 over the full list size.
		boolean isWrong = getArguments().getBoolean("isWrong");

		if (isWrong) {
			lblCurQuestionIndex.setText(String.valueOf(realIndexs + 1));
			lblTotalQuestion.setText(String.valueOf(mActivity.indexs.size())); // 获得错题的长度
		} else { // 获得全部题目长度
			lblCurQuestionIndex.setText(String.valueOf(curQuestionIndex + 1));
			lblTotalQuestion.setText(mActivity.testPaper.getQuestionList()
					.size() + "");
			// 题目总数
		}
		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
		layoutExplain = (LinearLayout) view.findViewById(R.id.fqs_explain);
		// The explanation block starts visible; showOrHideExplainView toggles it later.
		layoutExplain.setVisibility(View.VISIBLE);
		// Runs after every view is looked up, because refreshQuestionPanel writes to those views.
		getData();
		return view;
	}

	private void getData() {
		Question tempQuestion = mActivity.testPaper.getQuestionList().get(
				curQuestionIndex); // 从题库中获得tempQuestion
		// Only a question with its detail flag set is drawn directly; otherwise the detail is
		// fetched and drawn when the handler message arrives.
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {
			try {
				refreshQuestionPanel(tempQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadQuestion(curQuestionIndex, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_note:
			Intent intent = new Intent(context, NoteEditAct.class);
			// The current Question is passed as an extra; REQUEST_PUSH_COMMENT routes the reply to
			// onActivityResult.
			intent.putExtra("question",
					mActivity.testPaper.getQuestionList().get(curQuestionIndex));
			startActivityForResult(intent, REQUEST_PUSH_COMMENT);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_PUSH_COMMENT:
			if (resultCode == Activity.RESULT_OK) {
				String content = data.getStringExtra("content");
				// The note is stored on the paper's question so that showing this question again
				// restores it through refreshQuestionPanel.
				mActivity.testPaper.getQuestionList().get(curQuestionIndex)
						.setNoteContent(content);
				lblNote.setText(content);
			}
			break;

		default:
			break;
		}
	}

	
	private static final int REQUEST_PUSH_COMMENT = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			case SHOW_QUESTION:
				showQuestion(msg.arg1);
				break;

			default:
				break;
			}
		};
	};

	protected void refreshQuestionPanel(Question question) throws Exception {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Question types 1, 2, 3, 6 and 10 get the non-subjective analysis fragment; types 4, 5,
		// 7, 8 and 9 get the subjective one. Any other type adds no child, and the empty
		// transaction is still committed.
		switch (question.getType()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 10:
			ft.replace(R.id.fragment_question,
					AnalyzeNotSubjectFragment.newInstance(question,
							curQuestionIndex));
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
			ft.replace(R.id.fragment_question,
					AnalyzeSubjectFragment.newInstance(question,
							curQuestionIndex));
			break;
		default:
			break;
		}
		ft.commit();

		try {
			// The explanation HTML is parsed with image and tag handlers, and LinkMovementMethod
			// makes its links clickable. A failure here is only logged, so the answer line and the
			// other sections still get filled.
			Spanned explain = Html.fromHtml(question.getExplanation(),
					new MyImageGetter(getActivity(), lblExplanation),
					new MyTagHandler(getActivity()));
			lblExplanation.setText(explain);
			lblExplanation.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String answer = question.getAnswerTxt();// 正确答案

		// Five segments: label, correct answer, verdict or "your answer" label, the user's answer,
		// and the wrong-answer verdict. Segments that are not used stay empty.
		String[] strs = { "正确答案是：", answer, "", "", "" };

		// No user answer fills only slot 2. isRight "1" fills slot 2 with the congratulation.
		// Otherwise slots 2 to 4 carry the user's answer and the wrong verdict.
		if (TextUtils.isEmpty(question.getUseranswer())) {
			strs[2] = "，您未回答这道题";
		} else {
			// isRight等于1：回答正确
			if ("1".equals(question.isRight())) {
				strs[2] = "，恭喜您，回答正确";
			} else {
				strs[2] = "，您的答案是：";
				strs[3] = question.getUserAnswerTxt();
				strs[4] = "，很遗憾，回答错误";

			}
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());

		// Colors match strs by index: gray labels, green correct answer, red user answer.
		String[] colors = { "51,51,51", "27,157,30", "51,51,51", "255,0,0",
				"51,51,51" };
		// 正确答案是：A。
		// 恭喜您，回答正确；您的答案是：B。很遗憾，回答错误

		int begin = 0;
		// begin advances only past non-empty segments, so the spans line up with the joined text.
		// For example, with answer "A" and user answer "B" the lengths are 6, 1, 7, 1 and 9,
		// giving spans 0–6, 6–7, 7–14, 14–15 and 15–24.
		for (int j = 0; j < colors.length; j++) {
			String[] s = colors[j].split(",");
			int color = Color.rgb(Integer.parseInt(s[0]),
					Integer.parseInt(s[1]), Integer.parseInt(s[2]));
			int textlength = strs[j].length();
			if (textlength > 0) {
				style.setSpan(new ForegroundColorSpan(color), begin, begin
						+ textlength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				begin += textlength;
			}
		}
		// The closing text is appended after the spans are set; the exclusive spans don't stretch
		// over it, so it keeps the TextView's default color.
		if (TextUtils.isEmpty(question.getUseranswer())) { // 答案为空
			lblAnswer.setText(style.append("。"));
		} else { // 答案不为空
			lblAnswer.setText(style.append("，作答用时" + question.getQwastetime()
					+ "秒。"));
		}
		// 统计专用模块
		if (question.getStatistics() != null
				&& !TextUtils.isEmpty(question.getStatistics().trim())) {
			((TextView) view.findViewById(R.id.Statistic))
					.setText(question.getStatistics());
		} else {
			((TextView) view.findViewById(R.id.Statistic)).setText("本题暂无统计");
		}

		// The knowledge-point section is hidden when empty; its label is looked up only when there
		// is text to show.
		if (TextUtils.isEmpty(question.getZhishidian())) {
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		} else {
			lblKnowledgePoint = (TextView) view
					.findViewById(R.id.lbl_knowledge_point);
			lblKnowledgePoint.setText(question.getZhishidian());
		}
		lblNote.setText(question.getNoteContent());

	}

	/**
	 * 加载试题详情
	 * 
	 * @param index 题目下标
	 */
	private void loadQuestion(final int index, final boolean atonce) {
		// Returns early when the detail is already loaded, so repeated calls send no request.
		// atonce decides whether to show the dialog and whether a successful reply triggers
		// rendering; when false the detail is only cached.
		final Question question = mActivity.testPaper.getQuestionList().get(
				index);
		if (question.isHasLoadDetail()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", String.valueOf(curUnit.getUnitid()));
		params.put("qid", question.getqId());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", mActivity.testPaper.getPaperId());
		// The rule is looked up under "case" plus the type; type 4, for example, uses the key
		// "case4".
		params.put("tixingguize", mActivity.testPaper.getTixingguize().get(
				"case" + question.getType()));
		params.put("videosource", "blws");
		if (atonce) {// atonce为true时，加载对话框。
			showDialog(false);

		}
		VolleyHttpUtil.post(
				"https://api.exam-service.example/App/loadquestion.ashx",
				params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String ret) {
						try {
							JSONObject jsonObject = new JSONObject(ret);
							// optInt yields 0 when errcode is missing, so a reply without it
							// counts as success.
							int errcode = jsonObject.optInt("errcode");
							String errmsg = jsonObject.optString("errmsg");
							// On a nonzero errcode nothing is stored; errmsg is shown and the
							// dialog dismissed.
							if (errcode != 0) {
								handler.obtainMessage(SHOW_TOAST, errmsg).sendToTarget();
							} else {
								JSONArray branchqueArray = jsonObject
										.optJSONArray("branchque");
								if (branchqueArray != null) {

									LogUtil.i(TAG, "branchque:"
											+ branchqueArray);
								}
								// fill writes the first mainque entry into the same Question
								// object that sits in the list.
								QuestionFragment.fill(question, jsonObject.optJSONArray("mainque")
										.optJSONObject(0));

								mActivity.testPaper.getQuestionList().set(
										index, question);

								if (atonce) {
									// arg1 carries the index, so showQuestion renders the question
									// that was loaded, not whatever curQuestionIndex holds by
									// then.
									handler.obtainMessage(SHOW_QUESTION, index,
											-1).sendToTarget();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(R.string.unknown_json);
						}
						// The dialog is dismissed after an error code, after success and after a
						// JSON failure alike; the network error path below dismisses it too.
						dismissDialog();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						showToast(R.string.network_error);
						dismissDialog();
					}
				});
	}

	/**
	 * 显示试题及选项
	 * 
	 * @param index 题目下标
	 */
	public void showQuestion(int index) {
		// Updated first so that later note edits and refreshQuestionPanel use the shown question.
		curQuestionIndex = index;
		
		final Question tempQuestion = mActivity.testPaper.getQuestionList()
				.get(curQuestionIndex); // 获取当前题目
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {
			try {
				refreshQuestionPanel(tempQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadQuestion(curQuestionIndex, true);
		}
	}
	private MyScrollView myScrollView;
	private LinearLayout layoutExplain;
	private ViewGroup solution_explain_layout;


	public void showOrHideExplainView() {
		// isShown also requires every ancestor to be visible, so a hidden parent makes this branch
		// show the block.
		if (layoutExplain.isShown()) {
			layoutExplain.setVisibility(View.GONE);
		} else {
			layoutExplain.setVisibility(View.VISIBLE);
			scrollToBottom();
		}
	}
	public void scrollToBottom() {

		// Created on the calling thread, which must have a Looper; the scroll is posted back to
		// it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The 100 ms wait lets the newly visible block be laid out before fullScroll,
					// so the scroll reaches the real bottom. An interrupt only cuts the wait
					// short.
					Thread.sleep(100);

				} catch (InterruptedException e) {

				}
				handler.post(new Runnable() {
					public void run() {

						myScrollView.fullScroll(View.FOCUS_DOWN);

					}
				});
			}
		}).start();
	}

}
