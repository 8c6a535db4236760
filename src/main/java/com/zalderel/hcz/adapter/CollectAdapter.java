/*
 * Binds a list of UserCollectBean entries to list rows, each showing the goods image, name, price,
 * original price and discount, plus an overlay layer that is visible only while edit mode is on.
 * The adapter keeps the list reference handed to the constructor rather than a copy, so the
 * caller's later changes appear after a notifyDataSetChanged. Clicks on a row's close button or
 * overlay layer go to this adapter's onClick. That method reads the CollectTag stored on the
 * clicked view and asks the owning CollectAct to show its cancel tip for that entry.
 */
package com.zalderel.hcz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.CollectAct;
import com.zalderel.hcz.bean.UserCollectBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.AppConstants;
import app.common.ImageDisplayHelper;
import app.common.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount
	 * reports zero rows in that case.
	 */
	private List<UserCollectBean> collects = new ArrayList<UserCollectBean>();
	private CollectAct activity;
	private boolean editMode = false;
	
	@Override
	public Object getItem(int position) {
		return getCollect(position);
	}

	public CollectAdapter(CollectAct activity, List<UserCollectBean> collects) {
		super();
		this.activity = activity;
		this.collects = collects;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		
		// Redraws every visible row so each overlay layer's visibility follows the new mode.
		this.notifyDataSetChanged();
	}

	

	@Override
	public int getCount() {
		return (collects == null ? 0 : collects.size());
	}

	/**
	 * Positions must be below getCount; any other index makes the list throw.
	 */
	public UserCollectBean getCollect(int index) {
		return collects.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated only when none is recycled, and the holder in the row's tag caches
		// the child views so reused rows skip the findViewById lookups.
		if (convertView == null){
			CollectHolder holder = new CollectHolder();
			convertView = View.inflate(activity, R.layout.collect_item, null);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_user_collect_goods_image);
			holder.goodsNameText = (TextView) convertView.findViewById(R.id.tv_user_collect_goods_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_collect_price);
			holder.originalPriceText = (TextView) convertView.findViewById(R.id.tv_collect_original_price);
			holder.discountText = (TextView) convertView.findViewById(R.id.tv_collect_iscount);
			holder.discountLabelText = (TextView)convertView.findViewById(R.id.tv_collect_discount_text);
			holder.closeButton = (ImageButton) convertView.findViewById(R.id.iv_user_collect_close);
			holder.layerLayout = (LinearLayout) convertView.findViewById(R.id.ll_user_collect_layer);
			convertView.setTag(holder);
		} 
		
		UserCollectBean collect = getCollect(position);

		CollectHolder holder = (CollectHolder)convertView.getTag();
		ImageLoader.getInstance().displayImage(collect.getS_url(), holder.goodsImage, 
				ImageDisplayHelper.displayOptionsForResource(R.drawable.default_image_140),
				ImageLoadListener.instance);
		holder.goodsNameText.setText(collect.getGoods_name());
		holder.goodsNameText.setTag(collect.getProduct_id());
		holder.priceText.setText(collect.getGoods_price());
		// With no market price, the original-price field falls back to the goods price, both
		// prefixed with the currency symbol.
		if(collect.getMktprice()==null){
			holder.originalPriceText.setText(AppConstants.RMB_SYMBOL+collect.getGoods_price());
		}else{
			holder.originalPriceText.setText(AppConstants.RMB_SYMBOL+collect.getMktprice());
		}
		
		holder.discountText.setText(collect.getDiscount());
		// A discount starting with "10", such as "10" or "10.0", hides the original price, the
		// discount and its label; an empty or any other discount shows all three. Both branches
		// set all three explicitly because a recycled row keeps the previous row's visibility.
		if(!TextUtils.isEmpty(collect.getDiscount())&&collect.getDiscount().startsWith("10")){
			holder.originalPriceText.setVisibility(View.GONE);
			holder.discountText.setVisibility(View.GONE);
			holder.discountLabelText.setVisibility(View.GONE);
		}else{
			holder.originalPriceText.setVisibility(View.VISIBLE);
			holder.discountText.setVisibility(View.VISIBLE);
			holder.discountLabelText.setVisibility(View.VISIBLE);
		}
		if (isEditMode()) {
			holder.layerLayout.setVisibility(View.VISIBLE);
		} else {
			holder.layerLayout.setVisibility(View.GONE);
		}
		// A new tag on each bind ties the close button and layer to the entry now shown, so a
		// click on a recycled view resolves to the current entry.
		CollectTag collectTag = new CollectTag();
		collectTag.collect = collect;
		collectTag.position = position;
		holder.closeButton.requestFocus();
		holder.closeButton.setOnClickListener(this);
		holder.closeButton.setTag(collectTag);
		
		holder.layerLayout.setOnClickListener(this);
		holder.layerLayout.setTag(collectTag);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The click is reported to NBSEventTrace before it is handled.
		NBSEventTrace.onClickEvent(v);
		CollectTag tag = (CollectTag)v.getTag();
		switch (v.getId()) {
		// Both the overlay layer and the close button lead to the same cancel tip; a tag without
		// an entry is ignored.
		case R.id.ll_user_collect_layer:
		case R.id.iv_user_collect_close:
			if (tag.collect != null) {
				activity.showCancelTip(tag.collect);
			}
			break;
		}
	}
	
	class CollectHolder {
		ImageView goodsImage;
		TextView goodsNameText;
		TextView priceText;
		TextView originalPriceText;
		TextView discountText;
		TextView discountLabelText;
		ImageButton closeButton;
		LinearLayout layerLayout;
	}
	
	class CollectTag {
		public UserCollectBean collect;
		public Integer position;
	}
}
