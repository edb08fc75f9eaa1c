/*
 * A title-less dialog laid over the answer screen; from its own content, only a tap on the
 * lyt_pause area closes it.
 */
package cn.talnono.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.talnono_financial_planners.R;

/**
 * 暂停答题：盖住答题界面，点一下屏幕（或返回键）关闭，计时继续。
 */
public class PauseDialog extends Dialog {
	public PauseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pause);
		findViewById(R.id.lyt_pause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
