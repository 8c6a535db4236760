/*
 * Selection state lives on each coupon bean as "true"/"false", and the running counts and amount
 * live in this adapter. The constructor seeds them from coupons already marked selected. Each
 * click in a selectable row checks the limits, updates the bean, the counts and the amount, and
 * sends UseCouponAct.messageHandler a Message: what 1 on select, 0 on deselect, arg1 the position,
 * obj the price followed by the name.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.UseCouponAct;
import com.zalderel.hcz.bean.CouponListBean;
import com.zalderel.hcz.bean.UseCouponBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

/**
 * Coupon list for UseCouponAct. viewType 1 only displays coupons; any other viewType adds a select
 * toggle that enforces the per-order limits and reports each change to the activity's handler.
 */
public class UseCouponAdapter extends BaseAdapter {

	private List<UseCouponBean> coupons;
	private int viewType;
	private Context context;
	private CouponListBean couponListBean;

	/**
	 * Selected type "1" coupons (the 代金券 in the toast), checked against varcherLimit.
	 */
	private int varcherSelectCount = 0;
	/**
	 * Selected type "2" coupons (the 满减券 in the toast), checked against mjLimit.
	 */
	private int mjSelectCount = 0;
	/**
	 * Kept equal to varcherSelectCount + mjSelectCount and checked against orderLimit; selected
	 * coupons of any other type are not counted.
	 */
	private int totalSelectCount = 0;
	/**
	 * Sum of cpns_price over the selected coupons of every type, compared with orderTotal after
	 * each new selection.
	 */
	private int totalCouponAmount = 0;
	/**
	 * Used only for the over-total warning.
	 */
	private Float orderTotal;
	private int varcherLimit;
	private int orderLimit;
	private int mjLimit;

	@Override
	public Object getItem(int position) {

		return getCoupon(position);
	}

	/**
	 * context must be a UseCouponAct, and the three limit strings must parse as integers or the
	 * constructor throws. The select sizes on couponListBean are reset to 0; counting happens in
	 * this adapter's own fields.
	 */
	public UseCouponAdapter(Context context, int viewType,
			CouponListBean couponListBean, Float amount) {
		super();
		this.context = context;
		this.viewType = viewType;
		this.couponListBean = couponListBean;
		// The adapter shares the bean's list, so setIsSelect changes made here are visible through
		// couponListBean as well.
		this.coupons = couponListBean.getCoups();
		this.orderTotal = amount;

		varcherLimit = Integer.parseInt(couponListBean.getVarcherSize());
		orderLimit = Integer.parseInt(couponListBean.getOrderLimit());
		mjLimit = Integer.parseInt(couponListBean.getMjSize());
		couponListBean.setMjSelectSize(0);
		couponListBean.setVarcherSelectSize(0);

		for (int i = 0; i < coupons.size(); i++) {
			Message msg = Message.obtain();
			UseCouponBean coupon = coupons.get(i);
			// Coupons already marked "true" are counted and reported the same way a click would
			// report them: what 1, arg1 the index, obj the price followed by the name, so "10" and
			// "X" give "10X".
			if (TextUtils.equals(coupon.getIsSelect(), "true")) {

				// Types other than "1" and "2" add to the amount but to neither counter.
				if (TextUtils.equals("1", coupon.getCpns_type())) {
					varcherSelectCount++;
				} else if (TextUtils.equals("2", coupon.getCpns_type())) {
					mjSelectCount++;
				}

				// cpns_price must be a whole-number string; "9.5" makes parseInt throw.
				totalCouponAmount += Integer.parseInt(coupon.getCpns_price());

				msg.what = 1;
				msg.arg1 = i;
				msg.obj = coupon.getCpns_price() + coupon.getCpns_name();

				((UseCouponAct) this.context)
						.messageHandler.sendMessage(msg);
			}
		}

		// Coupons of types other than "1" and "2" are left out of this total even when they start
		// selected.
		totalSelectCount = varcherSelectCount + mjSelectCount;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return coupons.size();
	}

	public UseCouponBean getCoupon(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UseCouponBean coupon = getCoupon(position);
		CouponHolder couponHolder;
		View view;
		// A new row inflates one of two layouts by viewType and keeps its views in a holder stored
		// as the tag; recycled rows reuse the holder.
		if (convertView == null) {
			couponHolder = new CouponHolder();
			if (1 == viewType) {
				view = View.inflate(context, R.layout.use_coupon_item, null);
			} else {
				view = View.inflate(context, R.layout.use_coupon_usable_item,
						null);
			}
			couponHolder.isValidText = (TextView) view
					.findViewById(R.id.tv_use_coupon_isvalid);
			couponHolder.moneyText = (TextView) view
					.findViewById(R.id.tv_use_coupon_money);
			couponHolder.rangeText = (TextView) view
					.findViewById(R.id.tv_use_coupon_range);
			couponHolder.timeText = (TextView) view
					.findViewById(R.id.tv_use_coupon_time);
			couponHolder.hideText = (TextView) view
					.findViewById(R.id.tv_use_coupon_hide);
			couponHolder.selectImage = (ImageView) view
					.findViewById(R.id.iv_use_coupon_select);
			couponHolder.nameText = (TextView) view
					.findViewById(R.id.tv_use_coupon_name);
			view.setTag(couponHolder);
		} else {
			view = convertView;
			couponHolder = (CouponHolder) view.getTag();
		}

		// The listener is attached again on every getView because a recycled row may now show a
		// different coupon; it captures this call's coupon and position.
		if (1 != viewType) {
			couponHolder.selectImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					Message msg = Message.obtain();

					// Selection is stored on the bean as the string "true" or "false".
					if (TextUtils.equals(coupon.getIsSelect(), "true")) {

						coupon.setIsSelect("false");
						((ImageView) v)
								.setImageResource(R.drawable.coupon_selecter_normal);

						// Mirrors the increments on select, so a type "1" or "2" coupon always
						// moves its own counter.
						if (TextUtils.equals("1", coupon.getCpns_type())) {
							varcherSelectCount--;
						} else if (TextUtils.equals("2", coupon.getCpns_type())) {
							mjSelectCount--;
						}

						totalSelectCount = varcherSelectCount + mjSelectCount;

						totalCouponAmount -= Integer.parseInt(coupon
								.getCpns_price());

						// what 0 tells the handler this coupon was deselected.
						msg.what = 0;
					} else {
						// 检查订单总张数及代金券、满减券各自的上限

						if (TextUtils.equals("1", coupon.getCpns_type())) {
							// The order-wide limit is checked before the per-type limit, so its
							// message wins when both are reached.
							if (orderLimit <= totalSelectCount) {
								Toast.makeText(context,
										"1个订单最多使用" + orderLimit + "张优惠券",
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Example: with orderLimit 3 and varcherLimit 1, once one type "1"
							// coupon is selected a second one is refused with the 代金券 message,
							// even though the order still has room.
							if (varcherLimit <= varcherSelectCount) {
								Toast.makeText(context,
										"1个订单最多使用" + varcherLimit + "张代金券",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The counters change only after both checks pass, so a refused click
							// leaves the bean, the icon and the amount as they were and sends no
							// message.
							varcherSelectCount++;
							totalSelectCount++;
						} else if (TextUtils.equals("2", coupon.getCpns_type())) {
							if (orderLimit <= totalSelectCount) {
								Toast.makeText(context,
										"1个订单最多使用" + orderLimit + "张优惠券",
										Toast.LENGTH_SHORT).show();
								return;
							}

							if (mjLimit <= mjSelectCount) {
								Toast.makeText(context,
										"每个订单只能使用" + mjLimit + "张满减券",
										Toast.LENGTH_SHORT).show();
								return;
							}

							mjSelectCount++;
							totalSelectCount++;
						}

						((ImageView) v)
								.setImageResource(R.drawable.coupon_selecter_pressed);
						// Coupons of other types reach here with no limit check and no counter
						// change.
						coupon.setIsSelect("true");

						// The amount grows for a coupon of any type, including types that no limit
						// covers.
						totalCouponAmount += Integer.parseInt(coupon
								.getCpns_price());

						// Going over the order total only warns, and the selection stands. With
						// orderTotal 50, coupons of 30 and 30 sum to 60 and trigger the warning.
						if (totalCouponAmount > orderTotal) {
							Toast.makeText(context,
									"您使用的优惠券总金额大于商品总金额，差额不退还", Toast.LENGTH_SHORT)
									.show();
						}

						msg.what = 1;
					}

					// The payload matches what the constructor sends for pre-selected coupons, so
					// the handler sees the same format from both paths.
					msg.arg1 = position;
					msg.obj = coupon.getCpns_price() + coupon.getCpns_name();
					((UseCouponAct) context).messageHandler.sendMessage(msg);
				}
			});

			// The icon is set from the bean on every bind, so a recycled row never keeps the
			// previous coupon's state.
			if (TextUtils.equals(coupon.getIsSelect(), "true")) {

				couponHolder.selectImage
						.setImageResource(R.drawable.coupon_selecter_pressed);

			} else {
				couponHolder.selectImage
						.setImageResource(R.drawable.coupon_selecter_normal);
			}
		}

		couponHolder.hideText.setText(coupon.getDes());
		couponHolder.isValidText.setText(coupon.getCpns_use_rule());
		couponHolder.moneyText.setText(coupon.getCpns_price());
		couponHolder.rangeText.setText(coupon.getCpns_use_desc());
		// The validity period is shown as from_time~to_time.
		couponHolder.timeText.setText(coupon.getFrom_time() + "~"
				+ coupon.getTo_time());
		couponHolder.nameText.setText(coupon.getCpns_name());

		return view;
	}

	/**
	 * Holds a row's views so a recycled row skips findViewById; for viewType 1 selectImage is
	 * never used.
	 */
	private class CouponHolder {
		TextView isValidText;
		TextView moneyText;// 面值
		TextView rangeText;
		TextView timeText;// 时间
		TextView hideText;
		TextView nameText;// 名字
		ImageView selectImage;// 选择状态
	}
}
