package cn.talnono.question;

import android.support.v4.app.DialogFragment;

public class ImageViewDialog extends DialogFragment {
	public static ImageViewDialog newInstance(String url) {
		return new ImageViewDialog();
	}
}
