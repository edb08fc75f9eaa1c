/*
 * Screen for asking a teacher about a question. It shows App.curQuestion's text without images,
 * takes the user's question, and posts it with the account ids, the question id and
 * App.curCourse's id. A success reply toasts and closes the screen. Failures are toasted by
 * BaseAct and the screen stays open. Both curQuestion and curCourse must be set on App before this
 * screen opens.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.domain.Question;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 有问必答：就 App.curQuestion 向老师提问。
 */
public class AskAnswerAct extends BaseAct implements View.OnClickListener {
	private EditText txtContent;
	private Question question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_ask_answer);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title))
				.setTitle("有问必答");
		question = App.getInstance().curQuestion;
		((TextView) findViewById(R.id.lbl_ask_question)).setText(Html.fromHtml(question
				.getNoImgTitle()));
		txtContent = (EditText) findViewById(R.id.txt_ask_content);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = txtContent.getText().toString().trim();
		// The text is checked after trimming, so whitespace alone is rejected before any request
		// is sent.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入问题内容");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("qid", question.getqId());
		params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
		params.put("content", content);
		// The dialog cannot be cancelled, so the user cannot resubmit while the post is pending.
		// BaseAct dismisses it on either reply.
		showDialog(false);
		post("https://api.exam-service.example/App/askquestion.ashx", params);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		// Any success reply counts as success; its body is not read.
		showToast("提问成功，请在“我的提问”中查看回复");
		finish();
	}
}
