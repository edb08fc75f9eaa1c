/*
 * Static helpers that drive an activity's real views by id. click and type act on a view, while
 * shown and toast read state back. next consumes the activity start that a recorded and builds
 * that activity through setup.
 */
package cn.talnono.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.talnono.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Typing, clicks and reading back on the real views. */
public abstract class UiTestBase extends AppTestBase {

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the activity that a started last, with a's intent. */
	public static <T extends Activity> T next(Activity a, Class<T> c) {
		// getNextStartedActivity removes the intent from the queue, so a second call yields the
		// following start.
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(c, i).setup().get();
	}
}
