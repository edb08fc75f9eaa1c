package cn.talnono.pc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问：用户提过的问题及老师的回答
 */
public class MyCommentAct extends BaseAct implements OnClickListener {

	private List<JSONObject> comments = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_list_page);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("我的提问");

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.nodata));
		adapter = new ArrayAdapter<JSONObject>(context, R.layout.item_record, R.id.record_title, comments) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				JSONObject item = getItem(position);
				String answer = item.optString("answer");
				((TextView) row.findViewById(R.id.record_title)).setText(item.optString("title"));
				((TextView) row.findViewById(R.id.record_content)).setText("提问：" + item.optString("content"));
				((TextView) row.findViewById(R.id.record_extra)).setText(TextUtils.isEmpty(answer) ? "暂无回答"
						: "回答：" + answer);
				((TextView) row.findViewById(R.id.record_time)).setText(item.optString("time"));
				return row;
			}
		};
		listView.setAdapter(adapter);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		showDialog(true);
		post("http://api.learning-app.example/App/myquestion.ashx", params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		comments.clear();
		JSONArray array = jsonObject.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			comments.add(array.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}
}
