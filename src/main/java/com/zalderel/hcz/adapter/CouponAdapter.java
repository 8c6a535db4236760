/*
 * Shows a user's coupons in a list, one row per coupon with condition, amount, name, code,
 * validity range and usage scope. The type string given at construction picks the row layout: "1"
 * for the valid-coupon layout and "2" for the expired one. Each row's views are looked up once and
 * reused through a holder kept in the view tag.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	/**
	 * 当前页面 可以用
	 */
	private Activity activity;

	/**
	 * 优惠券列表
	 */
	private List<CouponBean> coupons = new ArrayList<CouponBean>();

	/**
	 * 优惠券标记 表示有效还是过期
	 */
	private String type = "";

	/**
	 * Leaves the list empty and the type blank. A blank type matches neither layout in getView, so
	 * this instance only works while the list stays empty.
	 */
	public CouponAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The list is kept by reference, so it must not be null, and later changes to it show after
	 * notifyDataSetChanged.
	 */
	public CouponAdapter(Activity activity, List<CouponBean> coupons, String type) {
		super();
		this.activity = activity;
		this.coupons = coupons;
		this.type = type;
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder = null;
		if (null == convertView) {
			// Both layouts must contain all six ids looked up below.
			if ("1".equals(type)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.my_coupon_list_item, parent, false);
			} else if ("2".equals(type)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.my_coupon_outdate_item, parent, false);
			}
			holder = new CouponViewHolder();
			holder.conditionText = (TextView) convertView
					.findViewById(R.id.tv_coupon_condit);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.tv_coupon_money);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_coupon_name);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.coupon_number);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.coupon_time);
			holder.rangeText = (TextView) convertView
					.findViewById(R.id.coupon_range);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}

		CouponBean bean = coupons.get(position);

		// A null entry leaves the recycled row showing the previous coupon's text.
		if (bean != null) {
			holder.conditionText.setText(bean.getCpns_use_rule());
			holder.moneyText.setText(bean.getCpns_price());
			holder.nameText.setText(bean.getCpns_name());
			holder.numberText.setText(bean.getMemc_code());
			// Start and end times are shown joined by "~".
			holder.timeText.setText(bean.getFrom_time() + "~"
					+ bean.getTo_time());
			holder.rangeText.setText(bean.getCpns_use_desc());
		}

		return convertView;
	}

	static class CouponViewHolder {
		public TextView conditionText;
		public TextView moneyText;
		public TextView nameText;
		public TextView numberText;
		public TextView timeText;
		public TextView rangeText;
	}
}
