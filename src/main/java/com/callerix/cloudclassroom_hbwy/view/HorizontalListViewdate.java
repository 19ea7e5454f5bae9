/*
 * Lays out every adapter item as a child in one row and scrolls them all by a single pixel offset.
 * Adapter changes rebuild every child through fillChildren. onMeasure adds up the child widths.
 * onLayout first moves the offset to reveal the item passed to setSelection, then clamps it to the
 * scrollable range. The view takes every touch and feeds it to a GestureDetector: drags change the
 * offset and request a layout, and taps find the child under the finger and fire the item click.
 */
package com.callerix.cloudclassroom_hbwy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表（期间、年份、月份选择条）：子项从左到右排开，可左右拖动，点击子项回调
 * OnItemClickListener。列表项很少，每项都建成子 View。
 */
public class HorizontalListViewdate extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * onLayout clamps this to the range from 0 to the content width minus the visible width.
	 */
	private int mOffset; // 向左滚动的像素
	private int mSelection = INVALID_POSITION;
	/**
	 * setSelection sets this and the next layout clears it, so the view scrolls to the selection
	 * once and later drags are not pulled back.
	 */
	private boolean mShowSelection;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListViewdate(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector only reports the later scroll and tap events of a gesture when the
				// down event returns true.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Once a drag starts, this keeps ancestors from intercepting the rest of the
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the previous x minus the current x. Dragging left by 30 px adds 30 and
				// shows items further right; onLayout applies the bounds.
				mOffset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds already include the offset, so the raw touch x compares
					// directly. The child index is the adapter position because fillChildren adds
					// one child per item, in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						playSoundEffect(SoundEffectConstants.CLICK);
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its data changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// New data starts scrolled to the left edge.
		mOffset = 0;
		removeAllViewsInLayout();
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		// The child index equals the adapter position, so the selection is looked up directly.
		return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
	}

	/** 选中某项并滚动到能看见它 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		mShowSelection = true;
		requestLayout();
	}

	/** 按适配器重建子项，旧的子 View 作为 convertView 交回适配器 */
	private void fillChildren() {
		int old = getChildCount();
		View[] olds = new View[old];
		for (int i = 0; i < old; i++) {
			olds[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Old children are offered back by index as convertView, so item i can reuse the view
			// that held item i before.
			View child = mAdapter.getView(i, i < old ? olds[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// A child without layout params takes its own width and fills the height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout avoids one layout request per child; a single requestLayout follows
			// the loop.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vPad = getPaddingTop() + getPaddingBottom();
		int total = getPaddingLeft() + getPaddingRight();
		int maxH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed lp.width is used exactly. Otherwise the child is measured with no width
			// limit, so a long label is not squeezed.
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(ws, getChildMeasureSpec(heightMeasureSpec, vPad, lp.height));
			total += child.getMeasuredWidth();
			maxH = Math.max(maxH, child.getMeasuredHeight());
		}
		// For example, children 80, 120 and 100 px wide with 10 px padding on each side ask for
		// 320 px; resolveSize cuts this down if the parent allows less.
		setMeasuredDimension(resolveSize(total, widthMeasureSpec), resolveSize(maxH + vPad, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		// Scrolls only as far as needed to bring the whole selected item into view.
		if (mShowSelection && mSelection >= 0 && mSelection < getChildCount()) {
			int start = 0;
			for (int i = 0; i < mSelection; i++) {
				start += getChildAt(i).getMeasuredWidth();
			}
			int end = start + getChildAt(mSelection).getMeasuredWidth();
			// For example, with items 100 px wide, 250 px visible, offset 0 and selection 3: start
			// is 300 and end is 400, which is more than 250, so the offset becomes 150.
			if (start < mOffset) {
				mOffset = start;
			} else if (end > mOffset + visible) {
				mOffset = end - visible;
			}
		}
		mShowSelection = false;
		// When the content is narrower than the view, content - visible is negative and max makes
		// the offset 0, so the items stay at the left.
		mOffset = Math.max(0, Math.min(mOffset, content - visible));
		int left = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
			left += w;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸全部由本控件处理：拖动滚动，轻点选项
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each event of a gesture reaches the detector, because onInterceptTouchEvent takes all of
		// them away from the children.
		return mGesture.onTouchEvent(ev);
	}
}
