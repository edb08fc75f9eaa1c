// Stand-in for the Tencent XG push SDK, not served here: registration of the device with the push
// service.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	/**
	 * Makes a device token on the first call and keeps it (XGPushConfig.getToken returns it); the
	 * answer comes later on the main thread through callback.onSuccess(token, 0), as a service's
	 * answer would.
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token.length() == 0) {
			// The token is a local random UUID without dashes, not one issued by the push service.
			token = UUID.randomUUID().toString().replace("-", "");
			context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
					.putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		final String answer = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(answer, 0);
			}
		});
	}
}
