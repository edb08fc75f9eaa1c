/*
 * Base for record-list screens. A subclass calls showRecords from onCreate with a title and a URL.
 * That call builds the list page and posts the account's uid and sessionid behind a cancelable
 * progress dialog. The list is then filled from the reply's "list" array, and the subclass fills
 * each item_record row in bindRecord.
 */
package cn.talnono.main;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户记录列表（我的提问、学习记录）：标题栏、列表，空时显示“暂无数据”
 */
public abstract class RecordListAct extends BaseAct implements OnClickListener {

	/**
	 * Backs the adapter, so each reply clears and refills it in place.
	 */
	private List<JSONObject> records = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	/** Shows the list page titled title and loads the user's records from url. */
	protected void showRecords(String title, String url) {
		App.addActivity(this);
		setContentView(R.layout.activity_list_page);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText(title);

		ListView listView = (ListView) findViewById(R.id.list_view);
		// The nodata view shows whenever records is empty: before the reply arrives, and when the
		// reply holds no entries.
		listView.setEmptyView(findViewById(R.id.nodata));
		// super.getView inflates or reuses the row and puts the JSON's toString into record_title.
		// bindRecord then overwrites the row's fields.
		adapter = new ArrayAdapter<JSONObject>(context, R.layout.item_record, R.id.record_title, records) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				bindRecord(row, getItem(position));
				return row;
			}
		};
		listView.setAdapter(adapter);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		showDialog(true);
		// Uses actionId 0, since this is the only request the screen makes.
		post(url, params);
	}

	/** Fills record_title, record_content, record_extra and record_time of a row. */
	protected abstract void bindRecord(View row, JSONObject item);

	protected void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		records.clear();
		JSONArray array = jsonObject.optJSONArray("list");
		// A reply without "list" leaves records empty, so the empty view shows.
		for (int i = 0; array != null && i < array.length(); i++) {
			records.add(array.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}
}
