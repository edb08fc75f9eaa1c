// Stand-in for the Tencent XG push SDK, not served here: its cache of the registration.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager {

	/** The kept registration: here just its token ("" before any). */
	public static String getRegisterInfo(Context context) {
		return XGPushConfig.getToken(context);
	}
}
