/*
 * Requests a course report as soon as the screen opens and draws it when the reply arrives. The
 * course name and id both come from the starting intent. The reply's points feed the chart view,
 * and its average fills the label below the chart.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono.view.MyReportTableView;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成绩报告：课程各次试卷的正确率折线
 */
public class PerformanceReportAct extends BaseAct implements OnClickListener {

	private MyReportTableView reportTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_performance_report);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("成绩报告");
		((TextView) findViewById(R.id.lbl_course_name)).setText(getIntent().getStringExtra("courseName"));
		reportTable = (MyReportTableView) findViewById(R.id.report_table);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", getIntent().getStringExtra("courseid"));
		// Cancelable, so the user can back out of a slow report load.
		showDialog(true);
		post("https://api.learning-app.example/App/coursereport.ashx", params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		JSONArray points = jsonObject.optJSONArray("points");
		// A reply without points gives an empty array, so the chart is handed nothing to draw
		// instead of the loop failing.
		Float[] pointY = new Float[points == null ? 0 : points.length()];
		for (int i = 0; i < pointY.length; i++) {
			// For example, points [80, 72.5] become {80.0, 72.5}; an entry that is not a number
			// becomes NaN through optDouble.
			pointY[i] = (float) points.optDouble(i);
		}
		reportTable.setPointY(pointY);
		// Requests a redraw so the chart shows the new values.
		reportTable.invalidate();
		((TextView) findViewById(R.id.lbl_average)).setText("平均正确率：" + jsonObject.optString("average") + "%");
	}
}
