/*
 * Base class for Robolectric tests that run the app against a local ApiServer. Before each test it
 * starts the server, points App.rewrite at it through the system property, stores account uid 1001
 * and resets two static fields. After each test it stops the queue and the server and clears the
 * property. waitFor drives the main looper until a condition holds, and text and texts read what
 * is on screen.
 */
package cn.talnono;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.course.SelectExamAct;
import cn.talnono.domain.Account;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono_financial_planners.App;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * Runs the app as its host would: the API stand-in on 127.0.0.1, the app pointed at it, and the
 * stand-in's demo account stored as a sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;

	@Before
	public void startStandIn() throws Exception {
		server = ApiServer.start();
		// Must be set before the first request is sent, because rewrite reads it per request.
		System.setProperty(App.API_BASE_PROPERTY, server.baseUrl());
		Account account = new Account();
		account.setUid("1001");
		account.setSessionid("demo-session");
		App.saveAccount(RuntimeEnvironment.getApplication(), account);
		// Static fields outlive a single test in the same process, so they are reset here.
		LeftSlidingMenuFragment.mExam = null;
		SelectExamAct.staticExam = new Intent();
	}

	@After
	public void stopStandIn() {
		// The queue stops before the server, so no new request goes out to a closed port.
		App.mQueue.stop();
		server.stop();
		System.clearProperty(App.API_BASE_PROPERTY);
	}

	/** Runs the main looper (where replies arrive) until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Volley posts replies to the main looper, so idling it delivers them and runs the
			// listeners.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked first, so a condition that already holds returns even once
			// the deadline has passed.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// The pause gives Volley's network threads time to finish before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of the TextView id of the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews (buttons too) under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons extend TextView, so their labels are collected as well; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
