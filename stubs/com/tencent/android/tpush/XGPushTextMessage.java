// Stand-in for the Tencent XG push SDK, not served here: a message the service delivered, as the
// base receiver hands it to the app.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final long msgId;
	private final String title;
	private final String content;

	XGPushTextMessage(long msgId, String title, String content) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
