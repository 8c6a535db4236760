/*
 * Lays out topic goods two per row: row n shows list item 2n on the left and 2n+1 on the right.
 * Each half has a square image, a name, a price and market price prefixed by the currency symbol,
 * and a discount rate. Tapping either half opens GoodsDetailsAct with that item's product_id as an
 * extra. A rate starting with "10" hides the market price and both discount views for that half.
 * When the list size is odd, the last row's right half is made invisible.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalderel.hcz.bean.SalesTopicGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

/***
 * 特卖专场商品适配器
 */
public class SalesTopicGoodsAdapter extends BaseAdapter {

    private List<SalesTopicGoodsBean> topics;

    private LayoutInflater inflater;

    private Activity activity;

    /**
     * Side of each square image: screen width less 32 dp, halved with integer division, so two
     * images fit on one row. For example, on a 1080 px screen where 32 dp is 96 px, (1080 - 96) /
     * 2 = 492.
     */
    private int imageSize;


    public SalesTopicGoodsAdapter(Activity activity, List<SalesTopicGoodsBean> topics) {
        this.activity = activity;
        this.topics = topics;
        inflater = LayoutInflater.from(activity);

        imageSize = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 32)) / 2;
    }

    @Override
    public int getCount() {
        // Row count is the item count halved and rounded up. Four items give 2 rows, 5 items give
        // 5 / 2 + 1 = 3 rows, and a null list gives 0.
        return topics == null ? 0 : (topics.size() % 2 == 0 ? topics.size() / 2 : topics.size() / 2 + 1);
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    /***
     * 根据位置获取对象
     * @param position
     * @return
     */
    public SalesTopicGoodsBean getTopic(int position) {
        // Takes an index into the goods list, not a row number. getView passes position * 2 and
        // position * 2 + 1.
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicRowViewHolder rowViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_sale_topic_item, null);
            rowViewHolder = new TopicRowViewHolder();
            rowViewHolder.leftImage = (ImageView) convertView.findViewById(R.id.img_app_special_pic);
            rowViewHolder.leftNameText = (TextView) convertView.findViewById(R.id.tv_goods_name);
            rowViewHolder.leftPriceText = (TextView) convertView.findViewById(R.id.tv_price);
            rowViewHolder.leftMktPriceText = (TextView) convertView.findViewById(R.id.tv_mktprice);
            rowViewHolder.leftDiscountRateText = (TextView) convertView.findViewById(R.id.tv_discount_rate);
            rowViewHolder.leftDiscountText = (TextView) convertView.findViewById(R.id.tv_discount);
            rowViewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.one_layout);


            rowViewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.two_layout);
            rowViewHolder.rightImage = (ImageView) convertView.findViewById(R.id.right_img_app_special_pic);
            rowViewHolder.rightNameText = (TextView) convertView.findViewById(R.id.right_tv_goods_name);
            rowViewHolder.rightPriceText = (TextView) convertView.findViewById(R.id.right_tv_price);
            rowViewHolder.rightMktPriceText = (TextView) convertView.findViewById(R.id.right_tv_mktprice);
            rowViewHolder.rightDiscountRateText = (TextView) convertView.findViewById(R.id.right_tv_discount_rate);
            rowViewHolder.rightDiscountText = (TextView) convertView.findViewById(R.id.right_tv_discount);

            convertView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (TopicRowViewHolder) convertView.getTag();
        }

        // The left item always exists, because getCount rounds up and position * 2 stays below the
        // list size for every row.
        SalesTopicGoodsBean bean = getTopic(position * 2);

        rowViewHolder.leftNameText.setText(bean.getGoods_name());
        rowViewHolder.leftPriceText.setText(AppConstants.RMB_SYMBOL + bean.getPrice());
        rowViewHolder.leftMktPriceText.setText(AppConstants.RMB_SYMBOL + bean.getMktprice());
        // An empty or null rate shows "0.0". Any other rate is shown as the raw string, with no
        // parsing or formatting.
        rowViewHolder.leftDiscountRateText.setText(TextUtils.isEmpty(bean.getDiscount_rate())?"0.0":bean.getDiscount_rate());
        // Any rate starting with "10", such as "10" or "10.0", hides the three views. INVISIBLE
        // keeps their space, so the row does not shift. Both branches set all three views, because
        // recycled rows keep their previous visibility.
        if(!TextUtils.isEmpty(bean.getDiscount_rate()) && bean.getDiscount_rate().startsWith("10")){
        	rowViewHolder.leftMktPriceText.setVisibility(View.INVISIBLE);
        	rowViewHolder.leftDiscountRateText.setVisibility(View.INVISIBLE);
        	rowViewHolder.leftDiscountText.setVisibility(View.INVISIBLE);
        	
        } else {
        	rowViewHolder.leftMktPriceText.setVisibility(View.VISIBLE);
        	rowViewHolder.leftDiscountRateText.setVisibility(View.VISIBLE);
        	rowViewHolder.leftDiscountText.setVisibility(View.VISIBLE);
        }
        
        // The casts assume both images sit in LinearLayouts. Their sizes are reapplied on every
        // bind.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowViewHolder.leftImage.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        rowViewHolder.leftImage.setLayoutParams(layoutParams);


        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rowViewHolder.rightImage.getLayoutParams();
        rightLayoutParams.width = imageSize;
        rightLayoutParams.height = imageSize;
        rowViewHolder.rightImage.setLayoutParams(rightLayoutParams);

        ImageDisplayHelper.displayImage2(bean.getApp_special_pic(), rowViewHolder.leftImage, R.drawable.default_image_334);


        // For row 2 of a 5-item list, the left item is index 4 and rightPos is 5, which is not
        // below 5, so the right half is hidden.
        int rightPos = position * 2 + 1;
        // Listeners for both halves are replaced on every bind, so taps match the beans now shown.
        rowViewHolder.leftLayout.setOnClickListener(new TopicItemClickListener(bean));
        if (rightPos < topics.size()) {
            rowViewHolder.rightLayout.setVisibility(View.VISIBLE);
            SalesTopicGoodsBean rightBean = getTopic(rightPos);

            rowViewHolder.rightLayout.setOnClickListener(new TopicItemClickListener(rightBean));

            rowViewHolder.rightNameText.setText(rightBean.getGoods_name());
            rowViewHolder.rightPriceText.setText(AppConstants.RMB_SYMBOL + rightBean.getPrice());
            rowViewHolder.rightMktPriceText.setText(AppConstants.RMB_SYMBOL + rightBean.getMktprice());
            rowViewHolder.rightDiscountRateText.setText(TextUtils.isEmpty(rightBean.getDiscount_rate())?"0.0":rightBean.getDiscount_rate());
            rowViewHolder.rightImage.setLayoutParams(layoutParams);


            ImageDisplayHelper.displayImage2(rightBean.getApp_special_pic(), rowViewHolder.rightImage, R.drawable.default_image_334);
            if(!TextUtils.isEmpty(rightBean.getDiscount_rate()) && rightBean.getDiscount_rate().startsWith("10")){
            	rowViewHolder.rightMktPriceText.setVisibility(View.INVISIBLE);
            	rowViewHolder.rightDiscountRateText.setVisibility(View.INVISIBLE);
            	rowViewHolder.rightDiscountText.setVisibility(View.INVISIBLE);
            	
            } else {
            	rowViewHolder.rightMktPriceText.setVisibility(View.VISIBLE);
            	rowViewHolder.rightDiscountRateText.setVisibility(View.VISIBLE);
            	rowViewHolder.rightDiscountText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the right half's space in the row. Its views are not rebound here
            // and still hold the previous row's values, hidden.
            rowViewHolder.rightLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /***
     * 专场商品适配器视图HOLDER
     *
     */
    static class TopicRowViewHolder {
        ImageView leftImage;
        TextView leftNameText;
        TextView leftPriceText;
        TextView leftMktPriceText;
        TextView leftDiscountRateText;
        TextView leftDiscountText;

        LinearLayout leftLayout;
        LinearLayout rightLayout;

        ImageView rightImage;
        TextView rightNameText;
        TextView rightPriceText;
        TextView rightMktPriceText;
        TextView rightDiscountRateText;
        TextView rightDiscountText;
    }


    /***
     * 专场商品点击事件监听器
     *
     */
    class TopicItemClickListener implements OnClickListener {

        private SalesTopicGoodsBean topic;

        public TopicItemClickListener(SalesTopicGoodsBean topic) {
            this.topic = topic;
        }

        @Override
        public void onClick(View v) {
        	NBSEventTrace.onClickEvent(v);
            // Starts the details screen from the adapter's activity. The bean is the one captured
            // when the row was bound, so a recycled row opens the goods it now shows.
            Intent intent = new Intent(activity, GoodsDetailsAct.class);
            intent.putExtra("product_id", topic.getProduct_id());
            activity.startActivity(intent);
        }
    }
}
