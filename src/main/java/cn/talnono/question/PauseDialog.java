package cn.talnono.question;

import android.app.Dialog;
import android.content.Context;

public class PauseDialog extends Dialog {
	public PauseDialog(Context context) {
		super(context);
	}
}
