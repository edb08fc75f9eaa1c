// Stand-in for the Tencent XG push SDK, not served here: the receiver base class the app's own push
// receiver extends. The service delivers a message as an ordinary broadcast with ACTION_MESSAGE and
// the EXTRA_ fields; this class turns it into onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only onTextMessage is abstract here; the SDK's class also declares abstract callbacks for
 * registration, tags and notifications.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_MSG_ID = "msgId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getLongExtra(EXTRA_MSG_ID, 0),
					intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT)));
		}
	}

	/** A delivered message. */
	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
