/*
 * Wraps an ImageView inflated from network_imageview into a layout. setUrl remembers the address
 * and asks the shared Volley loader in App to fetch it. Volley's image listener shows a built-in
 * rotate icon while loading and a delete icon if the fetch fails.
 */
package cn.talnono.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnono.question.ImageViewDialog;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends LinearLayout {

	private String url;
	private ImageView imageView;

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This constructor adds no click listener, so a tap opens nothing.
		imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.network_imageview, this).findViewById(R.id.networkImageView);
	}

	/**
	 * Both constructors inflate the layout and set imageView; with this one a tap opens
	 * ImageViewDialog for the current url.
	 */
	public NetworkImageView(final FragmentActivity activity) {
		super(activity);
		View v = LayoutInflater.from(activity).inflate(
				R.layout.network_imageview, this);
		imageView = (ImageView) v.findViewById(R.id.networkImageView);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageViewDialog.newInstance(url).show(activity.getSupportFragmentManager(), url);
				
			}
		});
	}

	public void setUrl(String url) {
		// Stored before the fetch, so a later tap opens the dialog for the newest url.
		this.url = url;
		App.mImageLoader.get(
				url,
				ImageLoader.getImageListener(imageView,
						android.R.drawable.ic_menu_rotate,
						android.R.drawable.ic_delete));

	}

}
