/*
 * Runs a password recovery flow in three steps: the entered account is posted to a lookup service,
 * the user picks email or SMS delivery, and for SMS a received code is posted to finish. Each
 * request goes through the inherited post call with an action id, and onResponseOk branches on
 * that id, storing infoid, mobile and email for the later requests. View changes go through the
 * handler, which also receives the countdown ticks a Timer thread sends while the resend label is
 * disabled. The requests must run in order, since sendinfo and sendcode reuse the infoid from the
 * lookup.
 */
package cn.talnono.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono.util.InputMethodUtils;
import cn.talnono.util.StringUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RetrievePasswordAct extends BaseAct implements View.OnClickListener {

	/**
	 * These are values for msg.what on the handler, while the ACTION_ constants tag network
	 * requests so that onResponseOk can tell the replies apart.
	 */
	private static final int FIND_USER_SUCCESS = 0;
	private static final int SEND_INFO_SUCCESS = 1;
	private static final int ACTION_FINDUSER = 4;
	private static final int ACTION_SENDINFO = 5;
	private static final int ACTION_SENDCODE = 6;
	private static final int OPEN_TIMER = 2;
	private static final int CLOSE_TIMER = 3;
	private static final int TOAST = 1000;

	private EditText txtAccount;
	private String infoid;
	private String mobile;
	private String email;
	/**
	 * Holds "email" or "mobile". It is sent by sendinfo and decides how the sendinfo reply is
	 * handled.
	 */
	private String type;
	private View btnByMsg;
	private TextView lblLimitTime;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * The timer task lowers this by one each second, and a click on the resend label sets it back
	 * to 60.
	 */
	private int count = 60;// 限制时间 ，单位s

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_TIMER:
				lblLimitTime.setEnabled(false);
				findViewById(R.id.getagain_btn)
						.setBackgroundColor(Color.parseColor("#A7A8AA"));
				// The label shows the remaining seconds in parentheses, for example "(59)" when
				// arg1 is 59.
				lblLimitTime.setText(String.format(
						RetrievePasswordAct.this.getString(R.string.limit_time), "("
								+ msg.arg1 + ")"));
				break;
			case CLOSE_TIMER:
				lblLimitTime.setEnabled(true);
				findViewById(R.id.getagain_btn)
						.setBackgroundColor(Color.parseColor("#0081ee"));
				// Formatting with an empty string drops the count from the label, and closeTimer
				// stops further ticks, so count stays at 0 until the next resend click.
				lblLimitTime.setText(String.format(
						RetrievePasswordAct.this.getString(R.string.limit_time), ""));
				closeTimer();
				break;
			case FIND_USER_SUCCESS:
				initSendInfoView(String.valueOf(msg.obj));
				break;
			case SEND_INFO_SUCCESS:
				initSendCodeView();
				break;
			case TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_retrieve_password);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	private void initSendInfoView(String account) {
		// optString gives an empty string for a missing key, so an account with neither email nor
		// mobile only gets a toast here.
		if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
			showToast("你注册时没有提供邮箱或手机号，无法找回密码");
		} else {
			findViewById(R.id.lyt_send_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.retrieve_password_tip))
					.setText(String.format(getString(R.string.retrieve_password_select_type),
							account));
			if (!TextUtils.isEmpty(email)) {
				findViewById(R.id.retrieve_password_email).setVisibility(
						View.VISIBLE);
				findViewById(R.id.retrieve_password_email).setOnClickListener(
						this);
			}
			if (!TextUtils.isEmpty(mobile)) {
				// The button is kept in a field so that the resend label can repeat the SMS
				// request by clicking it.
				btnByMsg = findViewById(R.id.retrieve_password_msg);
				btnByMsg.setVisibility(View.VISIBLE);
				findViewById(R.id.retrieve_password_msg).setOnClickListener(
						this);
			}
		}
	}

	private void initSendCodeView() {
		findViewById(R.id.txt_right).setVisibility(View.VISIBLE);
		findViewById(R.id.lyt_input_auth_code).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.auth_code_notice)).setText(String.format(
				getString(R.string.auth_code_notice), mobile));
		lblLimitTime = (TextView) findViewById(R.id.limit_time);
		lblLimitTime.setOnClickListener(this);
		findViewById(R.id.txt_right).setOnClickListener(this);
		// Starts the 60-second countdown; startTimer only builds a timer when none is running, so
		// calling it again does not stack ticks.
		startTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		case R.id.btn_next:// 下一步
			InputMethodUtils.hide(context);
			// The field is stored because the lookup reply reads the account text from it again to
			// fill the selection prompt.
			txtAccount = (EditText) findViewById(R.id.txt_account);
			String account = txtAccount.getText().toString().trim();

			if (TextUtils.isEmpty(account)) {
				showToast("请输入示例网账号");
			} else {
				finduser(account);
			}
			break;
		case R.id.retrieve_password_email:
			type = "email";
			sendinfo();
			break;
		case R.id.retrieve_password_msg:
			type = "mobile";
			sendinfo();
			break;
		case R.id.limit_time:// 获取
			// Resetting count before performClick makes the next countdown start from 60. The
			// click runs sendinfo again with type "mobile", and its reply reopens the code view
			// and restarts the timer.
			count = 60; // 60S后才可重新获取
			btnByMsg.performClick();
			break;
		case R.id.txt_right:
			InputMethodUtils.hide(context);
			EditText txtAuthCode = (EditText) findViewById(R.id.txt_auth_code);
			String authCode = txtAuthCode.getText().toString().trim();
			if (TextUtils.isEmpty(authCode)) {
				showToast("请输入短信验证码");
			} else if (!StringUtil.isMsgAuthCode(authCode)) {
				showToast("验证码位数不正确");
			} else {
				sendcode(authCode);
			}
			break;
		default:
			break;
		}
	}

	private void finduser(String account) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", account));
		post("https://api2.exam-service.example/Api/finduser.ashx", params, ACTION_FINDUSER);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case ACTION_FINDUSER:
			// These values are reused by sendinfo, by the email tip and by the code notice;
			// missing keys become empty strings.
			infoid = jsonObject.optString("infoid");
			mobile = jsonObject.optString("mobile");
			email = jsonObject.optString("email");
			handler.obtainMessage(FIND_USER_SUCCESS, txtAccount.getText().toString().trim()).sendToTarget();
			break;
		case ACTION_SENDINFO:
			// Email delivery ends the flow here with a success page and finish(), while SMS
			// delivery opens the code entry view instead.
			if ("email".equals(type)) {
				Intent intent = new Intent(context, SuccessTipAct.class);
				intent.putExtra("title", getTitle());
				intent.putExtra(
						"tip",
						String.format(getString(
								R.string.retrieve_password_email_success_tip),
								email));
				startActivity(intent);
				finish();
			} else if ("mobile".equals(type)) {
				handler.obtainMessage(SEND_INFO_SUCCESS).sendToTarget();
			}
			break;
		case ACTION_SENDCODE:
			// The reply to an accepted code carries the new password, which the success page shows
			// to the user.
			String newpassword = jsonObject.optString("newpassword");
			Intent intent = new Intent(context, SuccessTipAct.class);
			intent.putExtra("title", getTitle());
			intent.putExtra(
					"tip",
					String.format(
							getString(R.string.retrieve_password_mobile_success_tip),
							newpassword));
			startActivity(intent);
			finish();
			break;
		}
	}

	private void sendinfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoid));
		params.add(new BasicNameValuePair("type", type));
		post("https://api2.exam-service.example/Api/sendinfo.ashx", params, ACTION_SENDINFO);
	}

	private void sendcode(String authCode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoid));
		params.add(new BasicNameValuePair("code", authCode));
		post("https://api2.exam-service.example/Api/sendcode.ashx", params, ACTION_SENDCODE);
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					// With count at 60, the ticks send 59 down to 0 over 60 seconds, and the 61st
					// tick sends CLOSE_TIMER.
					if (count > 0) {
						count--;
						msg.what = OPEN_TIMER;
						msg.arg1 = count;
					} else {
						msg.what = CLOSE_TIMER;
					}
					handler.sendMessage(msg);
				}
			};

			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 1000, 1000);
		}
	}

	/**
	 * Both objects are cancelled and set to null, so this can run again from CLOSE_TIMER, finish
	 * and onDestroy without error, and startTimer can then build a new timer.
	 */
	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		closeTimer();
	}

	@Override
	protected void onDestroy() {
		closeTimer();
		super.onDestroy();
	}
}
