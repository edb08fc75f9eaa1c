/*
 * Edits the note of one question passed in as a serialized extra. Submit posts the text together
 * with the account, the question and the current course. The screen finishes with RESULT_OK only
 * when the server accepts the save, so a caller sees the new note only after it succeeded.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talnono.domain.Question;
import cn.talnono.main.BaseAct;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑试题笔记：extra "question" 为试题，保存到服务器后以 "content" 返回笔记内容。
 */
public class NoteEditAct extends BaseAct implements View.OnClickListener {

	private static final int SAVE_NOTE = 1;
	private Question question;
	private EditText txtNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_edit);
		question = (Question) getIntent().getSerializableExtra("question");
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		txtNote = (EditText) findViewById(R.id.txt_note);
		// Starts from the note already loaded for the question, so the user edits it rather than
		// retyping it.
		txtNote.setText(question.getNoteContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			finish();
			break;
		case R.id.btn_submit:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", App.getAccount(context).getUid());
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("qid", question.getqId());
			params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
			params.put("content", txtNote.getText().toString());
			// Not cancelable, so back cannot close the spinner while the save is running.
			showDialog(false);
			post("https://api.exam-service.example/App/savenote.ashx", params, SAVE_NOTE);
			break;
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		Intent data = new Intent();
		// The caller gets the text under the content key; a failed save never reaches this point,
		// so nothing is returned then.
		data.putExtra("content", txtNote.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
