/*
 * Closes the soft keyboard for whichever view has focus in an activity.
 */
package cn.talnono.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hide(Context context) {
		// context must be an Activity or the cast throws; when no view has focus, nothing happens.
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
