/*
 * Shows an array of strings as cells of item_date, painting the cell at selectPosition in blue1
 * and every other cell in date_item_normal. Subclasses can change a cell's text by overriding
 * getText, and can replace the protected dates array.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 横向日期条（期间或年份），选中项以蓝色显示。
 */
public class DateAdapter extends BaseAdapter {

	protected Context ctx;
	protected String[] dates;
	/**
	 * Starts at 0, so the first cell is highlighted until another position is set.
	 */
	private int selectPosition;

	public DateAdapter(Context ctx, String[] dates) {
		this.ctx = ctx;
		this.dates = dates;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new highlight appears only when cells are next
	 * bound.
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}

	@Override
	public int getCount() {
		// A null array gives zero cells.
		return dates == null ? 0 : dates.length;
	}

	@Override
	public Object getItem(int position) {
		return dates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 单元格显示的文字 */
	protected String getText(int position) {
		return dates[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_date, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_date);
		tv.setText(getText(position));
		// The color is set on every bind, so a recycled cell never keeps the highlight from
		// another position.
		tv.setTextColor(ctx.getResources().getColor(
				position == selectPosition ? R.color.blue1 : R.color.date_item_normal));
		return convertView;
	}
}
