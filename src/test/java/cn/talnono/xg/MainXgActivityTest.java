/*
 * Tests the push-message list MainXg_Activity and the WeChat entry screen. A test delivers a
 * message as an ACTION_MESSAGE broadcast, opens the row, and checks that the row's unread mark
 * goes away and stays away after the screen is opened again. Messages live in NotificationService,
 * so they outlast each activity instance. Position 0 of the list is a header and the last position
 * a footer, so the first message is at position 1.
 */
package cn.talnono.xg;

import static cn.talnono.account.UiTestBase.*;
import static com.tencent.android.tpush.XGPushBaseReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.talnono.AppTestBase;
import cn.talnono.wxapi.WXEntryActivity;
import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;
import cn.talnono_financial_planners.R;

import com.tencent.android.tpush.XGPushConfig;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainXgActivityTest extends AppTestBase {

	private MainXg_Activity open() {
		MainXg_Activity act = Robolectric.setupActivity(MainXg_Activity.class);
		// Idles the main looper so that work posted while the list loads is done before any check.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** The list's first message row, and whether its unread mark shows. */
	private static View row(MainXg_Activity act) {
		ListView list = act.findViewById(R.id.push_list);
		// Position 1 because 0 is the header.
		return list.getAdapter().getView(1, null, list);
	}

	private static boolean unread(MainXg_Activity act) {
		return row(act).findViewById(R.id.icon_message_unread).getVisibility() == View.VISIBLE;
	}

	@Test
	public void deliveredMessageIsListedOpenedReadAndCleared() {
		MainXg_Activity act = open();
		String token = XGPushConfig.getToken(act);
		// registerPush keeps a UUID without dashes, 32 hex characters.
		assertEquals(32, token.length());
		assertTrue(texts(act).containsAll(Arrays.asList("暂无推送消息", "本机推送 Token：", token)));
		// setPackage addresses the broadcast to this app's receivers only.
		act.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(act.getPackageName())
				.putExtra(EXTRA_MSG_ID, 7L).putExtra(EXTRA_TITLE, "开课通知").putExtra(EXTRA_CONTENT, "新课已上线"));
		shadowOf(Looper.getMainLooper()).idle();
		// The row shows the title and the receive date as yyyy年MM月dd日.
		assertEquals(Arrays.asList("开课通知", new SimpleDateFormat("yyyy年MM月dd日").format(new Date())),
				texts(act).subList(1, 3));
		assertTrue(unread(act));
		ListView list = act.findViewById(R.id.push_list);
		// Opening the row marks it read and starts MsgInfoActivity.
		list.performItemClick(row(act), 1, 1);
		MsgInfoActivity info = next(act, MsgInfoActivity.class);
		assertEquals("开课通知", text(info, R.id.msg_info_title));
		assertEquals("新课已上线", text(info, R.id.msg_info_content));
		assertTrue(text(info, R.id.msg_info_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(unread(act));
		click(act, R.id.sysInfo_back);
		// A fresh activity reads from storage, so the read state must have been saved.
		act = open();
		assertFalse(unread(act));
		click(act, R.id.btn_xgclear);
		list = act.findViewById(R.id.push_list);
		// After clearing, only the header and the footer remain.
		assertEquals(2, list.getAdapter().getCount()); // header and footer
		assertEquals(0, NotificationService.getInstance(act).getCount());
	}

	@Test
	public void loadMoreFooterOfAFullPageOpensNoMessage() {
		NotificationService service = NotificationService.getInstance(RuntimeEnvironment.getApplication());
		// 201 messages, one more than a page of 200, so the footer offers to load more.
		for (long i = 1; i <= 201; i++) {
			service.save(new XGNotification(i, "通知" + i, "内容", MsgInfoActivity.class.getName(), 0, "2026-12-16 08:00:00"));
		}
		MainXg_Activity act = open();
		ListView list = act.findViewById(R.id.push_list);
		assertEquals(202, list.getAdapter().getCount()); // header, a page of 200 rows, the load-more footer
		// Position 201 is the footer; clicking it must start no activity.
		list.performItemClick(list.getAdapter().getView(201, null, list), 201, 201);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void wxEntryStartsAndFinishes() {
		// The activity has nothing to handle and finishes in onCreate.
		assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
	}
}
