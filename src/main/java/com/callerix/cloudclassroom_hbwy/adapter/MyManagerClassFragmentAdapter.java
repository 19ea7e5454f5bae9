/*
 * Lists User_Class rows in item_my_class, showing each class name and a status. Status 0 shows the
 * open text in blue1; any other status shows the closed text in date_item_normal. setList can swap
 * the list and, when one is given, the Context used for inflating and colors.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.User_Class;

import java.util.ArrayList;

/**
 * 我的班级列表（type：1 管理的班级，2 已选班级，3 全部班级，各类行样式相同）：班级名称与状态。
 */
public class MyManagerClassFragmentAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<User_Class> list;

	public MyManagerClassFragmentAdapter(Context ctx, ArrayList<User_Class> list, int type) {
		this.ctx = ctx;
		this.list = list;
	}

	/**
	 * A null ctx keeps the previous context; a null list shows as empty.
	 */
	public void setList(Context ctx, ArrayList<User_Class> list, int type) {
		if (ctx != null) {
			this.ctx = ctx;
		}
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no holder, so both views are looked up on every bind.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_my_class, parent, false);
		}
		User_Class clazz = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_class_name)).setText(clazz.getClass_name());
		TextView status = (TextView) convertView.findViewById(R.id.tv_class_status);
		// status 0：班级未结束，可进入学习
		boolean open = clazz.getStatus() == 0;
		status.setText(open ? R.string.class_status_open : R.string.class_status_closed);
		// The color is set on every bind, so a recycled row does not keep the previous class's
		// color.
		status.setTextColor(ctx.getResources().getColor(open ? R.color.blue1 : R.color.date_item_normal));
		return convertView;
	}
}
