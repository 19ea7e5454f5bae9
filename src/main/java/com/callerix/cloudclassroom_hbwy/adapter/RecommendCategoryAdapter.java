/*
 * Feeds a grid of up to six subject tiles, each with an image and a name. getView reuses a tagged
 * holder, sizes the image to a third of the screen width and loads it with BitmapUtils. setList
 * swaps in a new list and redraws.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RecommendCategoryAdapter extends BaseAdapter{
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Subject> mList;
	private BitmapUtils bitmapUtils;
	
	
	public RecommendCategoryAdapter(Context ctx, List<Subject> mList) {
		super();
		this.ctx = ctx;
		this.mList = mList;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// A null list gives zero tiles; otherwise the count is capped at six, so ten subjects show
		// six.
		if (mList!=null) {
			if (mList.size()>6) {
				return 6;
			} else {
				return mList.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_subject, null);
			holder = new ViewHolder();
			holder.iv_subject = (ImageView) convertView.findViewById(R.id.iv_subject);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = mList.get(position);
		int width = (MyApplication.getWidth()/3)-10;
		// The tile is a third of the screen minus 10 wide and (width - 24) * 123 / 90 high, using
		// integer division; a 720-pixel screen gives width 230 and height 206 * 123 / 90 = 281.
		int height = (width-24)*123/90;
		holder.iv_subject.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		holder.tv_name.setText(subject.getName());
		// Placeholders are set on every bind before display, so the default subject image stands
		// in while loading and on failure.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		String url = ImageScal.getImageUrl(subject.getLogo2());
		bitmapUtils.display(holder.iv_subject, url);
		return convertView;
	}
	class ViewHolder {
		ImageView iv_subject;
		TextView tv_name;
	}
	
	/**
	 * Replaces the source list, which may be null, and asks the grid to redraw.
	 */
	public void setList(List<Subject> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}

}
