/*
 * Binds sale goods to banner rows. Each row shows an intro image at a fixed aspect, the name, a
 * discount formatted to one decimal, and an end time only when the bean's flag is "1". A tap on
 * the row's product layout records a StatService event and then, if a SalesGoodsClickListener has
 * been set, hands it that row's bean. The goods list is the caller's own and must be non-null,
 * since getCount calls size on it.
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
 * 特卖商品适配器
 *
 */
public class SalesGoodsAdapter extends BaseAdapter {

    /***
     * 商品点击事件监听器
     */
    public interface SalesGoodsClickListener {
        void onGoodsClick(SalesGoodsBean goods);
    }

    private List<SalesGoodsBean> goods;
    private LayoutInflater inflater;
    private Activity activity;

    private int itemWidth;

    private int itemHeight;

    private SalesGoodsClickListener clickListener;

    /**
     * One-decimal pattern for the discount. For example, "8.46" parses to 8.46f and prints as
     * "8.5", and "7" prints as "7.0".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.0");


    /***
     * 构造函数
     * @param activity
     * @param goods
     */
    public SalesGoodsAdapter(Activity activity, List<SalesGoodsBean> goods) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.goods = goods;

        itemWidth = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 16);
        // Banner width is the screen width less 16 dp, and height uses a fixed 2.29 aspect. With a
        // width of 1032 px, 1032 / 2.29 is about 450.66, which the int cast truncates to 450.
        itemHeight = (int) (itemWidth / 2.29);
    }

    /***
     * 返回商品点击事件监听器
     * @return
     */
    public SalesGoodsClickListener getClickListener() {
        return clickListener;
    }

    /***
     * 定义商品点击事件监听器
     * @param clickListener
     */
    public void setClickListener(SalesGoodsClickListener clickListener) {
        // The listener is read at click time, not bind time, so setting or replacing it later
        // affects rows already shown. With null, a tap only logs the event.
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
     * 根据位置返回对象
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

        SalesGoodsViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_sale_item_child, null);
            viewHolder = new SalesGoodsViewHolder();
            viewHolder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_layout);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.img_product);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount_num);
            viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
            viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SalesGoodsViewHolder) convertView.getTag();
        }

        SalesGoodsBean bean = getGoods(position);

        // A new listener per bind ties the click to the bean now shown, so a recycled row never
        // reports the goods it showed before.
        viewHolder.productLayout.setOnClickListener(new GoodsItemClickListener(bean));

        // The flag is compared as a string, and any value other than "1", null included, hides the
        // time layout.
        if ("1".equals(bean.getFlag())) {
            viewHolder.startTimeText.setText(bean.getTo_time());
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeLayout.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(bean.getName());

        // A discount rate that Float.valueOf cannot parse throws here. The exception is swallowed
        // and the discount text shows "0.0", as for an empty rate.
        try {
            if (!TextUtils.isEmpty(bean.getDiscount_rate())) {
                viewHolder.discountText.setText(priceFormat.format(Float.valueOf(bean.getDiscount_rate())));
            } else {
                viewHolder.discountText.setText("0.0");
            }
        } catch (Exception e) {
            viewHolder.discountText.setText("0.0");
        }

        // The cast requires the image to sit in a RelativeLayout in main_sale_item_child. Its size
        // is reapplied on every bind.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.productImage.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        viewHolder.productImage.setLayoutParams(layoutParams);

        ImageDisplayHelper.displayImage2(bean.getApp_intro_image(), viewHolder.productImage, R.drawable.default_image_720x300);

        return convertView;
    }

    /***
     * 特卖商品适配器视图HOLDER
     *
     */
    static class SalesGoodsViewHolder {
        LinearLayout productLayout;
        ImageView productImage;
        TextView nameText;
        TextView discountText;
        TextView startTimeText;
        LinearLayout timeLayout;

    }

    /***
     * 商品点击事件监听器
     *
     */
    class GoodsItemClickListener implements OnClickListener {

        private SalesGoodsBean goods;

        public GoodsItemClickListener(SalesGoodsBean goods) {
            this.goods = goods;
        }

        @Override
        public void onClick(View v) {
        	NBSEventTrace.onClickEvent(v);
        	// The event is sent on each tap before the listener runs, whether or not a listener is
        	// set.
        	StatService.onEvent(activity.getApplicationContext(), activity.getResources().getString(R.string.hcz_2_list),
					activity.getResources().getString(R.string.hcz_2_list_tag));
            if (getClickListener() != null) {
                getClickListener().onGoodsClick(goods);
            }
        }
    }
}
