package cn.talnono.main;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习记录：用户做过的试卷（课程、章节、类型、正确率）
 */
public class StudyHistoryAct extends BaseAct implements OnClickListener {

	private static final List<String> TYPES = Arrays.asList("2", "3", "5", "6", "7", "11", "12", "13", "14", "16");
	private static final String[] TYPE_NAMES = { "章节练习", "章节测试", "模拟测试", "考前押题", "错题回顾", "历年真题",
			"收藏题库", "笔记题库", "观看视频", "随手练一练" };

	private List<JSONObject> papers = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_list_page);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("学习记录");

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.nodata));
		adapter = new ArrayAdapter<JSONObject>(context, R.layout.item_record, R.id.record_title, papers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				JSONObject item = getItem(position);
				int type = TYPES.indexOf(item.optString("type"));
				((TextView) row.findViewById(R.id.record_title)).setText(item.optString("coursename") + " "
						+ item.optString("unitname"));
				((TextView) row.findViewById(R.id.record_content)).setText(type < 0 ? "" : TYPE_NAMES[type]);
				((TextView) row.findViewById(R.id.record_extra)).setText("正确率：" + item.optString("accuracy")
						+ "%  已答 " + item.optString("answernumber") + "/" + item.optString("total"));
				((TextView) row.findViewById(R.id.record_time)).setText(item.optString("time"));
				return row;
			}
		};
		listView.setAdapter(adapter);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		showDialog(true);
		post("http://api.learning-app.example/App/studyhistory.ashx", params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		papers.clear();
		JSONArray array = jsonObject.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			papers.add(array.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}
}
