/*
 * Shows the title and tip message passed in the "title" and "tip" extras of the intent that starts
 * it; the password recovery flow opens it as its final screen.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

public class SuccessTipAct extends BaseAct{
	
	private String title;
	private String tip;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		getData(getIntent());
		initView();
	}
	
	private void getData(Intent intent) {
		if (intent != null) {
			title = intent.getStringExtra("title");
			tip = intent.getStringExtra("tip");
		}
	}
	
	private void initView() {
		setContentView(R.layout.activity_success_tip);
		// If the title is missing, or reads "null" in any letter case, the title fragment keeps
		// its default text.
		if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
			TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
			titleFragment.setTitle(title);
		}
		((TextView)findViewById(R.id.text_desc)).setText(tip);
	}
}
