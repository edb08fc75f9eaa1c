/*
 * Shows a five-entry popup menu inflated from pop_home. Tapping an entry builds an Intent for the
 * matching activity, starts it, and then closes the popup. Entries 0 and 1 both open SelectUnitAct
 * and differ only in their title and LearnType extras. Entry 4 reads curCourse, so the caller has
 * to set that field before the entry can be tapped.
 */
package cn.talnono.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.talnono.domain.Course;
import cn.talnono.main.StudyHistoryAct;
import cn.talnono.pc.MyCommentAct;
import cn.talnono.question.PerformanceReportAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono_financial_planners.R;

public class HomePopWindow extends PopupWindow {

	/**
	 * Must be non-null whenever entry 4 is tapped, because its name and id are read there without
	 * a check.
	 */
	public Course curCourse;

	public HomePopWindow(final Context context) {
		super(context);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.pop_home, null);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) view.findViewById(R.id.home_list_view);
		final String[] arrs = { "收藏题库", "笔记题库", "我的提问", "学习记录", "成绩报告" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.pop_home_item, R.id.home_item_text, arrs);
		listView.setAdapter(adapter);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it, and focusable lets it take key events.
		Drawable dw = context.getResources().getDrawable(R.color.transparent);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// The case numbers follow the order of arrs one for one, so reordering or
				// inserting labels means renumbering these cases.
				switch (position) {
				case 0:
					intent = new Intent(context, SelectUnitAct.class);
					intent.putExtra("title", arrs[0]);
					intent.putExtra("LearnType", "12");
					break;
				case 1:
					intent = new Intent(context, SelectUnitAct.class);
					intent.putExtra("title", arrs[1]);
					intent.putExtra("LearnType", "13");
					break;
				case 2:
					intent = new Intent(context, MyCommentAct.class);
					break;
				case 3:
					intent = new Intent(context, StudyHistoryAct.class);
					break;
				case 4:
					intent = new Intent(context, PerformanceReportAct.class);
					intent.putExtra("courseName",
							String.valueOf(curCourse.getCourseName()));
					intent.putExtra("courseid",
							String.valueOf(curCourse.getCourseId()));
					break;
				}
				if (intent != null) {
					context.startActivity(intent);
				}
				// The popup closes after every tap, including when the Intent is null.
				dismiss();

			}
		});
	}
}
