/*
 * Binds a list of viewed-goods records to recycled list rows, each row showing an image, name,
 * price and, unless the discount reads as full price, the original price and discount. getView
 * inflates a row once and caches its child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the findViewById lookups. refreshData replaces the list contents in place and
 * then tells the list view to redraw.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppConstants;
import app.common.ImageDisplayHelper;
import app.common.ImageLoadListener;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.UserGoodsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserHistoryAdapter extends BaseAdapter {
	/**
	 * Used only to inflate rows. The adapter keeps this context for as long as the adapter lives.
	 */
	private Context context;
	/**
	 * The list given to the constructor is used directly, not copied, so refreshData changes the
	 * caller's list too. A null list shows zero rows.
	 */
	private List<UserGoodsBean> goodsList;

	public UserHistoryAdapter(Context context, List<UserGoodsBean> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getGoodsBean(position);
	}

	public UserGoodsBean getGoodsBean(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is free for reuse. The row is inflated and its children
		// are looked up once, and the holder is kept as the tag for later reuse.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.user_history_item, null);
			viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_user_history_goods_image);
			viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tv_user_history_goods_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_history_price);
			viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.tv_history_original_price);
			viewHolder.discount = (TextView) convertView.findViewById(R.id.tv_history_iscount);
			viewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_history_discount_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserGoodsBean bean = getGoodsBean(position);
		// When the image load fails, the default_image_140 drawable is shown.
		ImageLoader.getInstance().displayImage(bean.getGoodsImage(),viewHolder.goodsImage, ImageDisplayHelper.displayOptionsForResource(R.drawable.default_image_140),ImageLoadListener.instance);
		viewHolder.goodsName.setText(bean.getGoodsName());
		// Stores the product id on the name view, so the id travels with the row view.
		viewHolder.goodsName.setTag(bean.getProduct_id());
		viewHolder.price.setText(bean.getGoodsPrice());
		viewHolder.originalPrice.setText(AppConstants.RMB_SYMBOL + bean.getGoodsOriginalPrice());
		viewHolder.discount.setText(bean.getGoodsIscount());
		// A discount string that begins with "10", such as "10" or "10.0", hides the original
		// price and discount views. Both branches set the visibility every time, because a
		// recycled row keeps whatever visibility its previous item left.
		if(!TextUtils.isEmpty(bean.getGoodsIscount()) && bean.getGoodsIscount().startsWith("10")){
			viewHolder.originalPrice.setVisibility(View.GONE);
			viewHolder.discount.setVisibility(View.GONE);
			viewHolder.discountText.setVisibility(View.GONE);
		}else{
			viewHolder.originalPrice.setVisibility(View.VISIBLE);
			viewHolder.discount.setVisibility(View.VISIBLE);
			viewHolder.discountText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void refreshData(List<UserGoodsBean> list){
		// Clears first and then copies `list` in, so `list` must not be the adapter's own list.
		// notifyDataSetChanged is needed to make the list view re-query getCount and getView.
		goodsList.clear();
		goodsList.addAll(list);
		notifyDataSetChanged();	
	}
	
	class ViewHolder {
		ImageView goodsImage;
		TextView goodsName;
		TextView price;
		TextView originalPrice;
		TextView discount;
		TextView discountText;
	}

}
