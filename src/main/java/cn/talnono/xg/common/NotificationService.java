package cn.talnono.xg.common;

import android.content.Context;

import cn.talnono.xg.po.XGNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationService {
	public static NotificationService getInstance(Context context) { return new NotificationService(); }
	public int getCount() { return 0; }
	public List<XGNotification> getScrollData(int page, int size, String id) { return new ArrayList<XGNotification>(); }
	public void deleteAll() { }
}
