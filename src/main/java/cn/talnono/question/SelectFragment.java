/*
 * Shows the answer sheet over the answering screen, and from it either returns to a question or
 * opens the explanations. It expects to sit in QuestionAct's fragment manager on the back stack,
 * with a QuestionFragment in question_container. Picking a question pops the sheet and calls
 * jumpTo, while the review buttons save through that fragment.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.List;

/**
 * 答题卡：题号网格（已答的题目标出），点题号跳到该题；查看全部解析或错题解析（SolutionAct）。
 */
public class SelectFragment extends Fragment implements View.OnClickListener {
	/**
	 * The live list from the shared paper, so the grid reflects every answer saved so far.
	 */
	private List<Question> questions;

	/** args 是标题栏的参数，"time" 为已用时间 */
	public static Fragment newInstance(Bundle args) {
		SelectFragment fragment = new SelectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_question, container, false);
		questions = App.getInstance().testPaper.getQuestionList();
		((TextView) view.findViewById(R.id.title_bar_name)).setText("答题卡");
		((TextView) view.findViewById(R.id.select_time)).setText("已用时间："
				+ getArguments().getString("time"));
		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		view.findViewById(R.id.btn_review_all).setOnClickListener(this);
		view.findViewById(R.id.btn_review_wrong).setOnClickListener(this);

		GridView grid = (GridView) view.findViewById(R.id.select_grid);
		grid.setAdapter(new SelectAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Popped first; jumpTo then saves the current answer and shows the question at
				// position. While paused, jumpTo does nothing, but the sheet still closes.
				getFragmentManager().popBackStack();
				((QuestionAct) getActivity()).jumpTo(position);
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			getFragmentManager().popBackStack();
			break;
		case R.id.btn_review_all:
		case R.id.btn_review_wrong:
			// 先保存当前题目的答案，与切换题目时一样
			((QuestionFragment) getFragmentManager().findFragmentById(R.id.question_container))
					.saveAnswer(false);
			Intent intent = new Intent(getActivity(), SolutionAct.class);
			// One activity serves both buttons, and the isWrong extra tells them apart.
			intent.putExtra("isWrong", v.getId() == R.id.btn_review_wrong);
			startActivity(intent);
			break;
		}
	}

	private class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_select_question, parent, false);
			}
			TextView tv = (TextView) convertView;
			// Numbers are one-based, so position 0 shows 1.
			tv.setText(String.valueOf(position + 1));
			// 已答的题目标出（selected 由 GridView 自己设置，故用 activated）
			tv.setActivated(!"0".equals(questions.get(position).isRight()));
			return convertView;
		}
	}
}
