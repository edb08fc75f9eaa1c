package cn.talnono.xg.po;

public class XGNotification {
	public long getMsg_id() { return 0; }
	public String getTitle() { return null; }
	public String getContent() { return null; }
	public String getActivity() { return null; }
	public int getNotificationActionType() { return 0; }
	public String getUpdate_time() { return null; }
}
