/*
 * Shows one row per SalesGoodsBean in a plain list. getView inflates or reuses a row, then binds
 * the name, the discount, a full-width image with a mask of the same size, and the start time. A
 * click on a row logs a statistics event and passes that row's goods to the ItemClickCallback, if
 * one is set.
 */
package com.zalderel.hcz.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;

import java.text.DecimalFormat;
import java.util.List;

public class WellOnlineAdapter extends BaseAdapter {
	
	private Activity activity;
	
	/**
	 * Held by reference, not copied, so the caller's changes show once the list view is refreshed.
	 */
	private List<SalesGoodsBean> goods;
	
	private LayoutInflater inflater;
	
	private ItemClickCallback itemClickListener;
	
	private int imageWidth;
	
	private int imageHeight;
	
	private DecimalFormat priceFormat = new DecimalFormat("0.0");
	
	public interface ItemClickCallback{
		public void onItemClick(SalesGoodsBean goods);
	}
	
	/**
	 * A new listener is set on each bind, so a recycled row reports the goods it shows now.
	 */
	class ItemClickListener implements View.OnClickListener{
		private SalesGoodsBean goods;
		

		public ItemClickListener(SalesGoodsBean goods) {
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			//百度统计
			StatService.onEvent(activity.getApplicationContext(), 
							activity.getResources().getString(R.string.hcz_5_list), 
							activity.getResources().getString(R.string.hcz_5_list_tag));
			if(getItemClickListener() != null){
				getItemClickListener().onItemClick(goods);
			}
		}

	}
	
	static class ItemViewHolder{
		LinearLayout timeLayout;//商品开始时间布局
		TextView startTimeView;//商品开始时间
		TextView nameView; //商品名字
		TextView discountView; //商品折扣率
		ImageView productImage; //商品图片
		LinearLayout productLayout; //商品布局
		View maskView; //当前商品遮罩层
		TextView extraView; 
	}

	public WellOnlineAdapter(Activity activity, List<SalesGoodsBean> goods) {
		this.activity = activity;
		this.goods = goods;//接收传入的数据
		
		inflater = LayoutInflater.from(activity);
		int width = AppUtils.getScreenWidth(activity);
		// Example: on a 1080px screen where 16dp is 48px, images are 1032 wide and 1032/2.29 = 450
		// tall (truncated).
		imageWidth = width - AppUtils.dpToPx(activity, 16.0F);
		imageHeight = (int) (imageWidth / 2.29);
	}
	
	 
	public ItemClickCallback getItemClickListener() {
		return itemClickListener;
	}


	public void setItemClickListener(ItemClickCallback listener) {
		this.itemClickListener = listener;
	}


	@Override
	public int getCount() {
		return goods.size();
	}

	public SalesGoodsBean getGoods(int position){
		return goods.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getGoods(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		// A recycled convertView already carries its ItemViewHolder as tag, so the view lookups
		// run only once per inflated row.
		if(convertView == null){
			//新建一个
			convertView = inflater.inflate(R.layout.main_well_online_adapter, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.productLayout = (LinearLayout)convertView.findViewById(R.id.product_layout);//从布局中获取控件
			itemViewHolder.productImage = (ImageView)convertView.findViewById(R.id.img_product);
			itemViewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_product_name);
			
			itemViewHolder.discountView = (TextView)convertView.findViewById(R.id.tv_discount_num);
			itemViewHolder.startTimeView = (TextView)convertView.findViewById(R.id.tv_no_start_time);
			itemViewHolder.maskView =  convertView.findViewById(R.id.img_product_mask);
			convertView.setTag(itemViewHolder);//tag记录布局
		}else{
			itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		SalesGoodsBean goodsInfo = getGoods(position);//根据位置获取商品的信息
	
		itemViewHolder.productLayout.setOnClickListener(new ItemClickListener(goodsInfo));//点击事件
		itemViewHolder.nameView.setText(goodsInfo.getName());//设置商品名字
		//设置商品折扣率
		try {
			if(!TextUtils.isEmpty(goodsInfo.getDiscount_rate())){
				// Example: "6.04" parses to a float just under 6.04 and prints as "6.0"; "9"
				// prints as "9.0".
				itemViewHolder.discountView.setText(priceFormat.format(Float.valueOf(goodsInfo.getDiscount_rate())));
			}else itemViewHolder.discountView.setText("0.0");
		} catch (Exception e) {
		}
		RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) itemViewHolder.productImage.getLayoutParams();//设置商品图片的属性
		layoutParams.width = imageWidth;
		layoutParams.height = imageHeight;
		itemViewHolder.productImage.setLayoutParams(layoutParams);
		ImageDisplayHelper.displayImage(goodsInfo.getApp_intro_image(), itemViewHolder.productImage, R.drawable.default_image_720x300);
		
		// The mask gets the image's size. Both sizes are set on every bind because they live in
		// the layout params of reused views.
		RelativeLayout.LayoutParams maskLayoutParams =  (RelativeLayout.LayoutParams) itemViewHolder.maskView.getLayoutParams();
		maskLayoutParams.width = imageWidth;
		maskLayoutParams.height = imageHeight;
		itemViewHolder.maskView.setLayoutParams(maskLayoutParams);
		// to_time is written on every bind, with no flag check.
		itemViewHolder.startTimeView.setText(goodsInfo.getTo_time());
		return convertView;
	}

}
