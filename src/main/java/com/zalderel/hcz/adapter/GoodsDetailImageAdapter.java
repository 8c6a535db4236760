/*
 * Pages a list of product images: each page inflates a new ImageView, loads the bean's m_url into
 * it with a 400x300 placeholder, adds it to the container, and removes it when the pager drops the
 * page.
 */
package com.zalderel.hcz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.ImageDisplayHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.GoodsDetailImagesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页顶部图片的 ViewPager 适配器，每页一张商品图片（中图地址）
 */
public class GoodsDetailImageAdapter extends PagerAdapter {

	private Context context;
	private List<GoodsDetailImagesBean> images = new ArrayList<GoodsDetailImagesBean>();

	public GoodsDetailImageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, not copied, and notifyDataSetChanged makes the pager read the
	 * new count.
	 */
	public void setImages(List<GoodsDetailImagesBean> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is enough to match
		// the two.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = (ImageView) View.inflate(context, R.layout.goods_detail_img_vp, null);
		ImageDisplayHelper.displayImage2(images.get(position).getM_url(), imageView,
				R.drawable.default_image_400x300);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
