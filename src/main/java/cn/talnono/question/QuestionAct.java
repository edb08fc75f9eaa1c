/*
 * Runs an answering session over the shared App.testPaper, which must already hold at least one
 * question. A new QuestionFragment is created for every question shown. Before leaving a question,
 * the current fragment is asked to save its answer, which ends in saveAnswer posting it to the
 * server. Pause state arrives only by broadcast: COUNT_CHANGED and COUNT_RESUME set isPause, and
 * leaving the screen sends COUNT_PASUE while flag is true.
 */
package cn.talnono.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 答题：标题栏（TitleFragment）与当前题目（QuestionFragment），上一题/下一题切换。
 * 试卷是 App.testPaper，"learnType" 是学习类型。
 */
public class QuestionAct extends BaseAct implements View.OnClickListener {
	/**
	 * Tags for post; onResponseOk acts only on REMOVE_INCORRECT replies.
	 */
	private static final int SAVE_ANSWER = 1, REMOVE_INCORRECT = 2;

	/** 计时暂停时为 true，此时不能作答 */
	public boolean isPause;
	/** 为 true 时离开本界面会发出 COUNT_PASUE（暂停计时） */
	public boolean flag;
	/**
	 * Index into the paper's question list of the question on screen; it is changed only through
	 * showQuestion.
	 */
	public int curIndex;

	private String learnType;
	private TestPaper testPaper;
	private QuestionFragment questionFragment;
	/** 本次已移除的错题 */
	private List<String> removed = new ArrayList<String>();
	/**
	 * The qid whose removal request is in flight; the reply adds whatever this field holds when it
	 * arrives.
	 */
	private String removingQid;

	/** 切换题目时，当前题目保存答案 */
	public interface onSwithQuestionListener {
		void saveAnswer(boolean next);
	}

	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.talnono.question.COUNT_CHANGED".equals(intent.getAction())) {
				// countable defaults to true, so a COUNT_CHANGED without the extra means not
				// paused; countable false gives isPause true.
				isPause = !intent.getBooleanExtra("countable", true);
			} else {
				// The filter lets in only COUNT_RESUME besides COUNT_CHANGED, and it always clears
				// the pause.
				isPause = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_question);
		learnType = getIntent().getStringExtra("learnType");
		testPaper = App.getInstance().testPaper;
		// Tags the shared paper with this session's type before any fragment reads it.
		testPaper.setLearnType(learnType);

		IntentFilter filter = new IntentFilter("cn.talnono.question.COUNT_CHANGED");
		filter.addAction("cn.talnono.question.COUNT_RESUME");
		// Paired with unregisterReceiver in onDestroy, so pause broadcasts are received for the
		// activity's whole life, including while it is paused.
		registerReceiver(countReceiver, filter);

		findViewById(R.id.btn_prev).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// The title bar starts with the first question; later questions update it through
		// setTitleQuestion once their detail is loaded.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_title, TitleFragment.newInstance(App.getInstance().unit,
						App.getInstance().curCourse, testPaper.getQuestionList().get(0)))
				.commit();
		showQuestion(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the next pause sends COUNT_PASUE unless something clears flag
		// first.
		flag = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (flag) {
			sendBroadcast(new Intent("cn.talnono.question.COUNT_PASUE"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(countReceiver);
	}

	@Override
	public void onBackPressed() {
		// 离开前保存当前题目的答案
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// A count above zero means an overlay such as the answer sheet is on the stack; back
			// then only pops it, so no save happens on that press.
			questionFragment.saveAnswer(false);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			if (curIndex == 0) {
				showToast("已经是第一题了");
			} else {
				jumpTo(curIndex - 1);
			}
			break;
		case R.id.btn_next:
			// Bounds are checked here because jumpTo does not check its index; other callers must
			// pass an index inside the list.
			if (curIndex == testPaper.getQuestionList().size() - 1) {
				showToast("已经是最后一题了");
			} else {
				jumpTo(curIndex + 1);
			}
			break;
		}
	}

	/** 保存当前题目的答案后显示第 index 题；暂停时不切换 */
	public void jumpTo(int index) {
		if (isPause) {
			return;
		}
		// The flag tells the fragment whether the move is forward: going from 3 to 4 gives true,
		// and from 3 to 2 gives false.
		questionFragment.saveAnswer(index > curIndex);
		showQuestion(index);
	}

	private void showQuestion(int index) {
		curIndex = index;
		// Always a new fragment; its view reads the question state from testPaper, so answers
		// saved earlier reappear.
		questionFragment = QuestionFragment.newInstance(index);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.question_container, questionFragment).commit();
	}

	/** 题目详情加载后刷新标题栏（收藏状态） */
	public void setTitleQuestion(Question question) {
		((TitleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title))
				.setQuestion(question);
	}

	/** 练习模式（章节练习 2、随手练一练 16）：作答后显示解析 */
	public boolean isPracticeMode() {
		return "2".equals(learnType) || "16".equals(learnType);
	}

	/** 错题回顾（7），且当前题目还没有移除 */
	public boolean isWrongAndNotRemove() {
		// removed belongs to this activity instance, so each new session starts with it empty.
		return "7".equals(learnType)
				&& !removed.contains(testPaper.getQuestionList().get(curIndex).getqId());
	}

	public int getCurrentIndex() {
		return curIndex;
	}

	public void showOrHideExplainView() {
		questionFragment.showOrHideExplainView();
	}

	/** 从错题中移除当前题目 */
	public void removeIncorrect() {
		// Captured before the request, so the reply records the question that was on screen when
		// the user asked, even if they have moved on.
		removingQid = testPaper.getQuestionList().get(curIndex).getqId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("qid", removingQid);
		post("https://api.exam-service.example/App/removeincorrect.ashx", params,
				REMOVE_INCORRECT);
	}

	/**
	 * 保存第 index 题的答案与用时。next：答案在去下一题时保存（判断题在练习模式下表示答对），只作说明，
	 * 保存方式相同。
	 */
	public void saveAnswer(String answer, int index, int seconds, boolean next) {
		saveAnswer(answer, index, seconds, next, false);
	}

	/**
	 * multi：多选题的答案（选项id以逗号连接），同样保存。答案与用时存入 App.testPaper 并提交服务器。
	 */
	public void saveAnswer(String answer, int index, int seconds, boolean next, boolean multi) {
		Question question = testPaper.getQuestionList().get(index);
		// The shared Question is updated before the request is sent, so the answer sheet and the
		// explanation read the new answer whatever the server replies.
		question.setUseranswer(answer);
		question.setQwastetime(String.valueOf(seconds));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("paperid", testPaper.getPaperId());
		params.put("qid", question.getqId());
		params.put("answer", answer);
		params.put("wastetime", String.valueOf(seconds));
		post("https://api.exam-service.example/App/saveanswer.ashx", params, SAVE_ANSWER);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		if (actionId == REMOVE_INCORRECT) {
			// Added only after the server confirms, so isWrongAndNotRemove keeps returning true
			// for this question until then.
			removed.add(removingQid);
			showToast("已从错题中移除");
		}
	}
}
