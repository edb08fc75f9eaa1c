// Stand-in for the Tencent XG push SDK, not served here: its settings, and the device token that
// XGPushManager.registerPush made and kept.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static final String PREFS = "tpush_standin";
	static final String KEY_TOKEN = "token";

	/** Debug logging is a setting of the real service; the stand-in has nothing to log. */
	public static void enableDebug(Context context, boolean debug) {
	}

	/** The token of the last registration, "" before any. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
	}
}
