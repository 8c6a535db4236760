/*
 * Guide screen that pages through GuideFragment instances created by index. getItem builds
 * fragments only for positions 0 to 2 and returns null otherwise, so the page count taken from
 * GuideFragment.pages must not exceed 3.
 */
package com.zalderel.hcz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.fragment.GuideFragment;

/**
 * 描述:引导页
 * 
 */
public class GuideAct extends BaseAct{

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		pager = (ViewPager) findViewById(R.id.vp_splash);

		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
	}

	class GuidePagerAdapter extends FragmentPagerAdapter{
		
		private GuideFragment currentFragment;

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				currentFragment = GuideFragment.newInstance(0);
				return currentFragment;
			case 1:
				currentFragment = GuideFragment.newInstance(1);
				return currentFragment;
			case 2:
				currentFragment = GuideFragment.newInstance(2);
				return currentFragment;
			default:
				break;
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// May return a fragment restored by the FragmentManager rather than one from getItem;
			// it is tracked only when its class is exactly GuideFragment.
			Object fragment = super.instantiateItem(container, position);
			if ((fragment != null) && (fragment.getClass() == GuideFragment.class))
				currentFragment = (GuideFragment) fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			// Page count comes from the length of GuideFragment.pages.
			return GuideFragment.pages.length;
		}
	}

	/**
	 * No network requests are made, so replies are ignored.
	 */
	@Override
	public void response(ResponseMessage msg) {
	}

}
