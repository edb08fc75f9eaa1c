/*
 * Shows the content of a knowledge point whose code arrives in the intent extra "zhishidian".
 * initView shows a progress dialog and calls getKnowcontent, which posts the session ID, user ID
 * and that code to the server. The returned content is parsed as HTML into the content TextView.
 * An error code shows the server's message, empty content and unparsable JSON each show a toast,
 * and a network failure shows the network error string. With an empty extra no request is sent and
 * no dialog appears.
 */
package cn.talnono.question;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class KnowledgePointAct extends BaseAct implements View.OnClickListener {

	private static final int KNOWCONTENT = 0;
	private String content;
	private ProgressDialog progressDialog;
	private Drawable  drawable = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_knowledge_point);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_bar_name)).setText("知识库");
		content = getIntent().getStringExtra("zhishidian");
		System.out.println("=========---------------------->>>>content:  "+content);
		// The dialog is only created when a request follows, since getKnowcontent's callbacks are
		// what dismiss it.
		if(!TextUtils.isEmpty(content)){
			progressDialog = ProgressDialog.show(context, null,"加载中......");
			getKnowcontent();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes img tags whose src attribute comes right after "<img ". For example, a<img
	 * src="x.png"/>b becomes ab, while <img alt="" src="x.png"> stays because alt comes first.
	 */
	public String getNoImgStem(String stem) {
		return stem.replaceAll(
				"<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>",
				"");
	}
	public List<String> getImgStem(String stem) {
		return StringUtil.getImg(stem);
	}

	
	private void getKnowcontent() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// The code from the intent is sent as knowpointcode.
		params.put("knowpointcode", content);
		VolleyHttpUtil.post("https://api.quizserver.example/app/getknowpointbycode.ashx",
				params, new Response.Listener<String>() {

					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optInt returns 0 when errcode is missing, so such a reply counts as
							// success. getString then throws if content is absent, and the outer
							// catch shows the no-data toast.
							int errcode = jsonObject.optInt("errcode");
							String errmsg = jsonObject.optString("errmsg");
							if (errcode==0) {
								String KnownContent=jsonObject.getString("content");
								if(!TextUtils.isEmpty(KnownContent)){
									try {
									// The dialog is dismissed only after the text is set, so a
									// parse failure here is logged and the dialog is left open.
									Spanned spanned = Html.fromHtml(KnownContent,
											new MyImageGetter(KnowledgePointAct.this,
													(TextView) findViewById(R.id.content)),
											new MyTagHandler(KnowledgePointAct.this));
										((TextView) findViewById(R.id.content)).setText(spanned);
										((TextView) findViewById(R.id.content)) .setMovementMethod(LinkMovementMethod.getInstance());
										progressDialog.dismiss();
									}catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									progressDialog.dismiss();
									showToast("知识点内容为空");
								}
							} else {
								progressDialog.dismiss();
								showToast(errmsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Covers malformed JSON and a missing content key.
							progressDialog.dismiss();
							showToast(R.string.no_data);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast(R.string.network_error);
						dismissDialog();
					}
				});
	}
	
	/**
	 * After the default back handling, the bitmap behind drawable is recycled unless it has
	 * already been recycled. The cast assumes drawable is a BitmapDrawable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(drawable != null){
			BitmapDrawable  bd = (BitmapDrawable)drawable;
			Bitmap bm = bd.getBitmap();
			if(!bm.isRecycled()){
				bm.recycle();
				System.gc();
			}
		}
	}
	
	
}
