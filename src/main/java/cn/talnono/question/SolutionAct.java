package cn.talnono.question;

import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class SolutionAct extends BaseAct {
	public List<Integer> indexs = new ArrayList<Integer>();
	public TestPaper testPaper;

	public void showOrHideExplainView() {
	}
}
