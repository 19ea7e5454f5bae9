/*
 * A DateAdapter whose cells show each month through the month_item string resource, and whose
 * months and selection can be replaced together.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 横向月份条，月份如 "03" 显示为 "03月"；切换年份时用 refresh 换月份。
 */
public class MonthDateAdapter extends DateAdapter {

	public MonthDateAdapter(Context ctx, String[] months) {
		super(ctx, months);
	}

	/**
	 * Sets the array and the selection first and notifies once, so both changes appear in the same
	 * redraw.
	 */
	public void refresh(String[] months, int position) {
		this.dates = months;
		setSelectPosition(position);
		notifyDataSetChanged();
	}

	@Override
	protected String getText(int position) {
		// The month string is the format argument of month_item.
		return ctx.getString(R.string.month_item, dates[position]);
	}
}
