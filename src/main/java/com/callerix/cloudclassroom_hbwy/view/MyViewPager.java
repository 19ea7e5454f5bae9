/*
 * Makes a ViewPager take the height of its tallest page when the parent does not fix its height.
 * The first super.onMeasure creates and measures the pages. Each child is then measured unbounded
 * at the pager's inner width. Finally the pager is measured again with the largest of those
 * heights as an exact size.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 课程详情页的分页控件。放在 ScrollView 中时高度不定，此时取各页内容的最大高度。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先按原规格测量（此时生成各页），高度不定时再按最高的一页重新测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact height from the parent is kept as it is.
		if (mode == MeasureSpec.EXACTLY) {
			return;
		}
		int childWidth = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// UNSPECIFIED lets each page report its full content height.
			child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		if (mode == MeasureSpec.AT_MOST) {
			// AT_MOST still caps the result: pages up to 900 px tall with a 600 px limit give 600.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
