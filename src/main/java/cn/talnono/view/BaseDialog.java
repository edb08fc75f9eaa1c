/*
 * Builds a dialog without a title bar from dialog_base and wires its two buttons through bind.
 * Passing null for the title or for a button's text hides that view, so a one-button dialog passes
 * null for cancelText.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.talnono_financial_planners.R;

/**
 * Message dialog with a title and one or two buttons; a tap on a button closes it and tells its
 * listener.
 */
public class BaseDialog extends Dialog {

	/**
	 * Handed to the listener so that one listener can tell which button fired.
	 */
	public static final int BUTTON_OK = 0;
	public static final int BUTTON_CANCEL = 1;

	public interface ButtonClickListener {
		void onButtonClick(int button, View v);
	}

	public BaseDialog(Context context, String title, String message, String okText,
			ButtonClickListener okListener, String cancelText, ButtonClickListener cancelListener) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		TextView lblTitle = (TextView) findViewById(R.id.dialog_title);
		if (title == null) {
			lblTitle.setVisibility(View.GONE);
		} else {
			lblTitle.setText(title);
		}
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		bind((Button) findViewById(R.id.dialog_ok), BUTTON_OK, okText, okListener);
		bind((Button) findViewById(R.id.dialog_cancel), BUTTON_CANCEL, cancelText, cancelListener);
	}

	/**
	 * dismiss runs before the listener, so the dialog is already closed when the listener runs; a
	 * null listener only closes it.
	 */
	private void bind(Button button, final int which, String text, final ButtonClickListener listener) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onButtonClick(which, v);
				}
			}
		});
	}
}
