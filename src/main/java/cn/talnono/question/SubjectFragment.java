/*
 * Shows a subjective question as a stem, a title and a free-text answer box, and saves the typed
 * answer on every change. If the question has branch questions, a tab row gets one tab for the
 * main question plus one per branch. Switching tabs swaps the title, the answer text and the
 * parent's explanation view. Answers go into the chosen branch or into the App test paper, and the
 * parent QuestionFragment refreshes after each save. saveAnswer(boolean) hands the stored answer,
 * the index and the seconds elapsed to the hosting QuestionAct.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

public class SubjectFragment extends Fragment implements
		QuestionAct.onSwithQuestionListener,
		RadioGroup.OnCheckedChangeListener {
	private LinearLayout lytStem;
	private LinearLayout lytTitle;

	private Question question;
	private EditText txtAnswer;

	/**
	 * Set in onCreateView; saveAnswer(boolean) measures the answering time from it.
	 */
	private long startTime;
	/** 要求切换按钮组 */
	private RadioGroup radio_category;
	/** 要求列表的横向滚动布局 */
	private HorizontalScrollView order_category_layout;

	/** 问题标题 */
	private TextView titleView;
	/** 当前选中的子题 */
	private Question addque;

	/**
	 * The index must point into App's test paper list, because both saveAnswer methods read and
	 * write that position.
	 */
	public static SubjectFragment newInstance(Question question, int index) {
		SubjectFragment fragment = new SubjectFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("question", question);
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_constructor_case, null);
		initView(view);
		startTime = System.currentTimeMillis();
		return view;
	}

	private void initView(View view) {
		question = (Question) getArguments().getSerializable("question");

		lytStem = (LinearLayout) view.findViewById(R.id.lyt_stem);
		txtAnswer = (EditText) view.findViewById(R.id.txt_answer);
		// The watcher is attached before any setText below, so filling the box from a stored
		// answer also runs saveAnswer.
		txtAnswer.addTextChangedListener(textWatcher);

		if (TextUtils.isEmpty(question.getStem())) {
			lytStem.setVisibility(View.GONE);
		} else {
			try {
				// 题目材料加图
				Spanned span = Html.fromHtml(question.getStem(), new MyImageGetter(
						getActivity(), ((TextView) view
								.findViewById(R.id.question_stem))),
						new MyTagHandler(getActivity()));
				((TextView) view.findViewById(R.id.question_stem))
						.setText(span);
				((TextView) view.findViewById(R.id.question_stem))
						.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		lytTitle = (LinearLayout) view.findViewById(R.id.lyt_title);
		titleView = (TextView) view.findViewById(R.id.question_title);
		// With no branches, the plain answer box is filled directly. Otherwise the tabs drive the
		// title and the answer.
		if (question.getBranchque() == null
				|| question.getBranchque().size() == 0) {
			view.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
			txtAnswer.setText(question.getUseranswer());
		} else {
			radio_category = (RadioGroup) view
					.findViewById(R.id.radio_category);
			order_category_layout = (HorizontalScrollView) view
					.findViewById(R.id.category_layout);
			// The listener is set before the tabs are added, so setChecked on the first tab fires
			// onCheckedChanged with id 0, which fills the title and the answer.
			radio_category.setOnCheckedChangeListener(this);
			view.findViewById(R.id.question_text).setVisibility(View.GONE);
			radio_category.setVisibility(View.VISIBLE);
			order_category_layout.setVisibility(View.VISIBLE);
			// Placeholder until a branch tab is picked; only saveAnswer uses it, and only when a
			// tab id above 0 is checked.
			addque = new Question();
			// The loop runs size + 1 times: tab id 0 is the main question and tab id i is branch i
			// − 1. For example, 2 branches give tabs 要求1 to 要求3.
			for (int i = 0; i < question.getBranchque().size() + 1; i++) {
				RadioButton categoryItemView = (RadioButton) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.radio_category_item, null);
				radio_category.addView(categoryItemView);
				categoryItemView.setId(i);
				categoryItemView.setText("要求" + (i + 1));

				if (i == 0) {
					categoryItemView.setChecked(true);
				}

			}

		}
		if (TextUtils.isEmpty(question.getTitle())) {
			lytTitle.setVisibility(View.GONE);
		} else {
			try {
				// 问题类目标题加图
				Spanned span = Html.fromHtml(question.getTitle(),
						new MyImageGetter(getActivity(), titleView),
						new MyTagHandler(getActivity()));
				titleView.setText(span);
				titleView.setMovementMethod(LinkMovementMethod.getInstance());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			saveAnswer(txtAnswer);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.println("----------- checkedId is" + checkedId);

		if (checkedId == 0) {// 点击要求1 则显示题目

			try {
				Spanned span = Html.fromHtml(question.getTitle(),
						new MyImageGetter(getActivity(), titleView),
						new MyTagHandler(getActivity()));
				titleView.setText(span);
				titleView.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On the main tab the parent's explanation view is refreshed only when the question
			// has image titles.
			if (question.getImgTitle() != null
					&& question.getImgTitle().size() > 0) {
				// 刷新父界面的解析视图
				((QuestionFragment) getParentFragment())
						.refreshExplainView(question);
			}

			txtAnswer.setText(question.getUseranswer());
			// Puts the cursor at the end of the restored answer.
			txtAnswer.setSelection(question.getUseranswer().length());
			if (!App.getInstance().isUserAnswer) {
				txtAnswer.setEnabled(false);
				txtAnswer.setFocusable(false);
			}
		} else {

			// Tab id 2, for example, selects branch index 1.
			addque = question.getBranchque().get(checkedId - 1);
			try {
				// 问题类目标题加图
				Spanned span = Html.fromHtml(addque.getTitle(),
						new MyImageGetter(getActivity(), titleView),
						new MyTagHandler(getActivity()));
				titleView.setText(span);
				titleView.setMovementMethod(LinkMovementMethod.getInstance());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 刷新父界面的解析视图
			((QuestionFragment) getParentFragment()).refreshExplainView(addque);

			txtAnswer.setText(addque.getUseranswer());
			if (addque.getUseranswer() != null && !"".equals(addque.getUseranswer())) {
				txtAnswer.setSelection(addque.getUseranswer().length());
			}
		}
		// When App.isUserAnswer is false, the answer box is read-only on every tab.
		if (!App.getInstance().isUserAnswer) {
			txtAnswer.setEnabled(false);
			txtAnswer.setFocusable(false);
		}

	}

	/** 保存答案 */
	private void saveAnswer(EditText editText) {
		// On a branch tab (要求2 on) the text is that branch's answer; else it goes into the shared
		// test paper at the argument index, on every text change. The parent must be a
		// QuestionFragment.
		if (radio_category != null && radio_category.getCheckedRadioButtonId() > 0) {
			addque.setUseranswer(editText.getText().toString());
			((QuestionFragment) getParentFragment()).refreshUserAnswer();
			return;
		}
		// The main answer is written to the paper's own question at the argument index, not to the
		// question field unpacked from the arguments.
		TestPaper testPaper = App.getInstance().testPaper;
		int index = getArguments().getInt("index");
		Question question = testPaper.getQuestionList().get(index);
		question.setUseranswer(editText.getText().toString());
		testPaper.getQuestionList().set(index, question);

		((QuestionFragment) getParentFragment()).refreshUserAnswer();
	}

	/**
	 * Elapsed time is counted in whole seconds by integer division; 95,400 ms gives 95. The answer
	 * is re-read from the paper at the argument index.
	 */
	@Override
	public void saveAnswer(boolean next) {
		((QuestionAct) getActivity()).saveAnswer(App.getInstance().testPaper.getQuestionList()
				.get(getArguments().getInt("index")).getUseranswer(), getArguments().getInt("index"),
				(int)((System.currentTimeMillis() - startTime) / 1000), next);
	}

}
