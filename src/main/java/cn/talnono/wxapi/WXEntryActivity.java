/*
 * An empty subclass that takes all its behaviour from Umeng's WXCallbackActivity.
 */
package cn.talnono.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
