/*
 * "My questions" screen built on RecordListAct. Each row shows the question title, the content the
 * user asked, the teacher's answer and the time.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.talnono.main.RecordListAct;
import cn.talnono_financial_planners.R;

import org.json.JSONObject;

/**
 * 我的提问：用户提过的问题及老师的回答
 */
public class MyCommentAct extends RecordListAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRecords("我的提问", "https://api.learning-app.example/App/myquestion.ashx");
	}

	@Override
	protected void bindRecord(View row, JSONObject item) {
		String answer = item.optString("answer");
		setText(row, R.id.record_title, item.optString("title"));
		setText(row, R.id.record_content, "提问：" + item.optString("content"));
		// optString gives "" for a missing key, so both a missing and an empty answer show "暂无回答".
		setText(row, R.id.record_extra, TextUtils.isEmpty(answer) ? "暂无回答" : "回答：" + answer);
		setText(row, R.id.record_time, item.optString("time"));
	}
}
