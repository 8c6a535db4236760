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
	private Context context;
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
	public Object getItem(int arg0) {
		return getGoodsBean(arg0);
	}

	public UserGoodsBean getGoodsBean(int arg0) {
		return goodsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (null == arg1) {
			viewHolder = new ViewHolder();
			arg1 = View.inflate(context, R.layout.user_history_item, null);
			viewHolder.goodsImage = (ImageView) arg1.findViewById(R.id.iv_user_history_goods_image);
			viewHolder.goodsName = (TextView) arg1.findViewById(R.id.tv_user_history_goods_name);
			viewHolder.price = (TextView) arg1.findViewById(R.id.tv_history_price);
			viewHolder.originalPrice = (TextView) arg1.findViewById(R.id.tv_history_original_price);
			viewHolder.discount = (TextView) arg1.findViewById(R.id.tv_history_iscount);
			viewHolder.discountText = (TextView) arg1.findViewById(R.id.tv_history_discount_text);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}
		UserGoodsBean bean = getGoodsBean(arg0);
		ImageLoader.getInstance().displayImage(bean.getGoodsImage(),viewHolder.goodsImage, ImageDisplayHelper.displayOptionsForResource(R.drawable.default_image_140),ImageLoadListener.instance);
		viewHolder.goodsName.setText(bean.getGoodsName());
		viewHolder.goodsName.setTag(bean.getProduct_id());
		viewHolder.price.setText(bean.getGoodsPrice());
		viewHolder.originalPrice.setText(AppConstants.RMB_SYMBOL + bean.getGoodsOriginalPrice());
		viewHolder.discount.setText(bean.getGoodsIscount());
		if(!TextUtils.isEmpty(bean.getGoodsIscount()) && bean.getGoodsIscount().startsWith("10")){
			viewHolder.originalPrice.setVisibility(View.GONE);
			viewHolder.discount.setVisibility(View.GONE);
			viewHolder.discountText.setVisibility(View.GONE);
		}else{
			viewHolder.originalPrice.setVisibility(View.VISIBLE);
			viewHolder.discount.setVisibility(View.VISIBLE);
			viewHolder.discountText.setVisibility(View.VISIBLE);
		}
		return arg1;
	}
	
	public void refreshData(List<UserGoodsBean> list){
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
