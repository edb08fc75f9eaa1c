/*
 * Handles XG push text messages. Each message is saved as an XGNotification with the current time
 * and MsgInfoActivity's class name, then a broadcast tells any open message list to reload.
 */
package cn.talnono.xg;

import android.content.Context;
import android.content.Intent;

import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 收到推送消息：存入数据库，再通知打开着的消息列表刷新
 */
public class MessageReceiver extends XGPushBaseReceiver {

	public static final String UPDATE_LISTVIEW_ACTION = "com.qq.xgdemo.activity.UPDATE_LISTVIEW";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Local time in this pattern sorts as text in time order, which the order by in
		// getScrollData relies on.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		NotificationService.getInstance(context).save(new XGNotification(message.getMsgId(),
				message.getTitle(), message.getContent(), MsgInfoActivity.class.getName(), 0, time));
		// Sent after save returns, so a receiver that reads the table sees the new row.
		context.sendBroadcast(new Intent(UPDATE_LISTVIEW_ACTION));
	}
}
