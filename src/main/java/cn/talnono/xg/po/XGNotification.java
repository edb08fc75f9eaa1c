/*
 * Immutable value for one push message, filled once by the constructor and read through getters
 * when NotificationService writes it to the database.
 */
package cn.talnono.xg.po;

/**
 * 一条推送消息（NotificationService 存于数据库）
 */
public class XGNotification {

	private long msg_id;
	private String title;
	private String content;
	/**
	 * Holds a class name as text; MessageReceiver stores MsgInfoActivity's name here.
	 */
	private String activity;
	/**
	 * MessageReceiver always passes 0.
	 */
	private int notificationActionType;
	/** yyyy-MM-dd HH:mm:ss */
	private String update_time;

	public XGNotification(long msg_id, String title, String content, String activity,
			int notificationActionType, String update_time) {
		this.msg_id = msg_id;
		this.title = title;
		this.content = content;
		this.activity = activity;
		this.notificationActionType = notificationActionType;
		this.update_time = update_time;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getActivity() {
		return activity;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
