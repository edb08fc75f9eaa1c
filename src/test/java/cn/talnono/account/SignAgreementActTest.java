/*
 * Tests SignAgreementAct with orders held by the ApiServer: loading a prefilled order, editing the
 * address through TextEditAct, opening the agreement, and the checks made on submit. order reads
 * an order's JSON from server data, and open starts the screen with that JSON as the "jsonObject"
 * extra, the way an order screen would.
 */
package cn.talnono.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.talnono.course.SignAgreementAct;
import cn.talnono.main.MainAct;
import cn.talnono.main.TextEditAct;
import cn.talnono_financial_planners.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignAgreementActTest extends UiTestBase {

	private JSONObject order(String guid) throws Exception {
		return server.data.getJSONObject("orders").getJSONObject(guid);
	}

	/** As an order screen starts it. */
	private SignAgreementAct open(String json) {
		return Robolectric.buildActivity(SignAgreementAct.class,
				new Intent().putExtra("jsonObject", json.replace("{base}", server.baseUrl()))).setup().get();
	}

	private void submit(Activity a, String toast) {
		click(a, R.id.btn_submit);
		// Asserts straight away, so it only suits checks made locally without a request.
		assertEquals(toast, toast());
	}

	@Test
	public void signsPrefilledOrderWithEditedAddress() throws Exception {
		// MainAct is opened first so the test can check that it stays open after signing while the
		// agreement viewer is finished.
		MainAct main = Robolectric.setupActivity(MainAct.class);
		SignAgreementAct act = open(order("ORD-1001-1").toString());
		assertEquals("张三", text(act, R.id.txt_name));
		assertEquals("13800138000", text(act, R.id.txt_mobile));
		assertEquals("100000", text(act, R.id.txt_zip));
		assertEquals("北京市朝阳区", text(act, R.id.lbl_address));
		// An order without an idcard leaves the field editable.
		assertTrue(act.findViewById(R.id.txt_idcard).isFocusable());
		click(act, R.id.lyt_address);
		// The intent is peeked, not taken, so next can still pick up TextEditAct and the same
		// intent can later go to receiveResult.
		Intent edit = shadowOf(act).peekNextStartedActivityForResult().intent;
		TextEditAct ed = next(act, TextEditAct.class);
		assertEquals("编辑地址", text(ed, R.id.title_bar_name));
		assertEquals("北京市朝阳区", text(ed, R.id.txt_content));
		type(ed, R.id.txt_content, "上海市浦东新区");
		click(ed, R.id.btn_save);
		assertTrue(ed.isFinishing());
		// The editor's result code and intent are handed back to act by hand.
		shadowOf(act).receiveResult(edit, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
		assertEquals("上海市浦东新区", text(act, R.id.lbl_address));
		click(act, R.id.lbl_agreement);
		ViewAgreementAct view = next(act, ViewAgreementAct.class);
		assertEquals(server.baseUrl() + "/agreement.html",
				shadowOf((WebView) view.findViewById(R.id.webview_agreement)).getLastLoadedUrl());
		type(act, R.id.txt_idcard, "110101199001011234");
		click(act, R.id.checkBox_agreement);
		click(act, R.id.btn_submit);
		// The screen finishes only after the server's reply to the submit.
		waitFor(() -> act.isFinishing());
		assertEquals("协议签署成功", toast());
		assertTrue(view.isFinishing());
		assertFalse(main.isFinishing());
		// Read again from server data to see what the sign request stored.
		JSONObject signed = order("ORD-1001-1");
		assertEquals("1", signed.getString("signed"));
		assertEquals("上海市浦东新区", signed.getString("address"));
		assertEquals("110101199001011234", signed.getString("idcard"));
	}

	@Test
	public void fieldChecksInOrderAndStandInError() throws Exception {
		SignAgreementAct act = open("{\"orderguid\":\"ORD-1001-1\"}");
		// The checks run in a fixed order (agreement box, name, mobile, zip, address, idcard), and
		// each step fills one field to reach the next message.
		submit(act, "请同意保过协议");
		click(act, R.id.checkBox_agreement);
		submit(act, "请输入姓名");
		type(act, R.id.txt_name, "李四");
		submit(act, "请输入手机号");
		type(act, R.id.txt_mobile, "1380013800");
		// Ten digits fail the mobile rule.
		submit(act, "手机号不符合规则");
		type(act, R.id.txt_mobile, "13900000000");
		submit(act, "请输入邮编");
		type(act, R.id.txt_zip, "200000");
		click(act, R.id.lyt_address);
		Intent edit = shadowOf(act).getNextStartedActivity();
		// An empty address returned from the editor still counts as missing.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", ""));
		submit(act, "请输入地址");
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "上海"));
		submit(act, "请输入身份证号");

		// ORD-1001-2 comes with an idcard, which locks the field, and the server already holds it
		// as signed.
		act = open(order("ORD-1001-2").toString());
		assertEquals("110101199001011234", text(act, R.id.txt_idcard));
		assertFalse(act.findViewById(R.id.txt_idcard).isFocusable());
		click(act, R.id.lbl_agreement);
		// For this order, tapping the agreement link starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		click(act, R.id.checkBox_agreement);
		click(act, R.id.btn_submit);
		// The rejection comes from the server, so the test waits for it, and the screen stays
		// open.
		waitFor(() -> "协议已签署".equals(toast()));
		assertFalse(act.isFinishing());
	}
}
