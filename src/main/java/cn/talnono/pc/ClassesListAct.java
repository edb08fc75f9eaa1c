/*
 * Lists purchasable courses for one category from JSON handed over by the caller, with no request
 * of its own. onCreate parses the "exam" extra, uses its coursetype as the title and turns its
 * courselist entries into Course rows showing name and price.
 */
package cn.talnono.pc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.domain.Course;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可购买的课程列表：extra "exam" 为 getcoursebycategory 返回的 JSON 文本
 */
public class ClassesListAct extends BaseAct {

	/**
	 * Filled once in onCreate, before the adapter is built, so no notifyDataSetChanged call is
	 * needed.
	 */
	private List<Course> courses = new ArrayList<Course>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_classes_list);
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		// On malformed JSON, a toast is shown and the list keeps whatever courses were parsed
		// before the error, which may be none.
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("exam"));
			titleFragment.setTitle(jsonObject.optString("coursetype"));
			JSONArray courselistArray = jsonObject.optJSONArray("courselist");
			for (int i = 0; courselistArray != null && i < courselistArray.length(); i++) {
				courses.add(Course.parse(courselistArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.unknown_json);
		}
		ListView listClasses = (ListView) findViewById(R.id.list_classes);
		listClasses.setAdapter(new ClassesAdapter(context, courses));
	}

	/**
	 * Inflates item_classes itself and reuses convertView, so the resource passed to super is not
	 * used for drawing rows.
	 */
	class ClassesAdapter extends ArrayAdapter<Course> {

		public ClassesAdapter(Context context, List<Course> list) {
			super(context, R.layout.item_classes, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_classes, null);
			}
			Course course = getItem(position);
			((TextView) convertView.findViewById(R.id.lbl_course_name)).setText(course.getCourseName());
			((TextView) convertView.findViewById(R.id.lbl_price)).setText("￥" + course.getPrice());
			return convertView;
		}
	}
}
