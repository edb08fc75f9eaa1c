/*
 * Shows one push message from the extras "title", "update_time" and "content"; a missing extra
 * leaves its TextView empty. The back view only finishes the screen.
 */
package cn.talnono.xg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talnono_financial_planners.R;

/**
 * 一条推送消息的详情：标题、时间、内容（来自列表传入的 extras）
 */
public class MsgInfoActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because window features must be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_info);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.msg_info_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.msg_info_time)).setText(intent.getStringExtra("update_time"));
		((TextView) findViewById(R.id.msg_info_content)).setText(intent.getStringExtra("content"));
		findViewById(R.id.msg_info_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
