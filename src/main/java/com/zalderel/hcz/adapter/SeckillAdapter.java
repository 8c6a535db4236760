/*
 * Renders flash-sale goods as rows with an image, name, price, market price and a message whose
 * content depends on the sale-state string given to the constructor. getView inflates and caches a
 * SeckillViewHolder, applies the state, sizes the image to a quarter of the screen width, loads
 * it, and makes the row open GoodsDetailsAct with the product id. The state is the same for every
 * row and is applied both when a row is inflated and on every bind. The menu list filled by
 * updateMenus is separate from the goods list that getCount and getView use.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.bean.MenuBean;
import com.zalderel.hcz.bean.SeckillBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class SeckillAdapter extends BaseAdapter {

    private Activity activity;
    private List<MenuBean> menus = new ArrayList<>();
    private List<SeckillBean> seckillList = new ArrayList<>();
    private String seckillState = "";
    private int itemWidth = 0;

    /**
     * With this constructor the goods list stays empty and itemWidth stays 0, so the adapter shows
     * no rows.
     */
    public SeckillAdapter(Activity activity) {
        this.activity = activity;
    }

    public SeckillAdapter(Activity activity,List<SeckillBean> seckill,String state) {
        this.activity = activity;
        this.seckillList = seckill;
        this.seckillState = state;
        // Each image is a square a quarter of the screen wide; for example, 1080 / 4 = 270px.
        this.itemWidth = AppUtils.getScreenWidth(activity) / 4;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument don't
     * affect it; no notifyDataSetChanged is called here.
     */
    public void updateMenus(List<MenuBean> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
    }

    @Override
    public int getCount() {
        return seckillList.size();
    }

    @Override
    public Object getItem(int position) {
        return seckillList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        SeckillViewHolder holder = null;
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.seckill_frg_list_item, parent, false);
            holder = new SeckillViewHolder();
            holder.rootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
            holder.image = (ImageView) contentView.findViewById(R.id.iv_seckill_frg);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_goods_name);
            holder.priceText = (TextView) contentView.findViewById(R.id.tv_price);
            holder.marketPriceText = (TextView) contentView.findViewById(R.id.tv_market_price);
            holder.buyLayout = (LinearLayout) contentView.findViewById(R.id.ll_get);
            holder.saleText = (TextView) contentView.findViewById(R.id.tv_sale);
            holder.msgText = (TextView) contentView.findViewById(R.id.tv_msg);
            holder.saleIcon = (ImageView) contentView.findViewById(R.id.iv_sale_now);

            // On inflation, the buy area's visibility is set from the state. INVISIBLE keeps the
            // area's space, so rows keep the same height in every state.
            if (!TextUtils.isEmpty(seckillState)) {
                if (seckillState.equals("1")) {
                    holder.buyLayout.setVisibility(View.INVISIBLE);
                } else if (seckillState.equals("2")) {
                    holder.buyLayout.setVisibility(View.VISIBLE);
                } else if (seckillState.equals("3")) {
                    holder.buyLayout.setVisibility(View.INVISIBLE);
                }
            }

            contentView.setTag(holder);
        } else {
            holder = (SeckillViewHolder) contentView.getTag();
        }

        final SeckillBean seckill = seckillList.get(position);
        if (seckill != null) {

            // States "1" and "3" hide the buy area and show the seckill_overs or seckill_go_tos
            // text. State "2" shows the buy area with a per-person limit such as "每人限购2件" and a
            // discount such as "8折". With an empty state, none of these views are changed.
            if (!TextUtils.isEmpty(seckillState)) {
                if (seckillState.equals("1")) {
                    holder.buyLayout.setVisibility(View.INVISIBLE);
                    holder.msgText.setText(activity.getResources().getString(R.string.seckill_overs));
                } else if (seckillState.equals("2")) {
                    holder.buyLayout.setVisibility(View.VISIBLE);
                    holder.msgText.setText("每人限购"+seckill.getLimitbuy_sg_quantity()+"件");
                    // A Ywhflag value of "true" selects the highlighted colour and the
                    // seckill_image_now icon; any other value selects the gray colour and the
                    // seckill_image_over icon.
                    if (seckill.getYwhflag().equals("true")){
                        holder.saleText.setTextColor(activity.getResources().getColor(R.color.c_ed145b));
                        holder.saleIcon.setImageResource(R.drawable.seckill_image_now);
                    }else {
                        holder.saleText.setTextColor(activity.getResources().getColor(R.color.c_999999));
                        holder.saleIcon.setImageResource(R.drawable.seckill_image_over);
                    }
                    holder.saleText.setText(seckill.getDiscount_rate()+"折");
                } else if (seckillState.equals("3")) {
                    holder.buyLayout.setVisibility(View.INVISIBLE);
                    holder.msgText.setText(activity.getResources().getString(R.string.seckill_go_tos));
                }
            }

            // The params are cast to LinearLayout.LayoutParams, so the image's parent must be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            holder.image.setLayoutParams(params);
            ImageDisplayHelper.displayImage2(seckill.getApp_special_pic(), holder.image, R.drawable.default_image_140);
            holder.nameText.setText(seckill.getGoods_name());
            holder.priceText.setText(seckill.getPrice());
            holder.marketPriceText.setText(AppConstants.RMB_SYMBOL + seckill.getMktprice());

            // The listener captures this position's bean, and because a new listener is set on
            // every bind, a recycled row always opens its current product.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    Intent intent = new Intent(activity, GoodsDetailsAct.class);
                    intent.putExtra("product_id", seckill.getProduct_id());
                    activity.startActivity(intent);
                }
            });
        }



        return contentView;
    }

    static class SeckillViewHolder {
        public ImageView image,saleIcon;
        public TextView nameText, priceText, marketPriceText,saleText,msgText;
        public LinearLayout buyLayout,rootLayout;
    }
}
