/*
 * Shows a product's specification options in a grid, five per row. An option gets a red border and
 * a check mark when both its ywhflag and isdef are "true", and an overlay image when its ywhflag
 * is "false". After each cell's first layout, a one-shot listener squares the image from its
 * measured width, sizes the check mark and overlay, and then resizes the whole grid from the row
 * count and that image height. The grid height is recomputed only when the item count differs from
 * the last one used.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.LogUtils;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.GoodsDetailComplexBean;

import java.util.ArrayList;

public class GoodsSpecificationAdapter extends BaseAdapter {
	
	/**
	 * Starts at -1 so the first adjustGridHeight call always resizes, even for an empty list.
	 */
	private int lastCount = -1;
	private Context context;
	private GridView gridView;
	private ArrayList<GoodsDetailComplexBean> specifications;
	
	public GoodsSpecificationAdapter(Context context, GridView gridView) {
		super();
		this.context = context;
		this.gridView = gridView;
		// Always true here, since the field has no initializer, so the adapter starts with its own
		// empty list.
		if(specifications == null) {
			specifications = new ArrayList<GoodsDetailComplexBean>();
		}
	}
	
	/**
	 * clear() empties the previously set list object, which a caller may still hold, unless the
	 * same list is passed again. The new list is kept by reference and must not be null.
	 */
	public void setSpecifications(ArrayList<GoodsDetailComplexBean> specifications) {
		if (this.specifications != specifications) {
			this.specifications.clear();
		}
		this.specifications = specifications;
		notifyDataSetChanged();
	}
	
	/**
	 * Throws on an index outside the current list.
	 */
	public GoodsDetailComplexBean getSpecification(int index) {
		return this.specifications.get(index);
	}
	
	// 按行数与图片高度调整规格网格的高度，每行5个
	private void adjustGridHeight(int imageHeight) {
		// Example: 7 items, a 60 px dimension and a 100 px image give rows = ceil(7 / 5) = 2 and
		// specSize = 62. The height is then 2 * (62 - 2 * 6) + 100 * 2 = 100 + 200 = 300.
		int count = getCount();
		if(lastCount != count) {
			// The grid must sit directly in a LinearLayout, since its params are cast to that
			// type.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gridView.getLayoutParams();
			int rowCount = (int)Math.ceil(count / 5.0d);
			int specSize = (int)context.getResources().getDimension(R.dimen.goods_details_specif_size);
			specSize = specSize + 2;
			layoutParams.height = rowCount * (specSize - (rowCount * 6)) + imageHeight * rowCount;
			gridView.setLayoutParams(layoutParams);
			lastCount = count;
		}
	}
	
	public int getCount() {
		return this.specifications.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the specification; use getSpecification for the bean.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecificationViewHolder holder = null;
		if (convertView == null) {
			holder = new SpecificationViewHolder();
			// Inflated with the application context held in AppConstants rather than the adapter's
			// own context.
			convertView = View.inflate(AppConstants.appContext,
					R.layout.goods_details_specification_item, null);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.iv_gd_specification_goods);
			holder.borderLayout = (RelativeLayout)convertView
					.findViewById(R.id.ly_image_border);
			holder.selectImage = (ImageView) convertView
					.findViewById(R.id.iv_gd_image_select);
			holder.zeroImage = (ImageView) convertView
					.findViewById(R.id.iv_gd_specification_goods_zero);
			convertView.setTag(holder);
		} else {
			holder = (SpecificationViewHolder) convertView.getTag();
		}
		
		final GoodsDetailComplexBean specification = specifications.get(position);
		
		// Highlighted only when both ywhflag and isdef are exactly "true"; null or any other value
		// gets the plain border.
		if("true".equals(specification.getYwhflag())) {
			if ("true".equals(specification.getIsdef())) {
				LogUtils.error(specification.getProduct_id() + "可选", "kx" +"--------" +specification.getYwhflag() + "=" + specification.getIsdef());
				holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_red_border);	
				holder.selectImage.setVisibility(View.VISIBLE);
			} else {
				holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_border);
				holder.selectImage.setVisibility(View.GONE);
			}
		} else {
			holder.borderLayout.setBackgroundResource(R.drawable.goods_detail_border);
			holder.selectImage.setVisibility(View.GONE);
		}
		
		// A null url is passed on as an empty string.
		String imageUrl = specification.getImage_url() == null ? "" : specification.getImage_url();
		ImageDisplayHelper.displayImage2(imageUrl, holder.goodsImage,
				R.drawable.default_image_140);
		
		final SpecificationViewHolder finalHolder = holder;
		// Sizes are known only after layout, so the work waits for this image's first global
		// layout. The listener removes itself at once, so it runs a single time per bind.
		holder.goodsImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				finalHolder.goodsImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The image's width becomes its height, making it square; e.g. a width of 120
				// gives a 120 x 120 image and a 60 x 30 check mark.
				int imageHeight = finalHolder.goodsImage.getMeasuredWidth();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)finalHolder.goodsImage.getLayoutParams();
					layoutParams.height = imageHeight;
					finalHolder.goodsImage.setLayoutParams(layoutParams);
					RelativeLayout.LayoutParams layoutSelect = (RelativeLayout.LayoutParams)finalHolder.selectImage.getLayoutParams();
					layoutSelect.width = imageHeight / 2;
					layoutSelect.height = imageHeight / 4;
					finalHolder.selectImage.setLayoutParams(layoutSelect);
					// The overlay shows only when ywhflag is exactly "false", sized 1.5dp taller
					// than the image. Any other value, including null, hides it.
					if("false".equals(specification.getYwhflag())) {
						finalHolder.zeroImage.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams zeroParams = (RelativeLayout.LayoutParams)finalHolder.zeroImage.getLayoutParams();
						zeroParams.height = AppUtils.dpToPx(context, 1.5f) + imageHeight;
						finalHolder.zeroImage.setLayoutParams(zeroParams);
					}
					else {
						finalHolder.zeroImage.setVisibility(View.GONE);
					}
					// Called from each cell's callback, but the lastCount guard means the grid is
					// resized only once per change in item count.
					adjustGridHeight(imageHeight);
			}			
		});
		return convertView;
	}

	static class SpecificationViewHolder {
		ImageView goodsImage;
		RelativeLayout borderLayout;
		ImageView zeroImage;
		ImageView selectImage;
	}

}
