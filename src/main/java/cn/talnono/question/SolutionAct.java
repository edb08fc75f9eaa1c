/*
 * Shows a TestPaper's answer explanations one question at a time, taking the paper from App and
 * the "isWrong" extra from the intent. onCreate collects the indexes of questions whose isRight()
 * is "2" into indexs. Every move then goes through showQuestion, which sets position and swaps in
 * a new SolutionFragment for that question. In wrong-only mode position is a slot in indexs;
 * otherwise it is a paper index, and getCurrentIndex turns it into the paper index.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono.view.QuestionPopWindow;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看解析：每题一个SolutionFragment，上一题/下一题切换。extra "isWrong" 为true时只看错题。
 */
public class SolutionAct extends BaseAct implements View.OnClickListener {

	/** 错题（isRight为"2"）在试卷中的下标 */
	public List<Integer> indexs = new ArrayList<Integer>();
	/**
	 * Set from App.getInstance() in onCreate and must be non-null there, because its question list
	 * is read at once.
	 */
	public TestPaper testPaper;

	private boolean isWrong;
	/** 当前显示的位置：错题模式下是在indexs中的位置，否则是试卷中的下标 */
	private int position;
	private SolutionFragment curFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solution);
		testPaper = App.getInstance().testPaper;
		isWrong = getIntent().getBooleanExtra("isWrong", false);
		for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
			if ("2".equals(testPaper.getQuestionList().get(i).isRight())) {
				indexs.add(i);
			}
		}
		((TextView) findViewById(R.id.title_bar_name)).setText(isWrong ? "错题解析" : "全部解析");
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.btn_question_menu).setOnClickListener(this);
		findViewById(R.id.btn_previous).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// With nothing to show, for example wrong-only mode with no question marked "2", a toast
		// appears and the screen closes before any fragment is made.
		if (getCount() == 0) {
			showToast("暂无题目");
			finish();
			return;
		}
		showQuestion(0);
	}

	private int getCount() {
		return isWrong ? indexs.size() : testPaper.getQuestionList().size();
	}

	/** 当前题目在试卷中的下标 */
	public int getCurrentIndex() {
		// Example: in wrong-only mode with indexs [1, 4] and position 1, this returns paper index
		// 4.
		return isWrong ? indexs.get(position) : position;
	}

	private void showQuestion(int pos) {
		position = pos;
		Bundle args = new Bundle();
		args.putInt("index", getCurrentIndex());
		// "realIndexs" carries the position, not the paper index, so in the example above index 4
		// goes with realIndexs 1.
		args.putInt("realIndexs", pos);
		args.putBoolean("isWrong", isWrong);
		// Each question gets a new fragment that replaces the old one, and curFragment always
		// holds the one last committed, which showOrHideExplainView relies on.
		curFragment = new SolutionFragment();
		curFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.solution_content, curFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			finish();
			break;
		case R.id.btn_question_menu:
			// 移除错题只在答题界面，这里总用不含它的菜单
			QuestionPopWindow pop = new QuestionPopWindow(this, false, getCurrentIndex());
			pop.fromType = pop.FROMSOLU;
			pop.showAsDropDown(v);
			break;
		case R.id.btn_previous:
			if (position > 0) {
				showQuestion(position - 1);
			} else {
				showToast("已经是第一题");
			}
			break;
		case R.id.btn_next:
			// The bound comes from getCount, so in wrong-only mode next stops at the last wrong
			// question.
			if (position < getCount() - 1) {
				showQuestion(position + 1);
			} else {
				showToast("已经是最后一题");
			}
			break;
		}
	}

	/** 显示或隐藏当前题目的解析 */
	public void showOrHideExplainView() {
		// Needs showQuestion to have run first, because curFragment is null until then.
		curFragment.showOrHideExplainView();
	}
}
