/*
 * Lists the entries of one unit ebook. onCreate posts the "ebookunitid" extra, and the reply's
 * "list" array fills the parallel titles and contents lists that the adapter shows. Tapping a row
 * opens UnitEbookAct with the title and content at that position.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
 * 知识库：单元电子书（"ebookunitid"）的条目，点一条打开 UnitEbookAct。
 */
public class UnitKnowledgePointAct extends BaseAct {
	/**
	 * titles and contents stay the same length and in reply order, so one list position indexes
	 * both.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> contents = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_unit_knowledge_point);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title))
				.setTitle("知识库");
		ListView listView = (ListView) findViewById(R.id.list_unit_ebook);
		// The adapter wraps titles itself, so adding to titles and calling notifyDataSetChanged is
		// enough to refresh the list.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, UnitEbookAct.class);
				intent.putExtra("title", titles.get(position));
				intent.putExtra("content", contents.get(position));
				startActivity(intent);
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ebookunitid", getIntent().getStringExtra("ebookunitid"));
		showDialog(false);
		// When the base-URL property is set, App.rewrite swaps the host for it before sending.
		post("https://api.exam-service.example/App/unitebook.ashx", params);
	}

	/**
	 * Gets the parsed reply; an entry missing title or content gives an empty string through
	 * optString, and each reply appends to what the lists already hold.
	 */
	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		JSONArray list = jsonObject.optJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			titles.add(list.optJSONObject(i).optString("title"));
			contents.add(list.optJSONObject(i).optString("content"));
		}
		adapter.notifyDataSetChanged();
	}
}
