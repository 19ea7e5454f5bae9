/*
 * Lists subjects in rows showing a cover image, a name, a course count and a total study time,
 * with the numbers drawn in blue. Rows alternate between two background colours. The constructor
 * configures the BitmapUtils from BitmapHelp to load on one thread and to scale images to at most
 * 90 by 130. getView skips reloading an image the same view already shows, and refresh swaps the
 * list and redraws.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter{
	private Context ctx;
	private List<Subject> list;
	private LayoutInflater mInflater;
	private int count = 10;
	private BitmapUtils bitmapUtils;
	public SubjectListAdapter(Context ctx, List<Subject> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		// Loads run on one thread, and bitmaps are scaled to fit within 90 by 130 instead of being
		// shown at their original size.
		bitmapUtils.configThreadPoolSize(1);
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configDefaultBitmapMaxSize(90, 130);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectListHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_subject, null);
			holder = new SubjectListHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubjectListHolder) convertView.getTag();
		}
		// Even positions get gray1 and odd ones white; the background is set on every bind because
		// a recycled row still carries the previous row's colour.
		if ((position&1)==0) {
			convertView.setBackgroundResource(R.color.gray1);
		}else {
			convertView.setBackgroundResource(R.color.white);
		}
		String imagePath = ImageScal.getImageUrl(list.get(position).getLogo1());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		// The image view's tag holds the last path sent to it, so a recycled view already showing
		// this path is not reloaded; the tag is set after the display call.
		if (!imagePath.equals(holder.iv_course.getTag())) {
			bitmapUtils.display(holder.iv_course, imagePath);
			holder.iv_course.setTag(imagePath);
		}
		holder.subject_name.setText(list.get(position).getName());
		int course_count = list.get(position).getCourse_count();
		String course_counts = String.format(ctx.getResources().getString(R.string.tv_course_count), course_count);
		// The blue span covers the first occurrence of the count's digits in the formatted text,
		// so a count of 12 colours the first '12' found.
		int countStart = course_counts.indexOf(String.valueOf(course_count));
		int countEnd = String.valueOf(course_count).length()+countStart;
		SpannableStringBuilder countText = new SpannableStringBuilder(course_counts);
		ForegroundColorSpan countSpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue));
		countText.setSpan(countSpan,countStart,countEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.course_count.setText(countText);
		// The total period is divided by 60 and rounded to one decimal; 95 gives 95 / 60 * 10 =
		// 15.83, which rounds to 16 and becomes 1.6.
		float total_period = Math.round(list.get(position).getTotal_period()/60f*10f)/10f;
		String total_periods= String.format(ctx.getResources().getString(R.string.tv_total_period), total_period);
		// The span is found by searching for String.valueOf of the rounded float, such as '1.6'.
		int periodStart = total_periods.indexOf(String.valueOf(total_period));
		int periodEnd = String.valueOf(total_period).length()+periodStart;
		SpannableStringBuilder periodText = new SpannableStringBuilder(total_periods);
		ForegroundColorSpan periodSpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue));
		periodText.setSpan(periodSpan,periodStart,periodEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.total_period.setText(periodText);
		return convertView;
	}
	
	/**
	 * Replaces the source list; getCount reads its size, so the list must not be null.
	 */
	public void refresh(List<Subject> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void refreshCount(){
		count = count+10;
		notifyDataSetChanged();
	}
	
	private class SubjectListHolder{
		@ViewInject(R.id.iv_course)
		ImageView iv_course;
		@ViewInject(R.id.tv_subject_name)
		TextView subject_name;
		@ViewInject(R.id.tv_course_count)
		TextView course_count;
		@ViewInject(R.id.tv_total_period)
		TextView total_period;
	}

}
