/*
 * A ViewPager that never claims a touch: both touch hooks return false, so swipes do not turn
 * pages and pages change only through setCurrentItem.
 */
package com.zalderel.hcz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的 ViewPager，只能通过 setCurrentItem 切换页面
 */
public class NoScrollViewPage extends ViewPager {

	public NoScrollViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
