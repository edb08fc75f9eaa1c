/*
 * Launches MainAct against the ApiServer from AppTestBase, prints the visible texts and saves a
 * PNG of the window. It then opens the sliding menu and prints the menu's texts. It is a runnable
 * entry point and makes no assertions.
 */
package cn.talnono;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.talnono.main.MainAct;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part and no more. The API stand-in and the demo account come from
 * AppTestBase; this launches MainAct, prints the texts on screen and saves target/start.png.
 * Run with `mvn -q test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainAct act = Robolectric.setupActivity(MainAct.class);
		// With a condition that is already true, waitFor idles the main looper once, running
		// posted work and any replies already delivered.
		waitFor(() -> true);
		System.out.println("API stand-in: " + server.baseUrl());
		System.out.println("On screen: " + texts(act));
		View root = act.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw render
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/start.png");
		// The menu is opened before its frame is read, because collect skips views that are not
		// shown.
		act.leftSlidingMenu.showMenu();
		System.out.println("Menu: " + texts(act.findViewById(cn.talnono_financial_planners.R.id.menu_frame)));
	}
}
