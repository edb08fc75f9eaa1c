/*
 * Stand-in for the SlidingMenu library (not served by any registry here): a DrawerLayout whose
 * start drawer is the menu, with only the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

public class SlidingMenu extends DrawerLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showMenu() {
		// Opens without animation, unlike the library's showMenu(), which animates.
		openDrawer(Gravity.START, false);
	}

	public void showContent() {
		closeDrawer(Gravity.START, false);
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(Gravity.START);
	}
}
