/*
 * Feeds banner images to a scrolling view and turns taps into navigation. Image urls and banner
 * records are two lists read at the same index. In infinite mode getCount reports
 * Integer.MAX_VALUE and every position is folded back onto the real list by modulo. Each bound
 * image gets a listener holding its banner record. On a tap the listener logs a statistics event
 * chosen by the hosting fragment's type and, when the network is available, opens the list or
 * detail page named by the banner's type.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.NetworkUtils;

import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.GoodsBannerListAct;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.bean.BannerInfoBean;
import com.zalderel.hcz.fragment.BannerFragment;
import com.zalderel.hcz.fragment.MainGrowingReputationFragment;
import com.zalderel.hcz.fragment.MainSaleFragment;
import com.zalderel.hcz.widget.ToastDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class BannerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference and read at the same real position as bannerInfos, so bannerInfos must be
	 * at least as long.
	 */
	private List<String> imageUrls; // 图片url缓存
	private List<BannerInfoBean> bannerInfos; // banner信息缓存

	private Fragment fragment; // 区分点击统计信息标识
	/**
	 * Captured once in the constructor, so later changes to imageUrls do not change the modulo. It
	 * stays 0 when imageUrls is null, and in infinite mode a 0 here makes getRealPosition throw
	 * ArithmeticException.
	 */
	private int realCount; // 真实数据集合大小

	public BannerAdapter(Context context, List<String> imageUrls, List<BannerInfoBean> bannerInfos,
			Fragment fragment) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.bannerInfos = bannerInfos;
		this.fragment = fragment;
		if (null != imageUrls) {
			realCount = imageUrls.size();
		}
		infinite = false;
	}

	@Override
	public int getCount() {
		// In finite mode imageUrls must not be null.
		return infinite ? Integer.MAX_VALUE : imageUrls.size();
	}

	// 获取真实的位置，无限轮播时可能超过实际数量
	private int getRealPosition(int position) {
		// E.g. with 3 banners, position 7 maps to 7 % 3 = 1.
		return infinite ? position % realCount : position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a banner record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerViewHolder holder;
		if (null == convertView) {
			holder = new BannerViewHolder();
			// Built in code rather than inflated; the holder is stored in the tag for reuse.
			convertView = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (BannerViewHolder) convertView.getTag();
		}
		ImageDisplayHelper.displayImage2(imageUrls.get(getRealPosition(position)),
				holder.imageView, R.drawable.default_image_720x300);

		// A new listener is attached on every bind, so a recycled view always opens the banner it
		// now shows.
		holder.imageView
				.setOnClickListener(new BannerClickListener(bannerInfos.get(getRealPosition(position))));
		return convertView;
	}

	/**
	 * Banner点击事件
	 * 
	 */
	class BannerClickListener implements View.OnClickListener {
		private BannerInfoBean bannerInfo; // banner信息

		/**
		 * 构造方法
		 * 
		 * @param bannerInfo
		 *            传入banner的info信息
		 */
		public BannerClickListener(BannerInfoBean bannerInfo) {
			super();
			this.bannerInfo = bannerInfo;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			// Only these two fragment types log a click event; any other fragment logs nothing.
			if (fragment instanceof MainGrowingReputationFragment) {
				StatService
						.onEvent(context.getApplicationContext(), context.getResources()
								.getString(R.string.hcz_3_banner), context.getResources()
								.getString(R.string.hcz_3_banner_tag));
			} else if (fragment instanceof MainSaleFragment) {
				StatService
						.onEvent(context.getApplicationContext(), context.getResources()
								.getString(R.string.hcz_1_banner), context.getResources()
								.getString(R.string.hcz_1_banner_tag));
			}
			// 检测网络，无网络不能点击
			if (NetworkUtils.isNetworkAvailable(context)) {
				Intent intent = new Intent();
				// getPtype() must be non-null. "list" opens the list page with the joined ids, and
				// "detail" opens the product page. Any other type opens nothing.
				if (bannerInfo.getPtype().equals("list")) {
					intent.setClass(context, GoodsBannerListAct.class);
					intent.putExtra(BannerFragment.TITLE_EXTRA, bannerInfo.getTitle());
					intent.putExtra(GoodsBannerListAct.flagExtraKey, "5");
					intent.putExtra(BannerFragment.GOODS_IDS_EXTRA,
							AppUtils.joinList(bannerInfo.getIds(), ','));
				} else if (bannerInfo.getPtype().equals("detail")) {
					intent.setClass(context, GoodsDetailsAct.class);
					intent.putExtra("product_id", bannerInfo.getProduct_id());
				}
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			} else {
				new ToastDialog("网络不给力", Gravity.NO_GRAVITY, AppUtils.dpToPx(context, 75.0F), false);
			}
		}
	}

	/**
	 * 优化使用的内部类
	 * 
	 */
	private static class BannerViewHolder {
		ImageView imageView;
	}

	/**
	 * 是否无限轮播
	 */
	private boolean infinite;

	public boolean isInfinite() {
		return infinite;
	}

	/**
	 * Returns this so it can be chained onto the constructor. It does not notify observers, so set
	 * it before the adapter is attached.
	 */
	public BannerAdapter setInfinite(boolean infinite) {
		this.infinite = infinite;
		return this;
	}
}
