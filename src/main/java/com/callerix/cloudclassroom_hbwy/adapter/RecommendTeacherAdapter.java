/*
 * Feeds teacher cards showing an avatar, a name and a short title. The type passed to the
 * constructor changes behaviour: type 1 caps the count at nine and shows a category badge on
 * positions 0, 3 and 6, while other types show every teacher and leave the badge untouched. The
 * file name in each avatar URL is percent-encoded before BitmapUtils loads it. Null entries keep
 * their slot but hide every view.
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
import com.callerix.cloudclassroom_hbwy.bean.Teacher;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class RecommendTeacherAdapter extends BaseAdapter{
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Teacher> mList;
	private BitmapUtils bitmapUtils;
	private int type;
	
	
	public RecommendTeacherAdapter(Context ctx, List<Teacher> mList,int type) {
		super();
		this.ctx = ctx;
		this.mList = mList;
		this.type = type;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		if (mList!=null) {
			int count = mList.size();
			// With type 1 at most nine teachers are counted, so twelve become nine; other types
			// return the full size.
			if (type == 1) {
				if (count > 9) {
					count = 9;
				}
			}
			return count;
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
			convertView = mInflater.inflate(R.layout.teacher_item, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.tv_total_course = (TextView) convertView.findViewById(R.id.tv_total_course);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Teacher teacher = mList.get(position);
		int width;
		int height;
		width = (MyApplication.getWidth()/3)-10;
		// The avatar is a third of the screen minus 10 wide and (width - 24) * 4 / 3 high, using
		// integer division; a 720-pixel screen gives 230 by 274.
		height = (width-24)*4/3;
		holder.iv_avatar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if(teacher != null){
			// Views are made visible again because a recycled card may have been hidden for a null
			// entry.
			holder.iv_avatar.setVisibility(View.VISIBLE);
			holder.tv_teacher_name.setVisibility(View.VISIBLE);
			holder.tv_total_course.setVisibility(View.VISIBLE);
			String url = ImageScal.getImageUrl(teacher.getAvatar());
			try {
				String filename = FileUtil.getFileName(url);
				String newFilename = URLEncoder.encode(filename, "UTF-8");
				// URLEncoder turns spaces into '+', so every '+' in the URL is then replaced by
				// %20; the file name 'a b.jpg' becomes 'a+b.jpg' and then 'a%20b.jpg'. The file
				// name is replaced wherever it occurs in the URL.
				url = url.replace(filename, newFilename).replace("+", "%20");
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
				bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
				bitmapUtils.display(holder.iv_avatar, url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (type == 1) {
				// Only positions 0, 3 and 6 get a badge, chosen by comparing the teacher type with
				// three string resources; if none matches, no new image is set.
				if (position == 0 || position == 3 || position == 6 ) {
					holder.iv.setVisibility(View.VISIBLE);
					if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.nosocomial))) {
						holder.iv.setImageResource(R.drawable.btn_yuannei);
					} else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.lobby))) {
						holder.iv.setImageResource(R.drawable.btn_yuanwai);
					} else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.abroad))) {
						holder.iv.setImageResource(R.drawable.btn_yuanguoji);
					}
				} else {
					// Other positions hide the badge but keep its space, since an INVISIBLE view
					// still takes part in layout.
					holder.iv.setVisibility(View.INVISIBLE);
				}
				
			}
			holder.tv_teacher_name.setText(teacher.getTeacher_name());
			holder.tv_total_course.setText(teacher.getDuty_title_short());
		} else {
			// A null teacher leaves an empty slot of the same size, so the cards around it stay in
			// place.
			holder.iv.setVisibility(View.INVISIBLE);
			holder.iv_avatar.setVisibility(View.INVISIBLE);
			holder.tv_teacher_name.setVisibility(View.INVISIBLE);
			holder.tv_total_course.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_teacher_name;
		TextView tv_total_course;
		ImageView iv;
	}
	
	public void setList(List<Teacher> mList){
		this.mList = mList;
		this.notifyDataSetChanged();
	}

}
