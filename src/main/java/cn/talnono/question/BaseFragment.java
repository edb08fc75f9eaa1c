/*
 * Gives the question screens' fragments one place for user feedback and networking. The context
 * captured in onAttach backs every toast and dialog, so these helpers are meant for use only while
 * the fragment is attached. post sends a form through VolleyHttpUtil, and both of its reply paths
 * close the loading dialog first. A success reply then goes to onResponseOk with the caller's
 * actionId, and an error reply shows the server's message.
 */
package cn.talnono.question;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.talnono.domain.Account;
import cn.talnono.main.BaseAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.BaseDialog.ButtonClickListener;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Base of the app's fragments: toasts, dialogs and form posts whose JSON reply comes back through
 * onResponseOk.
 */
public class BaseFragment extends Fragment {

	/**
	 * Null until onAttach; the String toast checks for that, while the other helpers use it
	 * directly.
	 */
	protected Context context;
	/**
	 * Holds only the most recent dialog from showDialog, and dismissDialog closes only that one.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public void showToast(String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}

	/** The message in a dialog whose one button calls listener. */
	public void showToast(String text, ButtonClickListener listener) {
		new BaseDialog(context, context.getString(R.string.app_alert), text,
				context.getString(R.string.app_confirm), listener, null, null).show();
	}

	public void showDialog(boolean cancelable) {
		// Indeterminate true shows a spinner with no progress value; cancelable decides whether
		// back can close it.
		progressDialog = ProgressDialog.show(context, null, "加载中......", true, cancelable);
	}

	public void dismissDialog() {
		// Does nothing if showDialog was never called or the dialog is already closed, so the
		// reply paths can call it unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void post(String url, List<NameValuePair> params, int actionId) {
		// Converts the pair list with BaseAct.toMap and reuses the map version, so both overloads
		// send and reply the same way.
		post(url, BaseAct.toMap(params), actionId);
	}

	protected void post(String url, Map<String, String> params, final int actionId) {
		VolleyHttpUtil.postForm(url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissDialog();
				// Any exception a subclass throws while reading the reply, such as a missing key,
				// is caught here and becomes the unknown_json toast instead of a crash.
				try {
					onResponseOk(json, actionId);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.unknown_json);
				}
			}
		}, new Listener<String>() {
			@Override
			public void onResponse(String message) {
				// The error path receives a plain message string and shows it unchanged.
				dismissDialog();
				showToast(message);
			}
		});
	}

	/** errcode 0 replies of post, tagged with the post's actionId. */
	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
	}

	/** Renews an expired session id and keeps the new one in the stored account. */
	protected void refreshSessionId(String sessionid) {
		// The account is read once, and the success listener updates this same object before
		// saving it.
		final Account account = App.getAccount(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", account.getUid());
		params.put("sessionid", sessionid);
		VolleyHttpUtil.postForm("https://api2.learning-app.example/Api/refreshsession.ashx", params,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// Only the session id changes; uid and the other fields are saved back as
						// they were.
						account.setSessionid(json.optString("sessionid"));
						App.saveAccount(context, account);
					}
				}, new Listener<String>() {
					@Override
					public void onResponse(String message) {
						showToast(message);
					}
				});
	}
}
