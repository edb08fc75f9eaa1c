/*
 * Application object that holds process-wide state: the singleton, the Volley queue and image
 * loader, the current paper, unit, course and question, and a list of registered activities.
 * onCreate builds the queue so that every URL passes through rewrite, which redirects all requests
 * to the base URL in a system property when that is set. The signed-in account is kept in the
 * "account" preferences file through getAccount and saveAccount.
 */
package cn.talnono_financial_planners;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.talnono.domain.Account;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	/**
	 * System property naming the base URL (scheme, host and port) that every request is sent to
	 * instead of the host written in the code; unset, the URLs stay as written.
	 */
	public static final String API_BASE_PROPERTY = "cn.talnono.api.base";

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static App instance;
	/**
	 * Filled by addActivity; only closeAllExcept removes entries.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	public static RequestQueue mQueue;
	public static ImageLoader mImageLoader;

	/**
	 * Shared between screens; SolutionAct reads testPaper from here.
	 */
	public TestPaper testPaper;
	public Unit unit;
	public Course curCourse;
	public Question curQuestion;
	/** 是否允许作答 */
	public boolean isUserAnswer = true;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The rewriter runs for each request as it is sent, so the property is read at that time,
		// and setting it after startup still takes effect.
		mQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return rewrite(originalUrl);
			}
		}));
		// LruCache counts entries by default, so at most 20 bitmaps are kept and the least
		// recently used goes first.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/** Points the URL at the base URL of {@link #API_BASE_PROPERTY} when it is set. */
	public static String rewrite(String url) {
		String base = System.getProperty(API_BASE_PROPERTY);
		if (base == null || base.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			// getFile keeps the path and query and drops the scheme, host, port and fragment: with
			// base B, a URL ending in /App/x.ashx?a=1 becomes B + "/App/x.ashx?a=1". A URL that
			// fails to parse is sent unchanged.
			return base + u.getFile();
		} catch (Exception e) {
			return url;
		}
	}

	public static App getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every registered activity that is not of the given class. */
	public static void closeAllExcept(Class<?> keep) {
		// Looping over a copy lets the loop remove from activities without
		// ConcurrentModificationException; activities of the kept class stay in the list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!keep.isInstance(activity)) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}

	/** The signed-in account kept in preferences; empty fields when nobody signed in. */
	public static Account getAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		Account account = new Account();
		// Missing keys read as empty strings, so when nobody is signed in the uid is "".
		account.setUid(sp.getString("uid", ""));
		account.setSessionid(sp.getString("sessionid", ""));
		return account;
	}

	public static void saveAccount(Context context, Account account) {
		context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
				.putString("uid", account.getUid())
				.putString("sessionid", account.getSessionid()).commit();
	}
}
