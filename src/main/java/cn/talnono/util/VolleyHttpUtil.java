/*
 * Sends form POSTs through App.mQueue and, in postForm, turns the JSON reply into one of two
 * callbacks. post builds a StringRequest whose form body is the given map. postForm wraps post,
 * parses the body and checks errcode to choose between ok and failed. Volley calls both listeners
 * on the main thread.
 */
package cn.talnono.util;

import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs on App's Volley queue (which points every request at the configured server).
 */
public class VolleyHttpUtil {

	public static void post(String url, final Map<String, String> params,
			Listener<String> listener, ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A null map sends an empty form body.
				return params == null ? new HashMap<String, String>() : params;
			}
		};
		// The queue's HurlStack passes every URL through App.rewrite before it is sent.
		App.mQueue.add(request);
	}

	/**
	 * Posts the form and reads the JSON reply: errcode 0 goes to ok; otherwise failed gets the
	 * errmsg, or the network / malformed-reply message.
	 */
	public static void postForm(String url, Map<String, String> params,
			final Listener<JSONObject> ok, final Listener<String> failed) {
		post(url, params, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					// A body that is not JSON reports the unknown_json string to failed.
					failed.onResponse(App.getInstance().getString(R.string.unknown_json));
					return;
				}
				// optInt gives 0 when errcode is missing, so such a reply also counts as success.
				if (json.optInt("errcode") == 0) {
					ok.onResponse(json);
				} else {
					failed.onResponse(json.optString("errmsg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Connection failures and non-2xx statuses both report the network_error string.
				failed.onResponse(App.getInstance().getString(R.string.network_error));
			}
		});
	}
}
