/*
 * A LinearLayout that passes each size change, with the new and old width and height, to one
 * optional listener after the normal handling.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听者（如软键盘弹出使窗口变矮），供登录页调整布局。
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	/**
	 * Android also reports the first size the view gets, with oldw and oldh both 0.
	 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept; a new call replaces the old one, and null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
