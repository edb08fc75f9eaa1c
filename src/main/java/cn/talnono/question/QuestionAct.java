package cn.talnono.question;

import cn.talnono.main.BaseAct;

public class QuestionAct extends BaseAct {
	public boolean isPause;
	public boolean flag;
	public int curIndex;

	public interface onSwithQuestionListener {
		void saveAnswer(boolean next);
	}

	public boolean isPracticeMode() {
		return false;
	}

	public boolean isWrongAndNotRemove() {
		return false;
	}

	public int getCurrentIndex() {
		return curIndex;
	}

	public void showOrHideExplainView() {
	}

	public void removeIncorrect() {
	}

	public void saveAnswer(String answer, int index, int seconds, boolean next) {
	}

	public void saveAnswer(String answer, int index, int seconds, boolean next, boolean b) {
	}
}
