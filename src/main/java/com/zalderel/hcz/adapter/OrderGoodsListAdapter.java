/*
 * Binds a list of ShoppingCarBean items to the rows of an order's goods list for
 * OrderGoodsListAct. getView inflates order_goods_list_item only when no recycled row is given,
 * caches its child views in an OrderGoodsViewHolder stored as the row's tag, and then fills the
 * image, name, area label, quantity and price from the bean at that position. getCount, getItem
 * and getBean all read the same list, and getBean throws if the position is out of range.
 */
package com.zalderel.hcz.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ImageDisplayHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.OrderGoodsListAct;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.UserCollectBean;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsListAdapter extends BaseAdapter {
    private OrderGoodsListAct activity;
    private List<ShoppingCarBean> goodsList;

    class UserCollectEntry {
        public UserCollectBean collectBean;
        public Integer collectId;
    }

    /**
     * The list passed in is kept by reference, so a caller that changes it must call
     * notifyDataSetChanged; a null list gives a count of zero.
     */
    public OrderGoodsListAdapter(OrderGoodsListAct context, List<ShoppingCarBean> goodsList) {
        this.activity = context;
        if (this.goodsList == null) {
            this.goodsList = new ArrayList<ShoppingCarBean>();
        }
        this.goodsList = goodsList;
    }

    public int getCount() {
        return (goodsList == null ? 0 : goodsList.size());
    }

    public Object getItem(int position) {
        return getBean(position);
    }

    public ShoppingCarBean getBean(int position) {
        return goodsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled by the ListView, so each branch below sets the label's state explicitly;
     * without that, a label shown for an earlier item would stay on a reused row.
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        OrderGoodsViewHolder holder;
        if (contentView == null) {
            holder = new OrderGoodsViewHolder();
            contentView = View.inflate(activity, R.layout.order_goods_list_item, null);
            holder.image = (ImageView) contentView.findViewById(R.id.iv_order_goods_list_image);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_order_goods_list_name);
            holder.labelText = (TextView) contentView.findViewById(R.id.tv_order_goods_list_label);
            holder.countText = (TextView) contentView.findViewById(R.id.tv_order_goods_list_count);
            holder.originalPriceText = (TextView) contentView.findViewById(R.id.tv_order_goods_list_original_price);
            contentView.setTag(holder);
        } else {
            holder = (OrderGoodsViewHolder) contentView.getTag();
        }

        final ShoppingCarBean bean = getBean(position);
        ImageDisplayHelper.displayImage2(bean.getS_url(), holder.image, R.drawable.default_image_140);
        holder.nameText.setText(bean.getName());
        String area_type = bean.getArea_type();
        // Area types "2" and "3" show the label with the area name, each on its own background
        // colour; any other value, including null, hides the label.
        if ("2".equals(area_type)) {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelText.setText(bean.getArea_app_name());
            holder.labelText.setBackgroundColor(activity.getResources().getColor(R.color.c_f98700));
        } else if ("3".equals(area_type)) {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelText.setText(bean.getArea_app_name());
            holder.labelText.setBackgroundColor(activity.getResources().getColor(R.color.c_00c3d5));
        } else {
            holder.labelText.setVisibility(View.GONE);
        }
        // Html.fromHtml turns the entity into the multiplication sign, so a quantity of 3 reads
        // "×3".
        holder.countText.setText(Html.fromHtml("&#215;") + bean.getQuantity());
        holder.originalPriceText.setText(bean.getPrice());

        return contentView;
    }

    static class OrderGoodsViewHolder {
        ImageView image;
        TextView nameText, labelText, countText, originalPriceText;
    }
}
