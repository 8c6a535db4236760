/*
 * Builds one full-screen page of the first-run guide from a page index passed in the arguments
 * bundle. Only the last page listens for taps. That tap records in preferences that the guide was
 * seen, along with the current version code. It then opens the home screen with the launching
 * intent's extras and closes the guide.
 */
package com.zalderel.hcz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.AppUtils;
import app.common.PreferenceHelper;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.HomeAct;

/**
 * 引导页的一页：整屏显示一张图片。点最后一页时记下已看过引导（guide_Key、Version），进入首页。
 */
public class GuideFragment extends Fragment implements View.OnClickListener {

	/** 各页图片，最多三页 */
	public static int[] pages = { R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3 };

	private static final String PAGE_KEY = "page";
	/**
	 * Index into pages; it must lie in 0 to pages.length - 1, or onCreateView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int page;

	public static GuideFragment newInstance(int page) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE_KEY, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, page stays 0, so the first image is shown.
			page = getArguments().getInt(PAGE_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setId(R.id.iv_guide_page);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(pages[page]);
		// 最后一页点击进入首页
		if (page == pages.length - 1) {
			imageView.setOnClickListener(this);
		}
		return imageView;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		// A tap can arrive after the fragment has been detached; with no activity there is nothing
		// to start or finish.
		if (activity == null) {
			return;
		}
		// The flag and version are written before the home screen starts, so the guide counts as
		// seen even if the user leaves at once.
		PreferenceHelper.getInstance().putBoolean("guide_Key", true);
		PreferenceHelper.getInstance().putInt("Version", AppUtils.getVersionCode(activity));
		Intent intent = new Intent(activity, HomeAct.class);
		// 启动页带来的首页数据（如 "getmain"）一并交给首页
		intent.putExtras(activity.getIntent());
		startActivity(intent);
		// Finishing removes the guide from the back stack, so pressing Back on the home screen
		// does not return here.
		activity.finish();
	}
}
