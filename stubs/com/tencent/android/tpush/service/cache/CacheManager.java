package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
	public static Object getRegisterInfo(Context context) { return null; }
}
