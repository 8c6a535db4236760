/*
 * Binds sale goods to rows built from the same main_sale_item_child layout as SalesGoodsAdapter,
 * with the same image size, flag-controlled end time and one-decimal discount. It differs in its
 * listener type, GridGoodsClickListener, and in the StatService event strings it records on a tap
 * before calling that listener. The caller's goods list is held as given and must be non-null for
 * getCount.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;

import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.DecimalFormat;
import java.util.List;

/***
 * 特卖商品网格适配器
 * 
 */
public class SalesGoodsGridAdapter extends BaseAdapter {

	/***
	 * 特卖商品网格中点击事件监听器
	 * 
	 */
	public interface GridGoodsClickListener {
		void onGoodsClick(SalesGoodsBean goods);
	}

	private List<SalesGoodsBean> goods;
	private LayoutInflater inflater;
	private Activity activity;

	private int itemWidth;

	private int itemHeight;

	private GridGoodsClickListener clickListener;

	/**
	 * Formats the parsed discount rate with one decimal, so "9" shows as "9.0" and "6.76" shows as
	 * "6.8".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.0");

	/***
	 * 构造函数
	 * 
	 * @param activity
	 * @param goods
	 */
	public SalesGoodsGridAdapter(Activity activity, List<SalesGoodsBean> goods) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.goods = goods;

		itemWidth = AppUtils.getScreenWidth(activity)
				- AppUtils.dpToPx(activity, 16);
		// Height is the width divided by 2.29 and truncated, so a 720 px width gives 314 (720 /
		// 2.29 ≈ 314.4).
		itemHeight = (int) (itemWidth / 2.29);
	}

	/***
	 * 获取点击事件监听器
	 * 
	 * @return 返回GridGoodsClickListener
	 */
	public GridGoodsClickListener getClickListener() {
		return clickListener;
	}

	/***
	 * 定义点击事件监听器
	 * 
	 * @param clickListener
	 */
	public void setClickListener(GridGoodsClickListener clickListener) {
		// Read at click time, so a listener set after rows are shown still receives their taps.
		// With none set, a tap only logs the event.
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return getGoods(position);
	}

	/***
	 * 根据位置获取商品对象
	 * 
	 * @param position
	 * @return
	 */
	public SalesGoodsBean getGoods(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridGoodsViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_sale_item_child, null);
			viewHolder = new GridGoodsViewHolder();
			viewHolder.productLayout = (LinearLayout) convertView
					.findViewById(R.id.product_layout);
			viewHolder.productImage = (ImageView) convertView
					.findViewById(R.id.img_product);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			viewHolder.discountText = (TextView) convertView
					.findViewById(R.id.tv_discount_num);
			viewHolder.startTimeText = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			viewHolder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.time_layout);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (GridGoodsViewHolder) convertView.getTag();
		}

		SalesGoodsBean bean = getGoods(position);

		// Rebound on every call so a recycled row reports the bean it now shows.
		viewHolder.productLayout
				.setOnClickListener(new GridItemClickListener(bean));

		// Only the string "1" shows the time layout with to_time. Any other value, null included,
		// hides it.
		if ("1".equals(bean.getFlag())) {
			viewHolder.startTimeText.setText(bean.getTo_time());
			viewHolder.timeLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.timeLayout.setVisibility(View.GONE);
		}

		viewHolder.nameText.setText(bean.getName());

		// A non-numeric discount rate is caught here. The text then shows "0.0", as for an empty rate.
		try {
			if (!TextUtils.isEmpty(bean.getDiscount_rate())) {
				viewHolder.discountText.setText(priceFormat.format(Float
						.valueOf(bean.getDiscount_rate())));
			} else {
				viewHolder.discountText.setText("0.0");
			}
		} catch (Exception e) {
			viewHolder.discountText.setText("0.0");
		}

		// The cast requires the image's parent in the layout to be a RelativeLayout. Width and
		// height are reapplied on every bind.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.productImage
				.getLayoutParams();
		layoutParams.width = itemWidth;
		layoutParams.height = itemHeight;
		viewHolder.productImage.setLayoutParams(layoutParams);

		ImageDisplayHelper.displayImage2(bean.getApp_intro_image(),
				viewHolder.productImage, R.drawable.default_image_720x300);

		return convertView;
	}

	/***
	 * 特卖商品网格适配器视图HOLDER
	 * 
	 */
	static class GridGoodsViewHolder {
		LinearLayout productLayout;
		ImageView productImage;
		TextView nameText;
		TextView discountText;
		TextView startTimeText;
		LinearLayout timeLayout;
	}

	/***
	 * 网格项点击事件
	 * 
	 */
	class GridItemClickListener implements OnClickListener {

		private SalesGoodsBean goods;

		public GridItemClickListener(SalesGoodsBean goods) {
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
        	NBSEventTrace.onClickEvent(v);
			// Logs the event on each tap, before the listener call and regardless of whether a
			// listener is set.
			StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_4_list),
					activity.getResources().getString(R.string.hcz_4_list_tag));
			
			if (getClickListener() != null) {
				getClickListener().onGoodsClick(goods);
			}
		}
	}
}
