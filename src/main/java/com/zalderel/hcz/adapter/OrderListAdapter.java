/*
 * Shows a customer's orders as list rows, each with a date, total, status, shipping-origin tag, up
 * to four goods thumbnails and an action button. getView reuses a cached OrderListViewHolder and
 * calls bindGoodsImages to size and load the thumbnails. It then sets the texts and attaches click
 * listeners: the goods area opens OrderDetailsAct, and the button opens OrderPayAct or
 * OrderTractAct. Both listeners read the id they send from view tags set during binding, and the
 * pay-or-track choice depends on whether the order's status flag is "1". The thumbnail side length
 * is computed once in the constructor and shared by all rows.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.ImageDisplayHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.OrderDetailsAct;
import com.zalderel.hcz.activity.OrderPayAct;
import com.zalderel.hcz.activity.OrderTractAct;
import com.zalderel.hcz.bean.OrdersBean;
import com.zalderel.hcz.bean.OrdersGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private List<OrdersBean> orders;
    private Context context;
    private int itemWidth;

    public OrderListAdapter(Context context, List<OrdersBean> orders) {
        this.context = context;
        // The context must be an Activity because of the cast. The width left after 75dp and 25px
        // is split into four square thumbnails: on a 1080px screen where 75dp is 225px, this gives
        // (1080 - 225 - 25) / 4 = 207 after integer division.
        itemWidth = (AppUtils.getScreenWidth((Activity) context)-AppUtils.dpToPx(context,75.0F)-25) / 4;
        this.orders = orders;
    }

    public int getCount() {
        return (orders == null ? 0 : orders.size());
    }

    public Object getItem(int position) {
        return getOrder(position);
    }

    public OrdersBean getOrder(int position) {
        return orders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        final OrdersBean order = getOrder(position);
        if (contentView == null) {
            OrderListViewHolder holder = new OrderListViewHolder();
            contentView = View.inflate(context, R.layout.order_list_item, null);
            holder.dateText = (TextView) contentView.findViewById(R.id.tv_order_date);
            holder.amountText = (TextView) contentView.findViewById(R.id.tv_order_amount);
            holder.shippingToText = (TextView) contentView.findViewById(R.id.tv_shipping_to);
            holder.orderTypeText = (TextView) contentView.findViewById(R.id.tv_order_type);
            holder.goodsLayout = (LinearLayout) contentView.findViewById(R.id.ll_order_goods);
            holder.trackingTextUnused = (TextView) contentView.findViewById(R.id.bt_order_tracking);
            holder.goodsNameText = (TextView) contentView.findViewById(R.id.tv_goods_name);
            holder.trackingText = (TextView) contentView.findViewById(R.id.bt_order_tracking);
            holder.trackingLayout = (LinearLayout) contentView.findViewById(R.id.orderTrackingBgLayout);
            // The thumbnail views are keyed 0 to 3 so that bindGoodsImages can find them by goods
            // index.
            holder.goodsImages.put(0, contentView.findViewById(R.id.iv_confirm_order_goods1));
            holder.goodsImages.put(1, contentView.findViewById(R.id.iv_confirm_order_goods2));
            holder.goodsImages.put(2, contentView.findViewById(R.id.iv_confirm_order_goods3));
            holder.goodsImages.put(3, contentView.findViewById(R.id.iv_confirm_order_goods4));

            contentView.setTag(holder);
        }
        // The holder is read back from the tag both for a newly inflated row and for a recycled
        // one.
        OrderListViewHolder holder = (OrderListViewHolder) contentView.getTag();
        bindGoodsImages(order.getGoodsList(), holder);
        holder.dateText.setText(order.getCreatetime());
        // The click listeners take their id from these tags: the goods area carries order_id, the
        // tracking area carries order_rel, and both are sent as the "order_id" extra.
        holder.goodsLayout.setTag(order.getOrder_id());
        holder.trackingLayout.setTag(order.getOrder_rel());
        holder.amountText.setText(AppConstants.RMB_SYMBOL + order.getTotal_amount());
        holder.orderTypeText.setText(order.getStatus());
        holder.shippingToText.setText(order.getShipping_to());

        // The shipping label is hidden for FromSto.ONE and shown on a different background colour
        // for TWO and for THREE.
        if (OrdersBean.FromSto.ONE.getValue().equals(order.getFrom_sto())) {
            holder.shippingToText.setVisibility(View.GONE);
        } else if (OrdersBean.FromSto.TWO.getValue().equals(order.getFrom_sto())) {
            holder.shippingToText.setVisibility(View.VISIBLE);
            holder.shippingToText.setBackgroundResource(R.color.c_f98700);
        } else if (OrdersBean.FromSto.THREE.getValue().equals(order.getFrom_sto())) {
            holder.shippingToText.setVisibility(View.VISIBLE);
            holder.shippingToText.setBackgroundResource(R.color.c_00c3d5);
        }

        // Status flag "1" turns the button into a filled pay button with white text; any other
        // flag shows a gray order-tracking button with dark text.
        if ("1".equals(order.getStatusflag())) {
            holder.trackingLayout.setBackgroundResource(R.drawable.bt_login_selector);
            holder.trackingText.setText(context.getResources().getString(R.string.anon_pay));
            holder.trackingText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.trackingLayout.setBackgroundResource(R.drawable.bt_gray);
            holder.trackingText.setText(context.getResources().getString(R.string.order_track));
            holder.trackingText.setTextColor(context.getResources().getColor(R.color.c_2f2f2f));
        }
        // A new listener is set on each bind and replaces the one left by the row's previous item,
        // so the status check inside uses the order at this position.
        holder.trackingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if ("1".equals(order.getStatusflag())) {
                    //待付款进入支付页面
                    Intent intent = new Intent(context, OrderPayAct.class);
                    intent.putExtra("order_id", v.getTag().toString());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, OrderTractAct.class);
                    intent.putExtra("order_id", v.getTag().toString());
                    context.startActivity(intent);
                }
            }
        });

        holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent(context, OrderDetailsAct.class);
                intent.putExtra("order_id", v.getTag().toString());
                context.startActivity(intent);
            }
        });

        return contentView;
    }

    /**
     * For a non-empty list, shows one ImageView for each of the first four goods and hides the
     * remaining slots, so items beyond the fourth get no thumbnail. The name text is shown only
     * when there is exactly one item. For three items, slots 0 to 2 are made visible, sized to
     * itemWidth and loaded, and slot 3 is hidden.
     */
    public void bindGoodsImages(List<OrdersGoodsBean> goodsList, OrderListViewHolder holder) {
        int length = goodsList.size();
        if (length > 0) {
            if (length == 1) {
                holder.goodsNameText.setVisibility(View.VISIBLE);
            } else {
                holder.goodsNameText.setVisibility(View.GONE);
            }

            for (int i = 0; i < 4; i++) {
                OrdersGoodsBean goods = null;
                ImageView imageView = (ImageView) holder.goodsImages.get(i);
                if (i < length) {
                    goods = goodsList.get(i);

                    if (length == 1) {
                        holder.goodsNameText.setText(goods.getName());
                    }

                    imageView.setVisibility(View.VISIBLE);
                    // The layout params are cast to LinearLayout.LayoutParams, so each thumbnail's
                    // parent must be a LinearLayout; setting both width and height to itemWidth
                    // makes the thumbnail square.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemWidth;
                    imageView.setLayoutParams(params);
                    ImageDisplayHelper.displayImage2(goods.getUrl(), imageView, R.drawable.default_image_140);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    static class OrderListViewHolder {
        TextView dateText, amountText, orderTypeText, shippingToText, trackingText, trackingTextUnused,goodsNameText;
        LinearLayout goodsLayout;
        LinearLayout trackingLayout;
        /**
         * Maps slot index 0 to 3 to the row's four thumbnail views.
         */
        HashMap<Integer, View> goodsImages = new HashMap<Integer, View>();
    }
}
