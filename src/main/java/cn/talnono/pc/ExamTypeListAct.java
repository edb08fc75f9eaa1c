package cn.talnono.pc;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class ExamTypeListAct extends BaseAct implements View.OnClickListener {
	protected ListView listExam;
	protected ListExamAdapter listExamAdapter;
	protected List<Exam> exams = new ArrayList<Exam>();

	protected void initView() {
	}

	@Override
	public void onClick(View v) {
	}

	public class ListExamAdapter extends ArrayAdapter<Exam> {
		public ListExamAdapter(Context context, int resId, List<Exam> list) {
			super(context, resId, list);
		}
	}
}
