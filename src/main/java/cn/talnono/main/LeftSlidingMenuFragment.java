/*
 * Left menu that shows the chosen exam and lists its courses, marking those the user has not
 * bought. showExam sends two posts with different action ids: one for the user's bought courses
 * and one for the category's courses. onResponseOk fills either the static myCourses or the
 * instance courses list, then refreshes the adapter, whose rows call hasBuy. Picking a course
 * passes it and its bought flag to MainAct.switchContent. The switch-exam button brings a new Exam
 * back through onActivityResult.
 */
package cn.talnono.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.course.SwitchClassAct;
import cn.talnono.domain.Course;
import cn.talnono.domain.Exam;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.xg.MainXg_Activity;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 左侧菜单：当前考试、考试下的课程、选择考试、购买课程、消息
 */
public class LeftSlidingMenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code for SwitchClassAct, checked in onActivityResult.
	 */
	private static final int REQUEST_SWITCH_EXAM = 0;
	private static final int ACTION_COURSES = 1;
	private static final int ACTION_MY_COURSES = 2;

	/** 当前选择的考试 */
	public static Exam mExam;

	/** 用户已购买的课程 */
	private static List<Course> myCourses = new ArrayList<Course>();

	/**
	 * Backs courseAdapter directly, so it is changed in place (clear, then add) and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<Course> courses = new ArrayList<Course>();
	private ArrayAdapter<Course> courseAdapter;
	private TextView lblExam;
	private TextView lblNoCourse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_left_menu, container, false);
		lblExam = (TextView) view.findViewById(R.id.lbl_exam);
		lblNoCourse = (TextView) view.findViewById(R.id.lbl_no_course);
		view.findViewById(R.id.btn_switch_exam).setOnClickListener(this);
		view.findViewById(R.id.btn_buy_course).setOnClickListener(this);
		view.findViewById(R.id.btn_message).setOnClickListener(this);
		ListView listCourse = (ListView) view.findViewById(R.id.list_course);
		// super.getView fills itemTitle with the course's toString; the override then replaces
		// that text with the course name, adding "（未购买）" when hasBuy is false.
		courseAdapter = new ArrayAdapter<Course>(context, R.layout.item_select_unit, R.id.itemTitle, courses) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Course course = getItem(position);
				((TextView) row.findViewById(R.id.itemTitle)).setText(hasBuy(course) ? course.getCourseName()
						: course.getCourseName() + "（未购买）");
				return row;
			}
		};
		listCourse.setAdapter(courseAdapter);
		listCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Course course = courses.get(position);
				((MainAct) getActivity()).switchContent(course, hasBuy(course));
			}
		});
		// Because mExam is static, an exam chosen while an earlier menu instance existed is shown
		// and reloaded whenever this view is recreated.
		showExam();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch_exam:
			startActivityForResult(new Intent(context, SwitchClassAct.class), REQUEST_SWITCH_EXAM);
			break;
		case R.id.btn_buy_course:
			startActivity(new Intent(context, ExamTypeListAct.class).putExtra("type", 1));
			break;
		case R.id.btn_message:
			startActivity(new Intent(context, MainXg_Activity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful SwitchClassAct result that carries data replaces the exam. A cancelled
		// pick keeps the current one.
		if (requestCode == REQUEST_SWITCH_EXAM && resultCode == Activity.RESULT_OK && data != null) {
			mExam = (Exam) data.getSerializableExtra("exam");
			showExam();
		}
	}

	/** Shows the chosen exam and loads its courses and the user's bought ones. */
	private void showExam() {
		// With no exam chosen, nothing is requested and both course lists stay as they were.
		if (mExam == null) {
			lblExam.setText("请选择考试");
			return;
		}
		lblExam.setText(mExam.getTitle());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// hasBuy only sees the courses in this single first page of up to 100.
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		post("https://api2.learning-app.example/Api/mycourse.ashx", params, ACTION_MY_COURSES);
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("categoryid", mExam.getId());
		post("http://api.learning-app.example/App/getcoursebycategory.ashx", category, ACTION_COURSES);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
		// The actionId picks the target list; any id other than ACTION_MY_COURSES fills courses. A
		// reply without "courselist" leaves the chosen list empty.
		List<Course> list = actionId == ACTION_MY_COURSES ? myCourses : courses;
		list.clear();
		JSONArray array = jsonObject.optJSONArray("courselist");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(Course.parse(array.getJSONObject(i)));
		}
		// The no-course hint depends only on the exam's own course list, not on the bought
		// courses.
		if (actionId == ACTION_COURSES) {
			lblNoCourse.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
		}
		// This refresh is needed after the bought-courses reply too, whichever reply arrives
		// second, because every row's suffix depends on myCourses.
		courseAdapter.notifyDataSetChanged();
	}

	/** 是否已购买该课程 */
	public boolean hasBuy(Course course) {
		// Linear match on courseId. For example, if myCourses holds ids 3 and 7, course 7 counts
		// as bought and course 5 does not. An empty myCourses makes every course unbought.
		for (Course c : myCourses) {
			if (c.getCourseId() == course.getCourseId()) {
				return true;
			}
		}
		return false;
	}
}
