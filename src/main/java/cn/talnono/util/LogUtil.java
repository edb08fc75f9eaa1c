/*
 * Writes info log lines; String.valueOf turns a null tag or message into "null" before Log.i.
 */
package cn.talnono.util;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}
}
