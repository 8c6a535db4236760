package com.zalderel.hcz.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页广告位。打开广告商品列表（GoodsBannerListAct）时所用的 Intent 参数名。
 */
public class BannerFragment extends Fragment {

	/** 列表页标题 */
	public static final String TITLE_EXTRA = "title";
	/** 列表页商品 id */
	public static final String GOODS_IDS_EXTRA = "goods_ids";
}
