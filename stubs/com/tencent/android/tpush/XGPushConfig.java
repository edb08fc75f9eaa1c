package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {}
	public static String getToken(Context context) { return ""; }
}
