/*
 * Shows Category names with one selected row, whose index is kept in cur_pos. The selected row's
 * text view is enabled and all others are disabled. refresh(pos) moves the selection, and
 * refreshList swaps in a new list and selects the first row. Both call notifyDataSetChanged so the
 * visible rows are bound again with the new state.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Category> list;
	/**
	 * Starts at 0, so the first row is selected at first; a value outside 0..getCount()-1 leaves
	 * every row disabled.
	 */
	private int cur_pos = 0;

	public CategoryAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, null);
			holder = new CategoryHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getName());
		// A new listener is set on each bind and replaces the one left from the row view's earlier
		// use.
		holder.tv_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				System.out.println(v.getClass().getName() + hasFocus);
			}
		});
		// Both branches are needed because a recycled view keeps the enabled state of the row it
		// showed before.
		if (cur_pos == position){
			holder.tv_name.setEnabled(true);
		}
		else{
			holder.tv_name.setEnabled(false);
		}

		return convertView;
	}

	public void refresh(int pos) {
		cur_pos = pos;
		notifyDataSetChanged();
	}

	public void refreshList(List<Category> list) {

		// The selection goes back to 0 because the old index may not exist in the new list.
		cur_pos = 0;
		this.list = list;
		notifyDataSetChanged();
	}

	private class CategoryHolder {
		@ViewInject(R.id.category_tv)
		TextView tv_name;
	}
}
