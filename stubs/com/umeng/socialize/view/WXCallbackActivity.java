package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
