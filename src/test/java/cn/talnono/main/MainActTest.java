/*
 * Checks MainAct's first screen with no course picked: it asks for a course, shows the six-entry
 * grid and records a positive screen width, and its sliding menu opens to ask for an exam.
 */
package cn.talnono.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import cn.talnono.AppTestBase;
import cn.talnono_financial_planners.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActTest extends AppTestBase {

	@Test
	public void startShowsHomeWithGridAndMenu() {
		MainAct act = Robolectric.setupActivity(MainAct.class);
		List<String> texts = texts(act);
		assertTrue(texts.toString(), texts.contains("请选择课程"));
		GridView grid = (GridView) act.findViewById(R.id.homegGridView);
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(MainAct.ScreenWidth > 0);
		act.leftSlidingMenu.showMenu();
		assertTrue(act.leftSlidingMenu.isMenuShowing());
		assertTrue(texts(act).contains("请选择考试"));
	}
}
