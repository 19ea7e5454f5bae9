/*
 * Shows Assign items as list rows with alternating background colours, and draws in blue the row
 * whose assign name equals the name given to the constructor. getView reuses recycled row views: a
 * ListHolder is stored in the view's tag, and its text view is filled by xUtils annotation
 * injection, so each row view is inflated and injected only once.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Assign;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AssignAdapter extends BaseAdapter {

	private Context ctx;

	private LayoutInflater mInflater;
	private List<Assign> list;
	private BitmapUtils bitmapUtils;
	private int count = 10;
	private String name;


	/**
	 * name is compared with each item's assign name through String.equals, so a null name
	 * highlights no row.
	 */
	public AssignAdapter(Context ctx, List<Assign> list,String name) {
		this.ctx = ctx;
		this.list = list;
		this.name=name;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no recycled row is available, so a new row is inflated and
		// injected; otherwise the holder is read back from the tag set when that view was created.
		ListHolder holder=null;
		if(convertView == null){
			convertView=mInflater.inflate(R.layout.item_assign, null);
            holder = new ListHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
		}else{
			 holder = (ListHolder) convertView.getTag();
		}
		
		// The low bit of the position picks the colour: rows 0 and 2 get gray1, rows 1 and 3 get
		// white.
		final int parity = position & 1;
		convertView.setBackgroundResource(parity == 0 ? R.color.gray1  : R.color.white);
		
		holder.tv_assign_name.setText(list.get(position).getAssign_name());
		// Both branches set the colour because a recycled view may still hold the blue of the row
		// it showed before.
		if(list.get(position).getAssign_name().equals(name)){
			holder.tv_assign_name.setTextColor(ctx.getResources().getColor(R.color.blue1));
		} else {
			holder.tv_assign_name.setTextColor(ctx.getResources().getColor(R.color.text_dark));
		}
		
		return convertView;
	}
	
	/**
	 * Fields are bound by ViewUtils.inject through the ViewInject id, not by findViewById.
	 */
	private class ListHolder{
		 @ViewInject(R.id.tv_assign_name)
		 TextView tv_assign_name;
	 }
	/**
	 * 刷新
	 */
	public void refreshCount() {

		count = count + 10;
		notifyDataSetChanged();
	}
}
