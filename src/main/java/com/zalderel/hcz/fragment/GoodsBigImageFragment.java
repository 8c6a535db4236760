/*
 * Builds one full-screen page of the large-image viewer. The URL travels in the arguments bundle,
 * is read back in onCreate and is loaded into a fitted ImageView; a tap finishes the viewer. The
 * owner is set directly on the instance, not in the bundle, so a fragment the system recreates has
 * no owner and falls back to its host activity.
 */
package com.zalderel.hcz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.ImageDisplayHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.GoodsBigImageAct;

/**
 * 大图页的一页：显示一张商品图片，点击图片关闭大图页。
 */
public class GoodsBigImageFragment extends Fragment implements View.OnClickListener {

	private static final String IMAGE_URL_KEY = "image_url";
	private String imageUrl;
	private GoodsBigImageAct owner;

	public static GoodsBigImageFragment newInstance(String imageUrl, GoodsBigImageAct owner) {
		GoodsBigImageFragment fragment = new GoodsBigImageFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_URL_KEY, imageUrl);
		fragment.setArguments(args);
		fragment.owner = owner;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, imageUrl stays null.
		if (getArguments() != null) {
			imageUrl = getArguments().getString(IMAGE_URL_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_CENTER keeps the whole image visible at its own aspect ratio, leaving empty bands
		// beside it where the shapes differ.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageDisplayHelper.displayImage2(imageUrl, imageView, R.drawable.default_image_400x300);
		imageView.setOnClickListener(this);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		// 点击图片与点击上下空白处一样，关闭大图页
		if (owner != null) {
			owner.finish();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
