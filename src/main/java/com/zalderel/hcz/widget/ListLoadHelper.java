/*
 * Holds only ListReadyCallback, a no-argument hook for when a page's list is ready.
 */
package com.zalderel.hcz.widget;

/**
 * 列表加载辅助：页面列表准备好后的回调
 */
public class ListLoadHelper {

	/**
	 * 列表准备好时回调
	 */
	public interface ListReadyCallback {
		void onReady();
	}
}
