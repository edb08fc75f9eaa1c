/*
 * Analysis page for one subjective question. It reads the Question from its arguments and labels
 * it with the type name from the current paper's rules. It shows the optional stem and the title
 * as HTML with tappable images, then the user's answer or "未作答", and the reference answer.
 * App.getInstance().testPaper must be set before the view is created.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

/**
 * 主观题（4、5、7、8、9）的解析：题型、资料区、题目、用户答案与参考答案。
 */
public class AnalyzeSubjectFragment extends Fragment {

	/**
	 * Stores the question and index in the arguments, so they are restored when the fragment is
	 * re-created.
	 */
	public static AnalyzeSubjectFragment newInstance(Question question, int index) {
		AnalyzeSubjectFragment fragment = new AnalyzeSubjectFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View lay = inflater.inflate(R.layout.fragment_analyze_subject, null);
		Question question = (Question) getArguments().getSerializable("question");

		// 题型名取自试卷的题型规则，如 case4 → 简答题
		String typeName = App.getInstance().testPaper.getTixingguize().get(
				"case" + question.getType());
		((TextView) lay.findViewById(R.id.question_type)).setText("(" + typeName + ")");

		// The stem area keeps its layout visibility unless the question has a stem.
		if (!TextUtils.isEmpty(question.getStem())) {
			lay.findViewById(R.id.solution_question_root2).setVisibility(View.VISIBLE);
			showHtml((TextView) lay.findViewById(R.id.question_title2), question.getStem());
		}
		showHtml((TextView) lay.findViewById(R.id.question_title), question.getTitle());

		String userAnswer = question.getUseranswer();
		((TextView) lay.findViewById(R.id.txt_answer)).setText(TextUtils
				.isEmpty(userAnswer) ? "未作答" : userAnswer);
		((TextView) lay.findViewById(R.id.txt_right)).setText(question.getAnswerTxt());
		return lay;
	}

	/**
	 * MyImageGetter loads the images into tv and MyTagHandler makes them clickable.
	 * LinkMovementMethod is what lets those ClickableSpans receive taps.
	 */
	private void showHtml(TextView tv, String html) {
		tv.setText(Html.fromHtml(html, new MyImageGetter(getActivity(), tv),
				new MyTagHandler(getActivity())));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
