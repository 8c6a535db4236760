/*
 * Binds shopping-cart entries to rows. A mode string picks the layout: in mode "0" the quantity
 * and subtotal sections show and entries with status "2" or "3" are unchecked and cannot be
 * selected, while any other mode hides those sections and keeps every checkbox enabled. The
 * adapter keeps the list given to its constructor, and setData refills that same list in place
 * before redrawing. A checkbox click updates the entry's checked flag, then either sends a Message
 * to the owning ShoppingCarAct's messageHandler (mode "0") or asks that activity to sync all
 * checkboxes. The minus and plus buttons step the entry's quantity within 1 to 99.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.ShoppingCarAct;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.widget.MoneyTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.AppConstants;
import app.common.ImageDisplayHelper;

import java.util.ArrayList;

public class ShoppingCarAdapter  extends BaseAdapter{
	/**
	 * Cast to ShoppingCarAct in the checkbox listener, so it must be that activity type.
	 */
	private Activity activity;
	private ArrayList<ShoppingCarBean> carList;
	/**
	 * Compared with "0" in getView and in the checkbox listener by calling equals on it, so it
	 * must not be null.
	 */
	private String mode ;//模式
	public ShoppingCarAdapter(Activity activity, ArrayList<ShoppingCarBean> list, String mode){
		this.activity = activity;
		this.carList = list;
		this.mode = mode;
		
	}
	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	
	public void setMode(String mode){
		this.mode = mode;
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Goes through setMode, so the list change and the new mode cause a single redraw.
	 */
	public void setData(ArrayList<ShoppingCarBean> list, String mode){
		carList.clear();
		carList.addAll(list);
		setMode(mode);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated only when none is recycled; the holder kept in the tag caches every
		// child view for reuse.
		if (convertView == null){
			convertView = LayoutInflater.from(activity)
					.inflate(R.layout.shopping_car_item, parent,false);
			CartItemHolder holder = new CartItemHolder();
			holder.checkBox =  (CheckBox) convertView.findViewById(R.id.iv_shopping_cart_checked);
			holder.productImage = (ImageView) convertView.findViewById(R.id.iv_shopping_cart_product);
			holder.productName = (TextView) convertView.findViewById(R.id.tv_shopping_cart_product_name);
			holder.productLabel = (TextView) convertView.findViewById(R.id.tv_shopping_cart_product_label);
			holder.countText = (TextView) convertView.findViewById(R.id.tv_shopping_cart_size);
			holder.unitPriceText = (MoneyTextView) convertView.findViewById(R.id.tv_shopping_cart_color);
			holder.priceText = (MoneyTextView) convertView.findViewById(R.id.tv_shopping_cart_price);
			holder.quantityLayout = (LinearLayout) convertView.findViewById(R.id.ll_shopping_cart_gesl);
			holder.subtotalLayout = (LinearLayout) convertView.findViewById(R.id.ll_shopping_cart_xj);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_cart_bottom);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlItem);
			holder.stateText = (TextView) convertView.findViewById(R.id.tvState);
			
			
			holder.minusButton = (ImageView) convertView.findViewById(R.id.iv_minus_goods);
			holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add_goods);
			holder.quantityText = (TextView) convertView.findViewById(R.id.tv_goods_number);
			
			convertView.setTag(holder);
		}
		final ShoppingCarBean item = (ShoppingCarBean) getItem(position);
		final CartItemHolder holder = (CartItemHolder) convertView.getTag();
		
		String area_type = item.getArea_type();
		// Area types "2" and "3" show the area name on two different background colors; any other
		// value, including null, hides the label.
		if("2".equals(area_type)){
			holder.productLabel.setText(item.getArea_app_name());
			holder.productLabel.setBackgroundColor(activity.getResources().getColor(R.color.c_f98700));
			holder.productLabel.setVisibility(View.VISIBLE);
		}else if("3".equals(area_type)){
			holder.productLabel.setText(item.getArea_app_name());
			holder.productLabel.setBackgroundColor(activity.getResources().getColor(R.color.c_00c3d5));
			holder.productLabel.setVisibility(View.VISIBLE);
		}else{
			holder.productLabel.setVisibility(View.GONE);
		}
		// Listeners are attached again on every bind so each closure captures this row's entry and
		// holder; on a recycled view the old listener would otherwise change the entry that was
		// bound before.
		holder.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// The new count comes from the quantity text, not the bean, so that text must hold
				// an integer. For example, text "2" gives 1, which disables the minus button and
				// switches it to the hidden icon. Only the bean and the quantity text change here;
				// the count and subtotal fields are not updated.
				int goods_number = Integer.parseInt(holder.quantityText
						.getText().toString()) - 1;
				
				if(goods_number == 1)
					v.setEnabled(false);
				
				item.setQuantity("" + goods_number);
				holder.quantityText.setText("" + goods_number);
				
				holder.addButton.setEnabled(true);
				if(1 == goods_number)
					holder.minusButton.setImageResource(R.drawable.icon_minus_hid);
				
				// Going from 99 down to 98 restores the normal plus icon; the plus button is
				// re-enabled above for every step down.
				if(98 == goods_number)
					holder.addButton.setImageResource(R.drawable.icon_add);
			}
		});
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				int goods_number = Integer.parseInt(holder.quantityText
						.getText().toString()) + 1;
				// Text "98" gives 99, the upper limit, which disables the plus button and shows
				// its hidden icon; going from 1 to 2 restores the minus icon.
				if(goods_number == 99)
					v.setEnabled(false);
				
				item.setQuantity("" + goods_number);
				holder.quantityText.setText("" + goods_number);
				
				holder.minusButton.setEnabled(true);
				if(99 == goods_number)
					holder.addButton.setImageResource(R.drawable.icon_add_hid);
				
				if(2 == goods_number)
					holder.minusButton.setImageResource(R.drawable.icon_minus);
			}
		});
		
		// The checked state comes from the bean, and the entry is stored in the tag for the
		// listener to read back.
		holder.checkBox.setChecked(item.isChecked());
		holder.checkBox.setTag(item);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				CheckBox cb = (CheckBox) v;
				ShoppingCarAct act = (ShoppingCarAct)activity;
				boolean isCheck = cb.isChecked();
				item.setChecked(isCheck);
				ShoppingCarBean taggedItem = (ShoppingCarBean)v.getTag();
				// In mode "0" the list is redrawn first, then a Message carries the entry as obj
				// with what 2 when it was checked and 1 when it was unchecked; in other modes the
				// activity resyncs all checkboxes instead.
				if(mode.equals("0")){
					setMode(mode);
					Message msg = new Message();
					if(isCheck){
						msg.what = 2;
					}else{
						msg.what = 1;
					}
					msg.obj = taggedItem;
					act.messageHandler.sendMessage(msg);
				}else{
					act.syncAllCheckBox();
				}
				
			}
		});
		// Mode "0": the bottom layout is always hidden, and the status decides whether the
		// quantity and subtotal sections show.
		if(mode.equals("0")){
			holder.checkBox.setChecked(item.isChecked());
			holder.bottomLayout.setVisibility(View.GONE);
			// Status "2" clears the bean's own checked flag as well as the box, so the entry stays
			// unselected after every bind. It also shows the status text on a grey background and
			// hides quantity and subtotal.
			if( "2".equals(item.getStatus())){
				holder.checkBox.setChecked(false);
				item.setChecked(false);
				holder.checkBox.setEnabled(false);
				holder.stateText.setText(item.getStatusDesc());
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.c_f5f5f5));
				holder.stateText.setVisibility(View.VISIBLE);
				holder.quantityLayout.setVisibility(View.GONE);
				holder.subtotalLayout.setVisibility(View.GONE);
			}else if("3".equals(item.getStatus())){
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
				holder.stateText.setText(item.getStatusDesc());
				holder.checkBox.setChecked(false);
				item.setChecked(false);
				holder.checkBox.setEnabled(false);//不能选择
				holder.quantityLayout.setVisibility(View.GONE);
				holder.subtotalLayout.setVisibility(View.GONE);
				holder.stateText.setVisibility(View.VISIBLE);
			}else{
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
				holder.checkBox.setEnabled(true);//可以选择
				holder.quantityLayout.setVisibility(View.VISIBLE);
				holder.subtotalLayout.setVisibility(View.VISIBLE);
				holder.stateText.setVisibility(View.GONE);
				
			}
		}else{
			// Other modes: quantity, subtotal and bottom start hidden, and checkboxes stay enabled
			// whatever the status.
			holder.checkBox.setChecked(item.isChecked());
			holder.quantityLayout.setVisibility(View.GONE);
			holder.subtotalLayout.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			// Status "2" keeps the bottom layout hidden and uses its own grey background.
			if( "2".equals(item.getStatus())){
				holder.checkBox.setEnabled(true);
				holder.stateText.setText(item.getStatusDesc());
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.c_e3e3e3));
				holder.stateText.setVisibility(View.VISIBLE);
			}else if("3".equals(item.getStatus())){
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
				holder.stateText.setText(item.getStatusDesc());
				holder.checkBox.setEnabled(true);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.stateText.setVisibility(View.VISIBLE);
			}else{
				holder.itemLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.checkBox.setEnabled(true);
				holder.stateText.setVisibility(View.GONE);
			}
		}
		
		ImageDisplayHelper.displayImage2(item.getL_url() , holder.productImage,R.drawable.default_image_140);
		holder.productName.setText(item.getName());
		holder.countText.setText(item.getQuantity());
		holder.unitPriceText.setText(AppConstants.RMB_SYMBOL+item.getPrice());
		holder.priceText.setText(AppConstants.RMB_SYMBOL+item.getXj());
		holder.checkBox.setTag(item);
		// The quantity must be a non-null string. A value of "1" disables minus and "99" disables
		// plus; every other value re-enables both, which a recycled row needs.
		String quantity = item.getQuantity();
		if(quantity.equals("1")){
			holder.minusButton.setEnabled(false);
			holder.minusButton.setImageResource(R.drawable.icon_minus_hid);
		}else{
			holder.minusButton.setEnabled(true);
			holder.minusButton.setImageResource(R.drawable.icon_minus);
		}
		if(quantity.equals("99")){
			holder.addButton.setEnabled(false);
			holder.addButton.setImageResource(R.drawable.icon_add_hid);
		}else{
			holder.addButton.setEnabled(true);
			holder.addButton.setImageResource(R.drawable.icon_add);
		}
		
		// Set last because the minus and plus listeners read their starting count from this text.
		holder.quantityText.setText(quantity);

		return convertView;
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	static class CartItemHolder {
		public RelativeLayout itemLayout;
		public TextView stateText;
		public LinearLayout bottomLayout;
		public CheckBox checkBox;
		public ImageView productImage;
		public TextView productName;
		public TextView productLabel;
		public TextView countText;
		public MoneyTextView unitPriceText;
		public MoneyTextView priceText;
		public LinearLayout quantityLayout;
		public LinearLayout subtotalLayout;
		public ImageView minusButton;
		public ImageView addButton;
		public TextView quantityText;
	}
}
