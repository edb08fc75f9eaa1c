package cn.talnono.review;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ImageTest extends AppTestBase {

	/** waitFor that also moves the clock: Volley's ImageLoader hands replies over 100 ms late. */
	static void waitLate(BooleanSupplier cond) {
		waitFor(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** An ImageViewDialog tagged url is shown with the image (q1.png is 40 px wide). */
	static void assertDialogShows(FragmentActivity act, String url) {
		waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(url) instanceof ImageViewDialog);
		ImageView image = ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(url)).getDialog().findViewById(R.id.dialog_image);
		waitLate(() -> image.getDrawable().getIntrinsicWidth() == 40);
	}

	@Test
	public void titleImageIsCachedAndOpensDialog() throws Exception {
		MainAct.ScreenWidth = 320;
		List<Runnable> downloads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		QuestionAct act = AnswerQuestionTest.open("3");
		TextView title = act.findViewById(R.id.question_title);
		waitFor(() -> title != null && title.getText().length() > 0);
		Spanned text = (Spanned) title.getText();
		ImageSpan span = text.getSpans(0, text.length(), ImageSpan.class)[0];
		String url = span.getSource();
		assertEquals(server.baseUrl() + "/img/q1.png", url);
		Drawable shown = span.getDrawable();
		assertEquals(60, shown.getBounds().width()); // defualt_image
		downloads.forEach(Runnable::run);
		waitFor(() -> shown.getBounds().width() == 40); // q1.png
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".cn.talnono_financial_planners/" + Common.md5(url) + ".png").exists());
		Drawable again = new MyImageGetter(act, title).getDrawable(url);
		assertFalse(again instanceof MyImageGetter.URLDrawable);
		assertEquals(40, again.getBounds().width());

		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(title);
		assertDialogShows(act, url);
	}

	@Test
	public void networkImageViewLoadsAndOpensDialog() {
		MainAct act = Robolectric.setupActivity(MainAct.class);
		String url = server.baseUrl() + "/img/q1.png";
		NetworkImageView view = new NetworkImageView(act);
		view.setUrl(url);
		ImageView image = view.findViewById(R.id.networkImageView);
		waitLate(() -> image.getDrawable().getIntrinsicWidth() == 40);
		image.performClick();
		assertDialogShows(act, url);
	}
}
