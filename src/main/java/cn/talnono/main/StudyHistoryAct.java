/*
 * Study-history screen built on RecordListAct. Each row shows the course and unit, the practice
 * type's name, the accuracy with the answered count, and the time.
 */
package cn.talnono.main;

import android.os.Bundle;
import android.view.View;

import cn.talnono_financial_planners.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 学习记录：用户做过的试卷（课程、章节、类型、正确率）
 */
public class StudyHistoryAct extends RecordListAct {

	/**
	 * TYPES and TYPE_NAMES are parallel arrays: a code's index in TYPES picks its name, so both
	 * must change together. For example, code "5" is index 2, which gives "模拟测试".
	 */
	private static final List<String> TYPES = Arrays.asList("2", "3", "5", "6", "7", "11", "12", "13", "14", "16");
	private static final String[] TYPE_NAMES = { "章节练习", "章节测试", "模拟测试", "考前押题", "错题回顾", "历年真题",
			"收藏题库", "笔记题库", "观看视频", "随手练一练" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRecords("学习记录", "https://api.learning-app.example/App/studyhistory.ashx");
	}

	@Override
	protected void bindRecord(View row, JSONObject item) {
		int type = TYPES.indexOf(item.optString("type"));
		setText(row, R.id.record_title, item.optString("coursename") + " " + item.optString("unitname"));
		// An unknown type code gives index -1 and an empty content line.
		setText(row, R.id.record_content, type < 0 ? "" : TYPE_NAMES[type]);
		setText(row, R.id.record_extra, "正确率：" + item.optString("accuracy") + "%  已答 "
				+ item.optString("answernumber") + "/" + item.optString("total"));
		setText(row, R.id.record_time, item.optString("time"));
	}
}
