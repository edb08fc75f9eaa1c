/*
 * Reuses the exam list of ExamTypeListAct with its own layout; tapping an exam opens SwitchExamAct
 * for it and waits for a result under REQUEST_SELECT_EXAM.
 */
package cn.talnono.course;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.domain.Exam;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono_financial_planners.R;

public class SwitchClassAct extends ExamTypeListAct {
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_switch_class);
		// Clicks on the menu button go to the onClick this activity inherits, since this class
		// defines no onClick of its own.
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		listExam = (ListView) findViewById(R.id.list_exam);
		listExamAdapter = new ListExamAdapter(context, R.layout.item_select_unit, exams);
		listExam.setAdapter(listExamAdapter);
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Exam curExam = (Exam) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SwitchExamAct.class);
				intent.putExtra("exam", curExam);
				startActivityForResult(intent, REQUEST_SELECT_EXAM);
			}
		});
	}
}
