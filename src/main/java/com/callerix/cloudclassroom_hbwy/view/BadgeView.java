/*
 * Styles a TextView as a small badge when it is built: a red background with rounded corners,
 * white centered 11 sp text and padding on the sides, all sized in dp by scaling with the display
 * density.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色圆角数字角标（白字），内容用 setText 设置。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		// Density turns dp into pixels: at a density of 2.0 the 4 dp padding becomes 8 px and the
		// 16 dp minimum width becomes 32 px, so even a single digit sits in a rounded box.
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (16 * density));
	}
}
