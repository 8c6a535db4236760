/*
 * Builds and shows a short Toast as soon as it is constructed, using the shared application
 * context from AppConstants; the horizontal offset is always 0, and the success flag never changes
 * what appears.
 */
package com.zalderel.hcz.widget;

import android.view.Gravity;
import android.widget.Toast;

import app.common.AppConstants;

/**
 * 提示框：创建即显示一条短时间的 Toast。只能在主线程中使用。
 */
public class ToastDialog {

	/**
	 * @param msg 提示文字
	 * @param gravity 显示位置；0（Gravity.NO_GRAVITY）表示底部居中
	 * @param yOffset 距该位置的竖直偏移（像素）
	 * @param success 成功提示还是失败提示；文字提示对两者显示方式相同
	 */
	public ToastDialog(String msg, int gravity, int yOffset, boolean success) {
		Toast toast = Toast.makeText(AppConstants.appContext, msg, Toast.LENGTH_SHORT);
		// Gravity.NO_GRAVITY is 0, so a caller passing 0 gets bottom centre, with yOffset then
		// counted up from the bottom edge.
		if (gravity == Gravity.NO_GRAVITY) {
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		toast.setGravity(gravity, 0, yOffset);
		toast.show();
	}
}
