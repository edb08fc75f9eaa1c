/*
 * Lists the sub-exams of the Exam passed in the "exam" extra and handles a tap according to the
 * "type" extra. With type 0, the chosen exam's title is saved to preferences and the exam is
 * returned as the result, and also kept in staticExam. With type 1, the exam's courses are
 * requested and, if any exist, the course list screen is opened for a result. That screen's result
 * is then passed on as this activity's own result.
 */
package cn.talnono.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.pc.ClassesListAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectExamAct extends BaseAct {
	private ListView listExam;
	Exam exam;

	private ListExamAdapter listExamAdapter;

	/**
	 * Read from the "type" extra with a default of 0; any other value makes list taps do nothing.
	 */
	private int type = 0;// 0为选择考试，1为购买课程时选择考试

	protected static final int REQUEST_EXAM_BUY = 0;
	
	/**
	 * Holds the last intent returned by a type-0 selection, so other code can still read it after
	 * this activity finishes.
	 */
	public static Intent staticExam = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		getData(getIntent());
		initView();
	}

	private void getData(Intent intent) {
		// The exam extra must be present, because initView reads the title and the sub-exam list
		// from it.
		this.exam = (Exam) intent.getSerializableExtra("exam");
		type = intent.getIntExtra("type", 0);
	}

	private void initView() {
		setContentView(R.layout.activity_exam_type_list);
		findViewById(R.id.bottom_title).setVisibility(View.GONE);
		if (type == 1) {
			((TextView) findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
		}
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		titleFragment.setTitle(exam.getTitle());
		listExam = (ListView) findViewById(R.id.list_exam);
		listExamAdapter = new ListExamAdapter(context,
				R.layout.item_select_unit, exam.getSmallclass());
		listExam.setAdapter(listExamAdapter);
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Exam curExam = (Exam) parent.getItemAtPosition(position);
				if (type==0) {
					// The title is written with commit, so it is stored before the activity
					// finishes.
					SharedPreferences examePreferences = context.getSharedPreferences("exameTitle", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = examePreferences.edit();
					editor.putString("exameTitle", curExam.getTitle());
					editor.commit();
					Intent data = new Intent();
					data.putExtra("exam", curExam);
					setResult(RESULT_OK, data);
					staticExam = data;
					finish();
				} else if (1 == type) {
					// The reply arrives in onResponseOk. This is the only request this class
					// sends, so every reply there is treated as a course list.
					getCourseByCategory(curExam.getId());
				}
			}
		});
	}

	private void getCourseByCategory(String categoryid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", categoryid);
		post("http://api.exam-service.example/App/getcoursebycategory.ashx", params);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		JSONArray courselistArray = jsonObject.optJSONArray("courselist");
		if (courselistArray != null && courselistArray.length() > 0) {
			Intent intent = new Intent(context, ClassesListAct.class);
			// The whole reply is passed on as a JSON string, not just the courselist array.
			intent.putExtra("exam", jsonObject.toString());
			startActivityForResult(intent, REQUEST_EXAM_BUY);
		} else {
			showToast("暂无课程");
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the course screen's result code and data as this activity's result without
		// finishing, so the caller gets them when this screen closes.
		setResult(resultCode, data);
	}

	public class ListExamAdapter extends ArrayAdapter<Exam> {
		int resId;

		public ListExamAdapter(Context context, int textViewResourceId,
				List<Exam> list) {
			super(context, textViewResourceId, list);
			resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their title view is cached in a holder; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(resId,null);
				holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}

	}
}
