/*
 * Shows an agreement page: it registers the screen with App, titles it through the
 * TitleBackFragment declared in the layout, and loads the intent's "url" extra into a WebView.
 */
package cn.talnono.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

/**
 * 查看协议：在 WebView 中打开 "url"
 */
public class ViewAgreementAct extends BaseAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_view_agreement);
		TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_title);
		titleFragment.setTitle("保过协议");
		WebView webView = (WebView) findViewById(R.id.webview_agreement);
		// 链接在本页打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		// The caller supplies the address as the "url" extra. The page is loaded once, in
		// onCreate.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
