/*
 * Category list screen: it fetches exam categories, builds them into Exam trees, and opens
 * SelectExamAct for the clicked one, passing type along. The screen only relays a result: when
 * SelectExamAct returns RESULT_OK, its data becomes this screen's result and the screen finishes,
 * so the chain of pickers ends back at the original caller. The protected list, adapter and
 * initView let subclasses reuse the layout.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.course.SelectExamAct;
import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试门类列表（getcategory）。点击门类进入 SelectExamAct 选择其下的考试；type 1 为购买课程时选择考试
 */
public class ExamTypeListAct extends BaseAct implements View.OnClickListener {

	/**
	 * Request code for SelectExamAct. onActivityResult does not check it and acts on any
	 * RESULT_OK.
	 */
	protected static final int REQUEST_SELECT_EXAM = 0;

	protected ListView listExam;
	protected ListExamAdapter listExamAdapter;
	protected List<Exam> exams = new ArrayList<Exam>();

	private int type = 0;// 0为选择考试，1为购买课程时选择考试

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// Read before initView, because the title and header text depend on it.
		type = getIntent().getIntExtra("type", 0);
		initView();
		getCategory();
	}

	protected void initView() {
		setContentView(R.layout.activity_exam_type_list);
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		if (type == 1) {
			titleFragment.setTitle("购买课程");
			((TextView) findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
		} else {
			titleFragment.setTitle("选择考试");
		}
		listExam = (ListView) findViewById(R.id.list_exam);
		// exams is shared with the adapter, so each reply refills it in place.
		listExamAdapter = new ListExamAdapter(context, R.layout.item_select_unit, exams);
		listExam.setAdapter(listExamAdapter);
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole category Exam, including its smallclass children, is sent as a
				// Serializable extra.
				Exam curExam = (Exam) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SelectExamAct.class);
				intent.putExtra("exam", curExam);
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_SELECT_EXAM);
			}
		});
	}

	private void getCategory() {
		// Empty parameters and actionId 0, since this is the only request.
		post("http://api.learning-app.example/App/getcategory.ashx", new HashMap<String, String>());
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// Clearing first means a repeated reply does not duplicate rows.
		exams.clear();
		JSONArray bigclassArray = jsonObject.optJSONArray("bigclass");
		// Each bigclass becomes one row whose Exam holds one child per smallclass entry. For
		// example, a category with two sub-items gives one row backed by an Exam with two
		// children. A missing array gives no rows or no children.
		for (int i = 0; bigclassArray != null && i < bigclassArray.length(); i++) {
			JSONObject bigclass = bigclassArray.optJSONObject(i);
			Exam exam = new Exam();
			exam.setId(bigclass.optString("id"));
			exam.setTitle(bigclass.optString("title"));
			JSONArray smallclassArray = bigclass.optJSONArray("smallclass");
			for (int j = 0; smallclassArray != null && j < smallclassArray.length(); j++) {
				JSONObject smallclass = smallclassArray.optJSONObject(j);
				Exam small = new Exam();
				small.setId(smallclass.optString("id"));
				small.setTitle(smallclass.optString("title"));
				exam.getSmallclass().add(small);
			}
			exams.add(exam);
		}
		listExamAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选中的考试交回给调用者
		if (resultCode == RESULT_OK) {
			// A cancelled SelectExamAct leaves this list open for another pick.
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses convertView and fills only itemTitle with the category title.
	 */
	public class ListExamAdapter extends ArrayAdapter<Exam> {
		int resId;

		public ListExamAdapter(Context context, int resId, List<Exam> list) {
			super(context, resId, list);
			this.resId = resId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resId, null);
			}
			((TextView) convertView.findViewById(R.id.itemTitle)).setText(getItem(position).getTitle());
			return convertView;
		}
	}
}
