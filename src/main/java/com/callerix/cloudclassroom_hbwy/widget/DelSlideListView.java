/*
 * All swipe handling happens in dispatchTouchEvent, before ListView's own touch handling, and it
 * follows one gesture at a time from its down point. mOpenRow and mDeleteView hold the single open
 * row. hideDelete scrolls that row back and clears both fields; close does the same and also tells
 * the listener. mClosing and mConsumed decide whether the later events of a gesture still reach
 * the list.
 */
package com.callerix.cloudclassroom_hbwy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 左滑删除列表：在一行上向左滑，且 OnDeleteListioner.isCandelete(position) 为真时，把该行向左滚动出
 * 删除按钮的宽度，露出行布局右侧屏幕外的删除按钮（id 为 delete_action），点它由适配器回调 onDelete(position)。
 * 删除按钮显示时，在它以外轻点或滑动都会收起它并回调 onBack()，这次手势不再交给列表。
 */
public class DelSlideListView extends ListView implements ListViewonSingleTapUpListenner {
	private OnDeleteListioner mListener;
	private View mOpenRow; // 已滑开的行
	private View mDeleteView; // 该行露出的删除按钮
	private float mDownX, mDownY;
	private int mDownPosition;
	private boolean mClosing; // 本次手势用来收起删除按钮
	private boolean mConsumed; // 本次手势已被拦下，不交给列表
	private final int mTouchSlop;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mListener = listener;
	}

	/** 删除完成后收起删除按钮 */
	public void deleteItem() {
		// Unlike close, this does not call onBack.
		hideDelete();
	}

	/** 删除按钮显示时轻点列表：收起 */
	@Override
	public void onSingleTapUp() {
		close();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The distance from the down point. On ACTION_DOWN it is measured from the previous
		// gesture's point, and that value is not used.
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		boolean moved = Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			// A down outside the shown delete button starts a closing gesture, which is swallowed
			// whole. A down on the button passes through so the button's own click works.
			mClosing = mDeleteView != null && !onDeleteView(ev);
			mConsumed = mClosing;
			if (mConsumed) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mClosing) {
				// A drag past the touch slop closes the button at once; a tap closes it on up
				// instead.
				if (moved) {
					mClosing = false;
					close();
				}
				return true;
			}
			if (mConsumed) {
				return true;
			}
			// Opens only for a mostly horizontal leftward drag past the slop that began on a row.
			// With a slop of 16, dx -20 and dy 5 opens the row, but dx -20 and dy 25 does not.
			if (mDeleteView == null && dx < -mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& mDownPosition != INVALID_POSITION && mListener != null
					&& mListener.isCandelete(mDownPosition)) {
				showDelete(mDownPosition);
				mConsumed = true;
				// 取消列表这次的按下、点击和滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends a closing gesture without closing the button.
			if (mClosing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				onSingleTapUp();
			}
			mClosing = false;
			if (mConsumed) {
				mConsumed = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean onDeleteView(MotionEvent ev) {
		// The button's bounds are moved into list coordinates so they can be compared with the
		// touch point.
		Rect r = new Rect(0, 0, mDeleteView.getWidth(), mDeleteView.getHeight());
		try {
			offsetDescendantRectToMyCoords(mDeleteView, r);
		} catch (IllegalArgumentException e) {
			return false; // 该行已不在列表中
		}
		return r.contains((int) ev.getX(), (int) ev.getY());
	}

	private void showDelete(int position) {
		// Rows are children at their offset from the first visible position; a position off screen
		// gives null, and nothing opens.
		View row = getChildAt(position - getFirstVisiblePosition());
		View delete = row == null ? null : row.findViewById(R.id.delete_action);
		if (delete != null) {
			// Scrolling the row's content by the button's width brings the button in from the
			// right edge.
			row.scrollTo(delete.getWidth(), 0);
			mOpenRow = row;
			mDeleteView = delete;
		}
	}

	private void hideDelete() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
			mDeleteView = null;
		}
	}

	private void close() {
		if (mDeleteView != null) {
			hideDelete();
			if (mListener != null) {
				mListener.onBack();
			}
		}
	}
}
