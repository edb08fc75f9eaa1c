/*
 * Main screen: a SlidingMenu with HomeFragment as the content and LeftSlidingMenuFragment as the
 * menu. It also records the screen width in a static field and lets the menu swap in a fresh home
 * page for a picked course.
 */
package cn.talnono.main;

import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.talnono.domain.Course;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面：首页内容与左侧滑动菜单
 */
public class MainAct extends BaseAct {

	public static int ScreenWidth;

	public SlidingMenu leftSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		setContentView(R.layout.activity_main);
		leftSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		// Fragments are added only on first creation. After a restore, the fragment manager brings
		// back the existing ones.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new HomeFragment())
					.replace(R.id.menu_frame, new LeftSlidingMenuFragment()).commit();
		}
	}

	/** Shows home with the picked course; a course not bought shows the buy hint. */
	public void switchContent(Course course, boolean hasBuy) {
		// The course is stored on App as well as on the new fragment, because other screens, such
		// as AskAnswerAct, read it from App.getInstance().curCourse.
		App.getInstance().curCourse = course;
		HomeFragment home = new HomeFragment();
		home.curCourse = course;
		home.showText = !hasBuy;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, home).commit();
		leftSlidingMenu.showContent();
	}
}
