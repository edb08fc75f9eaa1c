package cn.talnono.xg;

import android.app.Activity;

public class MsgInfoActivity extends Activity {
}
