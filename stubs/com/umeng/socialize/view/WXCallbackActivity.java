// Stand-in for the Umeng social SDK, not served here: the activity WeChat calls back after a share
// or sign-in. WeChat is not here, so it has no answer to hand on and just finishes, as the callback
// screen does once it has.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
