/*
 * Adds no behaviour to TextView; it only forwards the XML constructor.
 */
package com.zalderel.hcz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示金额的 TextView
 */
public class MoneyTextView extends TextView {

	public MoneyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
