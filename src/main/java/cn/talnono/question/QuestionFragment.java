package cn.talnono.question;

import cn.talnono.domain.Question;

public class QuestionFragment extends BaseFragment {
	public boolean isPracticeMode() {
		return false;
	}

	public void showExplainFragments() {
	}

	public void showExplainFragment() {
	}

	public void refreshUserAnswer() {
	}

	public void refreshExplainView(Question question) {
	}
}
