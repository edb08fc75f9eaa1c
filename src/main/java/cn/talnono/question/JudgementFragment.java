/*
 * Renders one single-choice or true/false question: the title is parsed from HTML with image and
 * tag handlers, and each option ID gets an inflated row lettered A, B, C and so on. A tap clears
 * every row in options, selects the tapped row, writes its tag into the Question through
 * setUserAnswer, and then hands that answer to saveAnswer. saveAnswer forwards it to the hosting
 * QuestionAct along with the seconds since onCreateView. The fragment casts its parent to
 * QuestionFragment and its activity to QuestionAct, so it only works inside those hosts.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.List;

public class JudgementFragment extends Fragment implements View.OnClickListener {
	/**
	 * Container that each inflated option row is added to.
	 */
	private ViewGroup optionRoot;
	private Question question;
	/**
	 * Clickable rows in display order, so row i carries getOptionIDs()[i] as its tag; rebuilt on
	 * every initView.
	 */
	private List<ViewGroup> options = null;
	/**
	 * Set when the view is built; saveAnswer subtracts it to get the answer time.
	 */
	private long startTime = 0;
	/**
	 * Reused holder for each HTML parse result; only the latest parse is kept.
	 */
	private Spanned spanned;

	/**
	 * Packs the question and its position into the arguments; initView and saveAnswer read them
	 * back through getArguments(), which is null unless arguments were set.
	 */
	public static JudgementFragment newInstance(Question question, int index) {
		JudgementFragment fragment = new JudgementFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the XML root's layout attributes are not resolved against the
		// container.
		View view = inflater
				.inflate(R.layout.fragment_judgement_question, null);
		initView(view);
		// Taken after initView, so the time spent building the option rows is not counted as
		// answer time.
		startTime = System.currentTimeMillis();
		return view;
	}

	private void initView(View view) {
		question = (Question) getArguments().getSerializable("question");

		// A parse failure is only logged; the type label and options are still built.
		try {
				spanned = Html.fromHtml(question.getTitle(),
						new MyImageGetter(getActivity(),
								(TextView) view.findViewById(R.id.question_title)),
								new MyTagHandler(getActivity()));
			((TextView) view.findViewById(R.id.question_title)).setText(spanned);
			((TextView) view.findViewById(R.id.question_title)) .setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) view.findViewById(R.id.question_type)).setText(question.getType() == 1 ? "(单选题)" : "(判断题)");

		try {
				spanned = Html.fromHtml(question.getTitle(),
						new MyImageGetter(getActivity(),
								(TextView) view.findViewById(R.id.question_title)),
								new MyTagHandler(getActivity()));
			((TextView) view.findViewById(R.id.question_title)).setText(spanned);
			((TextView) view.findViewById(R.id.question_title)) .setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);
		// The row count follows getOptionIDs; getOption()[i] is read for the same i, so the text
		// array must be at least as long.
		int optSize = question.getOptionIDs().length;
		options = new ArrayList<ViewGroup>();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

		String userAnswer = question.getUseranswer();
		for (int i = 0; i < optSize; i++) {
			View optView = layoutInflater.inflate(R.layout.sub_question_option,
					null);
			TextView tab = (TextView) optView
					.findViewById(R.id.question_option_tab);
			TextView txt = (TextView) optView
					.findViewById(R.id.question_option_txt);

			// Code point 65 is 'A', so i = 0 gives A and i = 2 gives C.
			tab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
			try {
					spanned = Html.fromHtml(question.getOption()[i],
							new MyImageGetter(getActivity(),
									txt), new MyTagHandler(getActivity()));
				txt.setText(spanned);
				txt.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewGroup eventView = (ViewGroup) optView
					.findViewById(R.id.question_option);
			String optionId = question.getOptionIDs()[i];
			// The option ID travels on the row's tag; setUserAnswer reads it back from the
			// selected row.
			eventView.setTag(optionId);

			// TextUtils.equals is also true when both values are null. A match marks only the tab,
			// and in practice mode it opens the explanations again for the restored answer.
			if (TextUtils.equals(userAnswer, optionId)) {
				tab.setSelected(true);
				if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
					((QuestionFragment) getParentFragment()).showExplainFragments();
				}
			}

			eventView.setOnClickListener(this);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 15 dp side and 20 dp top margins are converted to pixels for the device density.
			layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 15);
			layoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 15);
			layoutParams.topMargin = DensityUtil.dip2px(getActivity(), 20);

			optionRoot.addView(optView, layoutParams);

			options.add(eventView);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the app-wide flag forbids answering or the activity is paused.
		if (!App.getInstance().isUserAnswer) {
			LogUtil.i(null, "user cannot answer");
			return;
		}
		if (((QuestionAct) getActivity()).isPause) {
			return;
		}

		// Clearing every row first keeps exactly one row selected after the tap.
		resetOthers();
		ViewGroup viewGroup = (ViewGroup) v;
		viewGroup.setSelected(true);
		// Child 0 of the row gets the same selected state as the row itself.
		viewGroup.getChildAt(0).setSelected(true);
		// This must run before saveAnswer, which reads the answer back from question.
		setUserAnswer();
		saveAnswer(question.getUseranswer());
	}

	private void resetOthers() {
		for (ViewGroup viewGroup : options) {
			viewGroup.setSelected(false);
			viewGroup.getChildAt(0).setSelected(false);
		}
	}

	/**
	 * Elapsed time is whole seconds, so 12,345 ms since startTime is sent as 12.
	 */
	private void saveAnswer(String uAnswer) {
		QuestionFragment questionFragment = (QuestionFragment) getParentFragment();
		if (questionFragment.isPracticeMode()) {

			// Only the string "1" counts as correct; null or any other value sends false, and the
			// explanation is shown in both cases.
			if (!TextUtils.equals("1", question.isRight())) {
				((QuestionAct) getActivity()).saveAnswer(uAnswer, getArguments().getInt("index"),
						(int) ((System.currentTimeMillis() - startTime) / 1000),
						false);
				questionFragment.showExplainFragment();
			} else {
				((QuestionAct) getActivity()).saveAnswer(uAnswer, getArguments().getInt("index"),
						(int) ((System.currentTimeMillis() - startTime) / 1000),
						true);
				questionFragment.showExplainFragment();
			}
			questionFragment.refreshUserAnswer();

		} else {
			((QuestionAct)getActivity()).saveAnswer(uAnswer,getArguments().getInt("index"), (int)((System.currentTimeMillis()-startTime)/1000),false);
		}
	}

	/**
	 * Stores the tag of the first selected row as the user answer, or an empty string when none is
	 * selected.
	 */
	private void setUserAnswer() {
		// Starts empty, so an empty string is stored when no row is selected.
		String answer = "";
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isSelected()) {
				answer = (String) options.get(i).getTag();
				break;
			}
		}
		question.setUseranswer(answer);
	}
}
