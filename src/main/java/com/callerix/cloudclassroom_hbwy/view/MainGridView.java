/*
 * Measures the grid with an AT_MOST height far larger than any screen. GridView then sizes itself
 * to all of its rows, and the enclosing scroll container does the scrolling.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页功能宫格：在滚动布局中展开全部行，不自行滚动。
 */
public class MainGridView extends GridView {

	public MainGridView(Context context) {
		super(context);
	}

	public MainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The limit is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
		// bits and the size in the rest.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
