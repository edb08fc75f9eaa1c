// Stand-in for the Tencent XG push SDK, not served here: the answer to an operation such as
// XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
