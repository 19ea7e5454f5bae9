/*
 * Lists group users by name and avatar, and a tap opens PersonDetailActivity with the tapped user.
 * The case-insensitive name filter from getFilter replaces the adapter's data with the matching
 * users. An empty query brings back the full list the filter was built with. setData swaps the
 * list and redraws.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.GroupUser;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.callerix.cloudclassroom_hbwy.ui.PersonDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter{
	private Context ctx;
	private ArrayList<GroupUser> data;
	private BitmapUtils bitmapUtils;
	public UserAdapter(Context ctx ,ArrayList<GroupUser> data){
		this.ctx = ctx;
		this.data = data;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}
	@Override
	public int getCount() {
		// A null list shows no rows.
		if(data!=null){
			return data.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		if(convertView==null){
			holder = new ViewHolder1();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.person_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder1) convertView.getTag();
		}
		final GroupUser user = data.get(position);
		
		holder.name.setText(user.getRealname());
	
		String url = ImageScal.getImageUrl(user.getAvatar());
		bitmapUtils.display(holder.image, url);
		
		// The listener is set on every bind and reads data at tap time, so after filtering it
		// opens the user now at that position. The user goes into the extras as a Serializable
		// under the key "Serializable".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ctx,PersonDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Serializable", data.get(position));
				intent.putExtras(bundle);
				
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder1 {
		ImageView image;
		TextView name;
	}
	public void setData(ArrayList<GroupUser> arrayList){
		this.data = arrayList;
		notifyDataSetChanged();
	}
	private PersonFilter filter;
	public Filter getFilter(){
		// The filter is created once and keeps the list held at that moment as its source; later
		// setData calls do not change that source.
		if(filter==null){
			filter = new PersonFilter(data);
		}
		return filter;
	}
	private class PersonFilter extends Filter{
		private ArrayList<GroupUser> original;
		public PersonFilter(ArrayList<GroupUser> original){
			this.original = original;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the full source list itself, not a copy.
			if(constraint==null||constraint.length()==0){
				results.values = original;
				results.count = original.size();
			}else{
				ArrayList<GroupUser> filtered = new ArrayList<GroupUser>();
				for(GroupUser f:original){
					// Matching is a substring test on the upper-cased real name and query, so 'ab'
					// matches 'xAbc'.
					if(f.getRealname().toUpperCase().contains(constraint.toString().toUpperCase())){
						filtered.add(f);
					}
				}
				results.values = filtered;
				results.count = filtered.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// performFiltering runs on a worker thread and publishResults on the UI thread, so
			// data is only replaced here, followed by a redraw.
			data = (ArrayList<GroupUser>) results.values;
			UserAdapter.this.notifyDataSetChanged();
		}
		
	}

}
