// Stand-in for the SlidingMenu library (not served by any registry): a side menu laid over an
// activity. The menu panel covers the LEFT or RIGHT side (screen width minus the behind offset);
// it opens and closes at once, without sliding, through showMenu(), showContent() and toggle(), and
// a tap outside the panel closes it. While closed the whole overlay is GONE.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** attachToActivity: lay the menu over the whole window, title bar included. */
	public static final int SLIDING_WINDOW = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** setMode: the menu is on the left side. */
	public static final int LEFT = 0;
	/** setMode: the menu is on the right side. */
	public static final int RIGHT = 1;

	private final FrameLayout menuPanel;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		menuPanel = new FrameLayout(context);
		menuPanel.setBackgroundColor(Color.WHITE);
		// Taps on the panel stay in the panel; taps beside it reach this view and close the menu.
		menuPanel.setClickable(true);
		addView(menuPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		setVisibility(GONE);
	}

	/** Lays the menu over the activity's whole window (SLIDING_WINDOW, the only style here). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
		host.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu opens only through showMenu() and toggle() here (no swipe), so the touch mode changes
	 * nothing.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** LEFT or RIGHT: the side the menu panel covers. */
	public void setMode(int mode) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
		// Every mode other than `RIGHT` puts the panel on the left in this stub. The library's
		// `LEFT_RIGHT` (2) would serve both sides there, and the library throws on an unknown
		// mode.
		params.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		menuPanel.setLayoutParams(params);
	}

	/** The width of the content left uncovered beside the open menu, as a dimension resource. */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		requestLayout();
	}

	/** The menu opens without sliding, so there is no fade to set. */
	public void setFadeDegree(float degree) {
	}

	/** The menu opens without sliding, so there is no scroll to scale. */
	public void setBehindScrollScale(float scale) {
	}

	/** Inflates the layout as the menu's content, replacing earlier content. */
	public void setMenu(int layoutRes) {
		menuPanel.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menuPanel, true);
	}

	public void showMenu() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels
				: MeasureSpec.getSize(widthMeasureSpec);
		menuPanel.getLayoutParams().width = Math.max(0, width - behindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
