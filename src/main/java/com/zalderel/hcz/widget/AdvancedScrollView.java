/*
 * A ScrollView that, after every scroll change and only when a listener is set, reports whether
 * the new position is at the top and whether it is at the bottom.
 */
package com.zalderel.hcz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能报告是否滚到顶部、底部的 ScrollView。每次滚动后通过 OnScrollPositionListener 报告一次。
 */
public class AdvancedScrollView extends ScrollView {

	private OnScrollPositionListener onScrollPositionListener;

	public AdvancedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollPositionListener(OnScrollPositionListener listener) {
		this.onScrollPositionListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollPositionListener == null) {
			return;
		}
		onScrollPositionListener.onReachTop(this, t <= 0);
		View child = getChildAt(0);
		int maxScroll = 0;
		if (child != null) {
			// The bottom limit is the child's height minus the padded viewport, clamped at zero. A
			// 1500 px child in a 1000 px view with no padding gives 500. Content shorter than the
			// view gives 0, so it counts as both top and bottom.
			maxScroll = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		}
		onScrollPositionListener.onReachBottom(this, t >= maxScroll);
	}

	/**
	 * 滚动位置监听器
	 */
	public interface OnScrollPositionListener {
		/** atTop：是否已在顶部 */
		void onReachTop(View v, boolean atTop);

		/** atBottom：是否已在底部 */
		void onReachBottom(View v, boolean atBottom);
	}
}
