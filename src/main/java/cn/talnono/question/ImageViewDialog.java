/*
 * Keeps the url in the fragment arguments rather than in a field, so it is still there when the
 * system recreates the dialog. onCreateView reads it back and hands it to the shared image loader.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.toolbox.ImageLoader;

/**
 * 查看大图：显示 "url" 的图片，点击关闭。
 */
public class ImageViewDialog extends DialogFragment {

	public static ImageViewDialog newInstance(String url) {
		ImageViewDialog dialog = new ImageViewDialog();
		Bundle args = new Bundle();
		args.putString("url", url);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_image_view, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.dialog_image);
		// The listener shows defualt_image while the request runs and the system delete icon if it
		// fails.
		App.mImageLoader.get(getArguments().getString("url"), ImageLoader
				.getImageListener(imageView, R.drawable.defualt_image,
						android.R.drawable.ic_delete));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
