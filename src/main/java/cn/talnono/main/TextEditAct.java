/*
 * Single-field editor opened for a result. Back from the title bar leaves without setting a
 * result, so the caller receives RESULT_CANCELED; only the save button hands text back.
 */
package cn.talnono.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

/**
 * 编辑一段文字：标题和原文来自 "title"、"content"，保存时以 "content" 返回（RESULT_OK）
 */
public class TextEditAct extends BaseAct implements View.OnClickListener {

	private EditText txtContent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_text_edit);
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_title);
		titleFragment.setTitle(getIntent().getStringExtra("title"));
		txtContent = (EditText) findViewById(R.id.txt_content);
		txtContent.setText(getIntent().getStringExtra("content"));
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// btn_save is the only view wired to this listener. The text is trimmed, so
		// whitespace-only input comes back as an empty string.
		Intent data = new Intent();
		data.putExtra("content", txtContent.getText().toString().trim());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
