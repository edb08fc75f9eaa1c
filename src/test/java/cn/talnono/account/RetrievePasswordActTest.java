/*
 * Drives RetrievePasswordAct through the ApiServer: account lookup, the choice of SMS or email,
 * the resend countdown and the code checks. The helpers chain the steps: account types a name and
 * taps next, bySms follows that through to the code input, code reads the code the server stored,
 * and tipShows checks the success screen.
 */
package cn.talnono.account;

import static org.junit.Assert.*;

import android.widget.TextView;

import cn.talnono_financial_planners.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RetrievePasswordActTest extends UiTestBase {

	private RetrievePasswordAct act;

	@Before
	public void open() {
		act = Robolectric.setupActivity(RetrievePasswordAct.class);
	}

	private void account(String name) {
		type(act, R.id.txt_account, name);
		click(act, R.id.btn_next);
	}

	private void bySms() {
		account("demo");
		// The option views appear only after the server replies, hence the wait.
		waitFor(() -> shown(act, R.id.retrieve_password_msg));
		click(act, R.id.retrieve_password_msg);
		waitFor(() -> shown(act, R.id.lyt_input_auth_code));
	}

	private String code() throws Exception {
		// The server keeps codes by uid in server.data; the "demo" account is uid 1001.
		return server.data.getJSONObject("codes").getString("1001");
	}

	private void tipShows(String tip) {
		SuccessTipAct s = next(act, SuccessTipAct.class);
		assertEquals(tip, text(s, R.id.text_desc));
		// The success screen copies act's title.
		assertEquals(act.getTitle().toString(), text(s, R.id.title_bar_name));
		assertTrue(act.isFinishing());
	}

	@Test
	public void smsCodeWithResendGivesNewPassword() throws Exception {
		bySms();
		assertTrue(shown(act, R.id.retrieve_password_email));
		assertEquals("请选择账号demo找回密码的方式", text(act, R.id.retrieve_password_tip));
		assertEquals("验证码已发送至手机13800138000，请查收", text(act, R.id.auth_code_notice));
		TextView resend = act.findViewById(R.id.limit_time);
		// While the resend view is disabled, its label shows the seconds left.
		waitFor(() -> resend.getText().toString().equals("重新获取(59)"));
		assertFalse(resend.isEnabled());
		// the real Timer ticks each second: skip 58 of them
		Field count = RetrievePasswordAct.class.getDeclaredField("count");
		count.setAccessible(true);
		count.set(act, 1);
		waitFor(() -> resend.isEnabled());
		assertEquals("重新获取", resend.getText().toString());
		click(act, R.id.limit_time);
		// A log size of 2 means two sends, the first code and the resend, and the label back at 59
		// shows the countdown restarted.
		waitFor(() -> server.log.size() == 2 && resend.getText().toString().equals("重新获取(59)"));
		type(act, R.id.txt_auth_code, code());
		click(act, R.id.txt_right);
		waitFor(() -> act.isFinishing());
		// The tip shows the password the server stored for uid 1001 after the reset.
		tipShows("密码重置成功，您的新密码是：" + server.data.getJSONObject("users").getJSONObject("1001").getString("password"));
	}

	@Test
	public void accountChecksAndEmailWay() {
		account("");
		// No waitFor here: an empty account is rejected locally, before any request.
		assertEquals("请输入示例网账号", toast());
		account("nobody");
		waitFor(() -> "用户不存在".equals(toast()));
		account("nocontact");
		waitFor(() -> "你注册时没有提供邮箱或手机号，无法找回密码".equals(toast()));
		// An account with no contact details never shows the options layout.
		assertFalse(shown(act, R.id.lyt_send_info));
		account("mailonly");
		waitFor(() -> shown(act, R.id.retrieve_password_email));
		assertFalse(shown(act, R.id.retrieve_password_msg));
		click(act, R.id.retrieve_password_email);
		waitFor(() -> act.isFinishing());
		tipShows("新密码已发送至邮箱mailonly@example.com，请登录邮箱查收");
		String password = server.data.optJSONObject("users").optJSONObject("1003").optString("password");
		// The server only logs the mail; the log holds exactly this one entry, with the new
		// password stored for uid 1003.
		assertEquals("[mail new password " + password + " to mailonly@example.com]", server.log.toString());
	}

	@Test
	public void codeChecks() throws Exception {
		bySms();
		click(act, R.id.txt_right);
		// Empty and five-digit codes are caught locally, so these toasts are checked at once.
		assertEquals("请输入短信验证码", toast());
		type(act, R.id.txt_auth_code, "12345");
		click(act, R.id.txt_right);
		assertEquals("验证码位数不正确", toast());
		// Picks a six-digit code that differs from the real one, so the server rejects it.
		type(act, R.id.txt_auth_code, code().equals("000000") ? "111111" : "000000");
		click(act, R.id.txt_right);
		waitFor(() -> "验证码错误".equals(toast()));
		click(act, R.id.title_bar_menu_btn);
		assertTrue(act.isFinishing());
	}
}
