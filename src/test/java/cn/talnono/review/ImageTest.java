/*
 * Tests question-title images and the full-size image dialog under Robolectric. title() opens the
 * first question on a 320 px screen and holds its AsyncTask work in a list, so a test can check
 * the placeholder drawable before running the downloads and the real bitmap after them. waitLate
 * and assertDialogShows poll through waitFor, and waitLate also moves the main looper's clock 100
 * ms per poll. MainAct.ScreenWidth is static, so the 320 set here holds for everything later in
 * the same run.
 */
package cn.talnono.review;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.AppTestBase;
import cn.talnono.main.MainAct;
import cn.talnono.pic.Common;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.question.ImageViewDialog;
import cn.talnono.question.AnswerQuestionTest;
import cn.talnono.question.QuestionAct;
import cn.talnono.view.NetworkImageView;
import cn.talnono_financial_planners.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Native graphics, as on a device: the legacy host decodes any bytes, a 404 page too, as a bitmap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest extends AppTestBase {

	/** waitFor that also moves the clock: Volley's ImageLoader hands replies over 100 ms late. */
	static void waitLate(BooleanSupplier cond) {
		waitFor(() -> {
			// A paused main looper never moves its clock by itself, so without idleFor any reply
			// posted with a delay would never run.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** An ImageViewDialog tagged url is shown with the image, width px wide (q1.png is 40). */
	static void assertDialogShows(FragmentActivity act, String url, int width) {
		// The dialog fragment is found by its tag, which is the image URL; it can appear only
		// after the main looper has run, hence the wait before casting.
		waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(url) instanceof ImageViewDialog);
		ImageView image = ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(url)).getDialog().findViewById(R.id.dialog_image);
		// The intrinsic width tells which bitmap is shown: 40 for q1.png, 1200 for q2.png at full
		// size.
		waitLate(() -> image.getDrawable().getIntrinsicWidth() == width);
	}

	/** The first question's title on a 320 px screen, its image downloads held in downloads. */
	static TextView title(List<Runnable> downloads) {
		// The title scales wide images to this width, so the 275 px in
		// wideTitleImageIsScaledAndOpensDialog depends on it.
		MainAct.ScreenWidth = 320;
		// This must come before open(). Every AsyncTask execution then lands in downloads instead
		// of running, so nothing is fetched until a test runs each Runnable.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		QuestionAct act = AnswerQuestionTest.open("3");
		TextView title = act.findViewById(R.id.question_title);
		// The question loads asynchronously; the title is empty until it arrives.
		waitFor(() -> title != null && title.getText().length() > 0);
		return title;
	}

	@Test
	public void titleImageIsCachedAndOpensDialog() throws Exception {
		List<Runnable> downloads = new ArrayList<>();
		TextView title = title(downloads);
		QuestionAct act = (QuestionAct) title.getContext();
		Spanned text = (Spanned) title.getText();
		// Span index follows the order of the img tags in the title: 0 is q1.png here, 1 is q2.png
		// in the next test.
		ImageSpan span = text.getSpans(0, text.length(), ImageSpan.class)[0];
		String url = span.getSource();
		assertEquals(server.baseUrl() + "/img/q1.png", url);
		Drawable shown = span.getDrawable();
		// Before any download has run, the span shows the placeholder at 60 px.
		assertEquals(60, shown.getBounds().width()); // defualt_image
		downloads.forEach(Runnable::run);
		// The span keeps the same Drawable object, and its bounds change to the downloaded image's
		// size once the queued download has run.
		waitFor(() -> shown.getBounds().width() == 40); // q1.png
		// The cache file name is the URL's md5 plus ".png", under .cn.talnono_financial_planners
		// in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".cn.talnono_financial_planners/" + Common.md5(url) + ".png").exists());
		Drawable again = new MyImageGetter(act, title).getDrawable(url);
		// A fresh getter on a cached URL gives a plain drawable at once, not a URLDrawable waiting
		// for a download.
		assertFalse(again instanceof MyImageGetter.URLDrawable);
		assertEquals(40, again.getBounds().width());

		// ClickableSpans pair with the images by index, so [0] opens the dialog for q1.png.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(title);
		assertDialogShows(act, url, 40);
	}

	@Test
	public void wideTitleImageIsScaledAndOpensDialog() {
		List<Runnable> downloads = new ArrayList<>();
		TextView title = title(downloads);
		Spanned text = (Spanned) title.getText();
		ImageSpan span = text.getSpans(0, text.length(), ImageSpan.class)[1];
		String url = span.getSource();
		assertEquals(server.baseUrl() + "/img/q2.png", url);
		Drawable shown = span.getDrawable();
		downloads.forEach(Runnable::run);
		waitFor(() -> shown.getBounds().width() == 275); // 320 - 45dp, q2.png sampled to 400 x 200
		// The height keeps the 400 x 200 ratio: 200 * 275 / 400 = 137.5, which the test expects as
		// 137.
		assertEquals(137, shown.getBounds().height());
		Drawable again = new MyImageGetter(title.getContext(), title).getDrawable(url);
		// The cached copy gets the same scaled bounds, so scaling also applies on the cache path.
		assertEquals(new Rect(0, 0, 275, 137), again.getBounds());
		text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(title);
		// The dialog shows the image at 1200 px, not the 400 px sample that the title scales down.
		assertDialogShows((QuestionAct) title.getContext(), url, 1200);
	}

	@Test
	public void failedDownloadKeepsPlaceholderAndDraws() throws Exception {
		// Points the first question's title at an image file the server does not have, so its
		// download fails.
		server.data.getJSONArray("questions").getJSONObject(0).put("title", "<p><img src=\"{base}/img/none.png\"/></p>");
		List<Runnable> downloads = new ArrayList<>();
		TextView title = title(downloads);
		Spanned text = (Spanned) title.getText();
		Drawable shown = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
		downloads.forEach(Runnable::run);
		// Runs whatever the failed download posted to the main thread before the checks.
		shadowOf(getMainLooper()).idle();
		View root = ((QuestionAct) title.getContext()).getWindow().getDecorView();
		// Draws the whole window into a bitmap so that the failed span is drawn too; an exception
		// here fails the test.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(60, shown.getBounds().width()); // defualt_image
		String url = text.getSpans(0, text.length(), ImageSpan.class)[0].getSource();
		// A failed download leaves nothing cached, so a new getter still hands out the URLDrawable
		// placeholder.
		assertTrue(new MyImageGetter(title.getContext(), title).getDrawable(url) instanceof MyImageGetter.URLDrawable);
	}

	@Test
	public void networkImageViewLoadsAndOpensDialog() {
		MainAct act = Robolectric.setupActivity(MainAct.class);
		String url = server.baseUrl() + "/img/q1.png";
		NetworkImageView view = new NetworkImageView(act);
		view.setUrl(url);
		ImageView image = view.findViewById(R.id.networkImageView);
		// setUrl starts the load, and the reply arrives late, hence waitLate.
		waitLate(() -> image.getDrawable().getIntrinsicWidth() == 40);
		image.performClick();
		assertDialogShows(act, url, 40);
		// Builds the view through the (Context, AttributeSet) constructor, the one inflation uses,
		// with null attrs; it must load the same way.
		NetworkImageView inflated = new NetworkImageView(act, null);
		inflated.setUrl(url);
		ImageView shown = inflated.findViewById(R.id.networkImageView);
		waitLate(() -> shown.getDrawable().getIntrinsicWidth() == 40);
	}
}
