package cn.talnono.question;

import android.support.v4.app.Fragment;

import cn.talnono.domain.Question;

public class AnalyzeSubjectFragment extends Fragment {
	public static AnalyzeSubjectFragment newInstance(Question question, int index) {
		return new AnalyzeSubjectFragment();
	}
}
