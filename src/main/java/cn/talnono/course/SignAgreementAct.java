/*
 * Collects the details needed to sign an agreement for an order and submits them. The order data
 * arrives as a JSON string in the "jsonObject" extra: it prefills the form and supplies the
 * agreement link and the orderguid. The address is edited in a separate text screen that returns
 * its result here. Submitting needs the checkbox ticked, then checks the fields in order, posts
 * them with the stored account's sessionid and uid, and on success calls App.closeAllExcept with
 * MainAct.
 */
package cn.talnono.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.account.ViewAgreementAct;
import cn.talnono.main.BaseAct;
import cn.talnono.main.MainAct;
import cn.talnono.main.TextEditAct;
import cn.talnono.util.StringUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SignAgreementAct extends BaseAct implements View.OnClickListener {

	private EditText txtName;
	private EditText txtTel;
	private EditText txtZip;
	private EditText txtIdcard;
	private TextView lblAddress;
	private View lytAddress;
	private TextView lblAgreement;
	private CheckBox checkAgreement;
	private Button btnSubmit;

	/**
	 * getData parses this before initView runs, and initView reads every prefilled field from it.
	 */
	private JSONObject jsonObject;

	private static final int REQUEST_EDIT_ADDRESS = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		getData(getIntent());
		initView();
	}

	private void getData(Intent intent) {
		try {
			jsonObject = new JSONObject(intent.getStringExtra("jsonObject"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_sign_agreement);
		txtName = (EditText) findViewById(R.id.txt_name);
		txtTel = (EditText) findViewById(R.id.txt_mobile);
		txtZip = (EditText) findViewById(R.id.txt_zip);
		lblAddress = (TextView) findViewById(R.id.lbl_address);
		lblAddress.setText(jsonObject.optString("address"));
		lytAddress = findViewById(R.id.lyt_address);
		txtIdcard = (EditText) findViewById(R.id.txt_idcard);
		checkAgreement = (CheckBox) findViewById(R.id.checkBox_agreement);
		lblAgreement = (TextView) findViewById(R.id.lbl_agreement);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		txtName.setText(jsonObject.optString("linkman"));
		txtTel.setText(jsonObject.optString("mobile"));
		txtZip.setText(jsonObject.optString("zip"));
		lytAddress.setOnClickListener(this);
		// An ID number already on file is made read-only by removing focus, so it is submitted
		// unchanged.
		if (!TextUtils.isEmpty(jsonObject.optString("idcard"))) {
			txtIdcard.setText(jsonObject.optString("idcard"));
			txtIdcard.setFocusable(false);
			txtIdcard.setFocusableInTouchMode(false);
		}
		lblAgreement.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_address:
			Intent intent = new Intent(context, TextEditAct.class);
			intent.putExtra("title", "编辑地址");
			intent.putExtra("content", lblAddress.getText().toString());
			startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
			break;
		case R.id.lbl_agreement:
			// The "xieyi" field holds the agreement link; when it is empty, the tap does nothing.
			String url = jsonObject.optString("xieyi");
			if (!TextUtils.isEmpty(url)) {
				Intent viewAgreementIntent = new Intent(context, ViewAgreementAct.class);
				viewAgreementIntent.putExtra("url", url);
				startActivity(viewAgreementIntent);
			}
			break;
		case R.id.btn_submit:
			if (checkAgreement.isChecked()) {
				signxieyi();
			} else {
				showToast("请同意保过协议");
			}
			break;
		default:
			break;
		}
	}

	private void signxieyi() {
		String linkman = txtName.getText().toString();
		String idcard = txtIdcard.getText().toString();
		String mobile = txtTel.getText().toString();
		String address = lblAddress.getText().toString();
		String zip = txtZip.getText().toString();
		// Only the first failing check shows a toast, in this order: name, mobile present, mobile
		// format, zip, address, ID number. For example, an empty zip with a valid mobile stops at
		// the zip prompt.
		if (TextUtils.isEmpty(linkman)) {
			showToast("请输入姓名");
		} else if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号");
		} else if (!StringUtil.isMobileNumber(mobile)) {
			showToast("手机号不符合规则");
		} else if (TextUtils.isEmpty(zip)) {
			showToast("请输入邮编");
		} else if (TextUtils.isEmpty(address)) {
			showToast("请输入地址");
		} else if (TextUtils.isEmpty(idcard)) {
			showToast("请输入身份证号");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// The sessionid and uid come from the account stored in App and are sent together with
			// the form fields and the order's orderguid.
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			params.put("orderguid", jsonObject.optString("orderguid"));
			params.put("linkman", linkman);
			params.put("idcard", idcard);
			params.put("mobile", mobile);
			params.put("address", address);
			params.put("zip", zip);
			post("https://api2.exam-service.example/Api/signxieyi.ashx", params);
		}
	}
	
	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		showToast("协议签署成功");
		App.closeAllExcept(MainAct.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty returned address is ignored, so the label keeps its previous text.
		if (requestCode == REQUEST_EDIT_ADDRESS && Activity.RESULT_OK == resultCode && data != null) {
			String content = data.getStringExtra("content");
			if (!TextUtils.isEmpty(content)) {
				lblAddress.setText(content);
			}
		}
	}

}
