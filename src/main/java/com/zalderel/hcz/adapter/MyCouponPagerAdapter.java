/*
 * Wraps a caller-supplied list of views as ViewPager pages, adding and removing the same view
 * objects as pages come and go.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的 View 作为页面的 ViewPager 适配器（优惠券、秒杀、使用优惠券页面的标签页）
 */
public class MyCouponPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Pages are reused rather than inflated, so destroyItem must remove a view from the container
	 * before instantiateItem adds it again.
	 */
	private List<View> pages;

	public MyCouponPagerAdapter(Context context, List<View> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
