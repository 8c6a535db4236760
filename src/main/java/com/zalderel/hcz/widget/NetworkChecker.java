/*
 * Holds only OnRetryCallback, the no-argument hook that MainBaseFragment's empty view calls on a
 * tap.
 */
package com.zalderel.hcz.widget;

/**
 * 网络检测：网络恢复后重试的回调
 */
public class NetworkChecker {

	/**
	 * 重试回调
	 */
	public interface OnRetryCallback {
		void onRetry();
	}
}
