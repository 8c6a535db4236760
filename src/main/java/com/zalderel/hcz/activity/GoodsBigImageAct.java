/*
 * Full-screen viewer for a serialized list of goods images, opened at a given start position. A
 * ViewPager creates one GoodsBigImageFragment per image from its m_url, and a counter shows the
 * one-based page as "n/" beside the total. The image area is made square at screen width, and top
 * and bottom bands fill the remaining height; tapping either band or the back icon closes the
 * screen.
 */
package com.zalderel.hcz.activity;

import app.common.AppUtils;
import app.common.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.GoodsDetailImagesBean;
import com.zalderel.hcz.fragment.GoodsBigImageFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

/**
 * 大图像页面
 * 
 */
public class GoodsBigImageAct extends BaseAct implements View.OnClickListener {

	private RelativeLayout imageContainer;
	private ViewPager imagePager;
	private ImageView backButton;
	

	private ArrayList<GoodsDetailImagesBean> images;
	/**
	 * Zero-based index of the first image shown; stays 0 when the intent omits "position".
	 */
	private int currentPosition = 0;

	private TextView pageIndexView, totalPagesView;
	private LinearLayout pagerLayout;
	private LinearLayout topLayout,bottomLayout;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_big_image_activity);
		Intent intent = this.getIntent();
		if (intent != null) {
			images = (ArrayList<GoodsDetailImagesBean>) intent
					.getSerializableExtra("list");
			currentPosition = intent.getIntExtra("position", 0);
		}
		pagerLayout = (LinearLayout) findViewById(R.id.ll_pager);
		imageContainer = (RelativeLayout) findViewById(R.id.rl_view_pager);
		pageIndexView = (TextView) findViewById(R.id.tv_pager);
		totalPagesView = (TextView) findViewById(R.id.tv_total_pager);

		// The intent must carry a non-null "list", since its size is read here unconditionally.
		int totalPages = images.size();
		// 设置当前页
		pageIndexView.setText((currentPosition + 1) + "/");
		// 设置总页数
		totalPagesView.setText(totalPages + "");

		// 返回
		backButton = (ImageView) findViewById(R.id.iv_big_back);
		backButton.setOnClickListener(this);

		// 图像
		imagePager = (ViewPager) findViewById(R.id.vp_goods_big_image);

		int screenWidth = AppUtils.getScreenWidth(this);
		int screenHeight = AppUtils.getScreenHeight(this);
		// 动态设置图像区域的高
		android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer
				.getLayoutParams();
		// Height equals screen width, so the area is square, e.g. 1080 px wide gives 1080 px tall.
		layoutParams.height = screenWidth;
		imageContainer.setLayoutParams(layoutParams);

		// 图像设置
		imagePager.setAdapter(new GoodsImagePagerAdapter(
				getSupportFragmentManager(), this));
		// false jumps straight to the tapped image without a scroll animation.
		imagePager.setCurrentItem(currentPosition, false);
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// The counter updates when settling starts, converting the zero-based item to
				// one-based, e.g. item 8 shows "9/".
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					int currentPage = imagePager.getCurrentItem() + 1;
					// 设置当前页
					pageIndexView.setText(currentPage + "/");

					// Only at one-based pages 9 and 10 is the pager indicator resized, through
					// adjustPagerHeight.
					if (currentPage == 10 || currentPage == 9) {
						adjustPagerHeight();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		// 动态设置上下的边，保持图片上下居中
		int marginVertical = (screenHeight - screenWidth) / 2 - AppUtils.dpToPx(this, 15.0F);

		// 上
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		// Each band gets (screenHeight - screenWidth) / 2 minus 15 dp; for 1920 x 1080 and a 45 px
		// result from dpToPx, that is 420 - 45 = 375 px.
		FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLayout
				.getLayoutParams();
		topParams.height = marginVertical;
		topLayout.setLayoutParams(topParams);
		// Taps on either band go to onClick and close the viewer.
		topLayout.setOnClickListener(this);

		// 下
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		bottomParams.height = marginVertical;
		bottomLayout.setLayoutParams(bottomParams);
		bottomLayout.setOnClickListener(this);
	}

	/**
	 * 调整页数标尺的高度，翻到第9、10张图片时调用
	 */
	private void adjustPagerHeight() {
		// Waits for the next layout pass so the measured width is known; the listener removes
		// itself first, so each call resizes once.
		pagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						pagerLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int measuredWidth = pagerLayout.getMeasuredWidth();
						LogUtils.info("BaseAct", "高度＝" + measuredWidth);
						android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerLayout
								.getLayoutParams();
						// Copies the measured width into the height, making pagerLayout square.
						params.height = measuredWidth;
						pagerLayout.setLayoutParams(params);
					}
				});
	}

	/**
	 * 图像处理Adapter<br/>
	 * 
	 */
	class GoodsImagePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the fragment most recently created in getItem or reattached in instantiateItem.
		 */
		private GoodsBigImageFragment currentFragment;
		private GoodsBigImageAct owner;

		public GoodsImagePagerAdapter(FragmentManager fm, GoodsBigImageAct owner) {
			super(fm);
			this.owner = owner;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for this position
			// yet; the image URL comes from images.get(position).
			currentFragment = GoodsBigImageFragment.newInstance(
					images.get(position).getM_url(), owner);
			return currentFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return an existing fragment from the FragmentManager; the exact-class
			// check skips subclasses.
			Object fragment = super.instantiateItem(container, position);
			if ((fragment != null)
					&& (fragment.getClass() == GoodsBigImageFragment.class)) {
				currentFragment = ((GoodsBigImageFragment) fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Page count always follows the images list size.
			return images.size();
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		// All three ids fall through to the same finish().
		case R.id.iv_big_back:
		case R.id.ll_top:
		case R.id.ll_bottom:
			finish();// 返回
			break;
		default:
			break;
		}
	}

	/**
	 * No requests are sent here, so there is nothing to handle.
	 */
	@Override
	public void response(ResponseMessage msg) {
	}
}
