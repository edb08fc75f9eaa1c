/*
 * Lets the user pick a unit of the current course and starts answering it. Opening the screen
 * requests the unit list, and the reply fills units and refreshes the list. A tap stores the unit
 * in App and requests the paper. The parsed paper replaces App's testPaper, and QuestionAct starts
 * only if that paper has questions. Both requests carry the LearnType extra, which is passed on to
 * QuestionAct under the learnType key.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.domain.Course;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择章节：列出当前课程的章节，点选后按学习类型（LearnType）加载试卷并开始答题
 */
public class SelectUnitAct extends BaseAct implements OnClickListener {

	/**
	 * actionId tags that let onResponseOk tell the two kinds of reply apart.
	 */
	private static final int REQUEST_UNIT = 0;
	private static final int REQUEST_LOAD_INIT = 1;

	private String learnType;
	private Course curCourse;
	/**
	 * Backs the adapter directly, so changes show once notifyDataSetChanged is called.
	 */
	private List<Unit> units = new ArrayList<Unit>();
	private ArrayAdapter<Unit> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_list_page);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText(getIntent().getStringExtra("title"));
		learnType = getIntent().getStringExtra("LearnType");
		curCourse = App.getInstance().curCourse;

		ListView listUnit = (ListView) findViewById(R.id.list_view);
		// The nodata view shows whenever units is empty, including after a reply without unitlist.
		listUnit.setEmptyView(findViewById(R.id.nodata));
		adapter = new ArrayAdapter<Unit>(context, R.layout.item_select_unit, R.id.itemTitle, units) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base class sets the row text from toString; the line below replaces it with
				// the unit name.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.itemTitle)).setText(getItem(position).getUnitname());
				return row;
			}
		};
		listUnit.setAdapter(adapter);
		listUnit.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before loading because QuestionFragment and the title bar read the unit
				// from App, not from this screen.
				App.getInstance().unit = units.get(position);
				loadInit(units.get(position));
			}
		});
		getUnits();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	// 课程的章节列表
	private void getUnits() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("type", learnType);
		// Cancelable, so a slow list load can be abandoned.
		showDialog(true);
		post("https://api.learning-app.example/App/getunit.ashx", params, REQUEST_UNIT);
	}

	private void loadInit(Unit unit) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", String.valueOf(unit.getUnitid()));
		params.put("type", learnType);
		params.put("videosource", "blws");
		showDialog(true);
		post("https://api.learning-app.example/App/loadinit.ashx", params, REQUEST_LOAD_INIT);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		switch (actionId) {
		case REQUEST_UNIT:
			// Replaced rather than appended, so a repeated reply does not duplicate rows.
			units.clear();
			JSONArray array = jsonObject.optJSONArray("unitlist");
			// A missing unitlist ends the loop at once and leaves the list empty.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				Unit unit = new Unit();
				unit.setUnitid(item.optInt("unitid"));
				unit.setUnitname(item.optString("unitname"));
				units.add(unit);
			}
			adapter.notifyDataSetChanged();
			break;

		case REQUEST_LOAD_INIT:
			try {
				// Assigned only if parsing succeeds; on failure the previous paper stays and no
				// screen opens.
				App.getInstance().testPaper = TestPaper.parse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.unknown_json);
				return;
			}
			// QuestionAct reads question 0 when it is created, so an empty paper is stopped here
			// with a toast instead.
			if (App.getInstance().testPaper.getQuestionList().size() > 0) {
				Intent intent = new Intent(context, QuestionAct.class);
				intent.putExtra("learnType", learnType);
				startActivity(intent);
			} else {
				showToast("当前章节暂无试题");
			}
			break;
		}
	}
}
