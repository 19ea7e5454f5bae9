/*
 * Adds nothing to MainGridView, so it inherits the measurement that shows every row at full
 * height.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分类宫格：放在列表头部，与首页宫格一样展开全部行，不自行滚动。
 */
public class MyGridView extends MainGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
