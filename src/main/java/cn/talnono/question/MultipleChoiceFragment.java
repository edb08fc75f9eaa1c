/*
 * Renders a question with several possible answers. The type code picks the label: 6 and 10 have
 * their own, and anything else gets the multiple-choice label. The fragment shows an optional
 * stem, lettered option rows and, in practice mode, a submit button. Tapping a row toggles it and
 * its first child; getAnswer then joins the tags of the selected rows into a comma-separated
 * answer, which is stored on the Question, and the parent QuestionFragment is told to refresh.
 * Nothing is sent on a tap. saveAnswer, the onSwithQuestionListener method, sends the answer to
 * QuestionAct only when it changed. onAttach reads question and index from the arguments before
 * onCreateView builds the view. loadHtmlAsync renders HTML on a background thread and loads
 * network images.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.main.MainAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceFragment extends Fragment implements View.OnClickListener,QuestionAct.onSwithQuestionListener{
	/**
	 * Position of the question, read in onAttach and passed to QuestionAct when saving.
	 */
	private int index;
	private ViewGroup optionRoot;
	private Question question;
	private List<ViewGroup> options = null;
	/**
	 * Set after the view is built; saveAnswer measures elapsed seconds from here.
	 */
	private long startTime = 0;
	private Spanned spanned;

	private LinearLayout lytStem;
	private boolean cannotAnswer;
	/**
	 * The last answer passed to QuestionAct; null until the first save.
	 */
	private String savedAnswer;
	
	/**
	 * Static, so every instance shares it and each onCreateView overwrites it with the newest
	 * view.
	 */
	private static View view;
	private List<String> urlList = new ArrayList<String>();
	
	
	public static MultipleChoiceFragment newInstance(Question question, int index) {
		MultipleChoiceFragment fragment = new MultipleChoiceFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so question and index are set before initView reads
		// them.
		question = (Question)getArguments().getSerializable("question");
		index = getArguments().getInt("index");
		LogUtil.i("MultipleChoiceFragment","onAttach, index is "+index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("MultipleChoiceFragment","onCreateView, index is "+index);
		view = inflater.inflate(R.layout.fragment_single_choice_question,null);
		initView(view);
		startTime =System.currentTimeMillis();
		return view;
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	private void initView(View view) {
		try {
			spanned = Html.fromHtml(question.getTitle(),new MyImageGetter(getActivity(),(TextView) view.findViewById(R.id.question_title)), new MyTagHandler(getActivity()));
			((TextView) view.findViewById(R.id.question_title)).setText(spanned);
			((TextView) view.findViewById(R.id.question_title)).setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (question.getType()==6) {
			((TextView) view.findViewById(R.id.question_type)).setText("(不定项题)");
		} else if (question.getType()==10){
			((TextView) view.findViewById(R.id.question_type)).setText("(客观案例题)");
		} else {
			((TextView) view.findViewById(R.id.question_type)).setText("(多选题)");
		}
		
		
		// With no stem only the title is shown. Otherwise the stem section is made visible and the
		// stem is parsed into its own TextView, so lytStem is assigned only in that branch.
		if (TextUtils.isEmpty(question.getStem())) {
			try {
				spanned = Html.fromHtml(question.getTitle(),new MyImageGetter(getActivity(),(TextView) view.findViewById(R.id.question_title)), new MyTagHandler(getActivity()));
				((TextView) view.findViewById(R.id.question_title)).setText(spanned);
				((TextView) view.findViewById(R.id.question_title)).setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			} 		
		} else {
			try {
				spanned = Html.fromHtml(question.getTitle(),new MyImageGetter(getActivity(),(TextView) view.findViewById(R.id.question_title)), new MyTagHandler(getActivity()));
				((TextView) view.findViewById(R.id.question_title)).setText(spanned);
				((TextView) view.findViewById(R.id.question_title)).setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			lytStem = (LinearLayout) view.findViewById(R.id.lyt_stem);
			lytStem.setVisibility(View.VISIBLE);
			try {
				spanned = Html.fromHtml(question.getStem(),new MyImageGetter(getActivity(),(TextView) view.findViewById(R.id.question_stem)), new MyTagHandler(getActivity()));
				((TextView) view.findViewById(R.id.question_stem)).setText(spanned);
				((TextView) view.findViewById(R.id.question_stem)).setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);
		// The row count follows getOptionIDs, and getOption()[i] is read for the same i.
		int optSize = question.getOptionIDs().length;
		options = new ArrayList<ViewGroup>();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		String userAnswer = question.getUseranswer();
		for (int i = 0; i < optSize; i++) {
			View optView = layoutInflater.inflate(R.layout.sub_question_option, null);
			TextView tab = (TextView) optView.findViewById(R.id.question_option_tab);
			TextView txt = (TextView) optView.findViewById(R.id.question_option_txt);
			
			// The tab's background comes from the multiple-option drawable resource, set before
			// any selected state below is applied.
			tab.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.multiple_question_option_selector));
			// Code point 65 is 'A', so the third row is lettered C.
			tab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
			try {
				spanned = Html.fromHtml(question.getOption()[i],new MyImageGetter(getActivity(),txt), new MyTagHandler(getActivity()));
				txt.setText(spanned);
				txt.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

			ViewGroup eventView = (ViewGroup) optView.findViewById(R.id.question_option);
			String optionId = question.getOptionIDs()[i];
			eventView.setTag(optionId);
			// The stored answer is comma-joined, so it is checked for ",id," with commas at both
			// ends. Both the row and the tab are marked, because getAnswer reads the row's state.
			if (userAnswer != null && ("," + userAnswer + ",").contains("," + optionId + ",")) {
				// Example: for a stored answer "12,15" and option ID "5", ",12,15," does not
				// contain ",5,", so that row stays unselected even though 15 ends in 5.
				tab.setSelected(true);
				eventView.setSelected(true);
				if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
					((QuestionFragment) getParentFragment()).showExplainFragments();
				}
			}

			eventView.setOnClickListener(this);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 15);
			layoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 15);
			layoutParams.topMargin = DensityUtil.dip2px(getActivity(), 20);

			optionRoot.addView(optView, layoutParams);
			options.add(eventView);
		}

		Button btnSubmit = (Button) view.findViewById(R.id.btn_multi_submit);
		// The button's visibility is only changed in practice mode; otherwise it keeps the
		// layout's setting.
		if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
			btnSubmit.setVisibility(View.VISIBLE);
		}
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The explanation fragment opens whatever isRight returns.
				if (TextUtils.equals("1", question.isRight())) {
					((QuestionFragment) getParentFragment()).showExplainFragment();
				} else {
					((QuestionFragment) getParentFragment()).showExplainFragment();
				}
			}
		});
	}
	
		@SuppressLint("HandlerLeak")
		public void loadHtmlAsync(final String html, final TextView textView) {
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case (0x0101):
					textView.setText((CharSequence) msg.obj);
					break;
				}
			}
		};

		Thread t = new Thread(new Runnable() {
			// One Message is obtained per Runnable, and run sends it exactly once.
			Message msg = Message.obtain();

			public void run() {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							URL url = new URL(source);
							// try-with-resources closes the image stream even when decoding fails.
							try (InputStream in = url.openStream()) {
								drawable = Drawable.createFromStream(in, null);
							}
							// If the image is at least half as wide as the screen, it is fitted to
							// screen width minus 50 with the aspect kept: screen 1080 and image
							// 2000x1000 give 1030x515. Below half the screen width it keeps its
							// own size. A failed load returns null after the error is logged.
							if (drawable.getIntrinsicWidth() >= MainAct.ScreenWidth / 2) {
								drawable.setBounds(0, 0, MainAct.ScreenWidth - 50,(int) (drawable.getIntrinsicHeight() * ((double)(MainAct.ScreenWidth - 50) / (double)drawable.getIntrinsicWidth())));
							} else {
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};
				// No tag handler is passed here, unlike the other parses in this file.
				CharSequence text = Html.fromHtml(html, imageGetter, null);
				msg.what = 0x0101;
				msg.obj = text;
				myHandler.sendMessage(msg);
			}
		});
		t.start();

	}
	
	// 获取多选题的答案
	public String getAnswer() {
		// Joins the tags of the selected rows in display order: with rows 1 and 3 selected and
		// tags "a" and "c" the result is "a,c". With nothing selected it is an empty string.
		StringBuffer sb = new StringBuffer();
		boolean flag = false;
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isSelected()) {
				if (flag && sb.length() > 0 && !sb.toString().endsWith(",")) {
					sb.append(",");
				}
				sb.append(options.get(i).getTag());
				flag = true;
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		if (!App.getInstance().isUserAnswer) {
			LogUtil.i(null, "user cannot answer");
			return;
		}
		// Taps are ignored while the app-wide flag forbids answering, the activity is paused, or
		// cannotAnswer is set.
		if (((QuestionAct) getActivity()).isPause || cannotAnswer) {
			return;
		}
		ViewGroup viewGroup = (ViewGroup) v;
		// A tap toggles the row instead of clearing the others, so any number of rows can be
		// selected.
		if (viewGroup.isSelected()) {
			viewGroup.setSelected(false);
			viewGroup.getChildAt(0).setSelected(false);
		} else {
			viewGroup.setSelected(true);
			viewGroup.getChildAt(0).setSelected(true);
		}
		// The answer is stored on the Question after every tap; sending waits for saveAnswer.
		question.setUseranswer(getAnswer());
		((QuestionFragment) getParentFragment()).refreshUserAnswer();
	}
	
	
	/**
	 * Writes only when the answer differs from the last saved one, and not when both are empty.
	 * savedAnswer remembers the last write, so repeated switches do not resend it. Elapsed time
	 * still counts from view creation.
	 */
	@Override
	public void saveAnswer(boolean next) {
		
		String answer = getAnswer();
		// Example: with savedAnswer null and answer "", nothing is sent. "A" against null is sent
		// and becomes savedAnswer. Clearing back to "" is sent again because it differs from "A".
		if ((!TextUtils.isEmpty(answer) || !TextUtils.isEmpty(savedAnswer))&& !TextUtils.equals(answer, savedAnswer)) {
			((QuestionAct) getActivity()).saveAnswer(answer, index,(int) ((System.currentTimeMillis() - startTime) / 1000), next, true);
			savedAnswer = answer;
		}
	}
}
