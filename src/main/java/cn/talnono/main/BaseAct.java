/*
 * Shared base for the activities. It sets context in onCreate and offers short toasts, a
 * BaseDialog alert and one progress dialog. It also wraps VolleyHttpUtil.postForm: each post
 * carries an actionId. The success listener dismisses the progress dialog and passes the JSON and
 * that id to onResponseOk. The failure listener dismisses the dialog and toasts the message.
 * Subclasses call showDialog before posting and override onResponseOk, switching on actionId when
 * they send more than one request.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.BaseDialog.ButtonClickListener;

import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Base of the app's screens: toasts, dialogs and form posts whose JSON reply comes back through
 * onResponseOk.
 */
public class BaseAct extends FragmentActivity {

	/**
	 * Assigned in onCreate, so it is null until super.onCreate has run. Subclasses use it for
	 * adapters, intents and App.getAccount.
	 */
	public Context context;
	/**
	 * Holds only the latest progress dialog. Calling showDialog again replaces the reference, so
	 * dismissDialog reaches only the newest one.
	 */
	private ProgressDialog progressDialog;

	/** what 1000: shows obj as a toast (for other threads). */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				showToast(String.valueOf(msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showAlertDialog(String title, String message, String okText,
			ButtonClickListener okListener, String cancelText, ButtonClickListener cancelListener) {
		new BaseDialog(this, title, message, okText, okListener, cancelText, cancelListener).show();
	}

	public void showDialog(boolean cancelable) {
		// Indeterminate spinner with a fixed loading text. cancelable decides whether Back can
		// close it.
		progressDialog = ProgressDialog.show(this, null, "加载中......", true, cancelable);
	}

	public void dismissDialog() {
		// Both reply listeners call this even for posts made without a progress dialog, hence the
		// null check. isShowing skips a dialog that is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void post(String url, Map<String, String> params) {
		post(url, params, 0);
	}

	protected void post(String url, List<NameValuePair> params, int actionId) {
		post(url, toMap(params), actionId);
	}

	protected void post(String url, Map<String, String> params, final int actionId) {
		VolleyHttpUtil.postForm(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissDialog();
				onResponseOk(json, actionId);
			}
		}, new Listener<String>() {
			@Override
			public void onResponse(String message) {
				dismissDialog();
				showToast(message);
			}
		});
	}

	/** errcode 0 replies of post, tagged with the post's actionId. */
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
	}

	public static Map<String, String> toMap(List<NameValuePair> params) {
		Map<String, String> map = new HashMap<String, String>();
		for (NameValuePair pair : params) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}
}
