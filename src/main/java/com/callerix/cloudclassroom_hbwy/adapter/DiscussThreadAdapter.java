/*
 * Lists Thread1 discussion threads, each with topic, post day, author, counts and content. The
 * content is cut to the height of maxDescripLine lines and has an arrow that expands or collapses
 * it. After each bind, a Runnable posted to a Handler checks the laid-out line count. It then
 * either shows the arrow or shrinks the text view to its real number of lines. Tapping the arrow
 * animates the text view's height between the cut height and the full height over 350 ms and swaps
 * the arrow drawable.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Thread1;

import java.util.List;

public class DiscussThreadAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	private List<Thread1> list;
	/**
	 * The collapsed height is getLineHeight() * 5.
	 */
	int maxDescripLine = 5;

	public DiscussThreadAdapter(Context ctx, List<Thread1> list) {

		this.ctx = ctx;
		this.list = list;

		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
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

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discuss_thread_item, null);
			holder = new ViewHolder();
			holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.tv_post_time = (TextView) convertView.findViewById(R.id.tv_post_time);
			holder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
			holder.tv_browse_count = (TextView) convertView.findViewById(R.id.tv_browse_count);
			holder.tv_reply_count = (TextView) convertView.findViewById(R.id.tv_reply_count);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.expand_view = (ImageView) convertView.findViewById(R.id.expand_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Thread1 thread = list.get(position);
		holder.tv_topic.setText(thread.getTopic());
		// Keeps the first 11 characters, so the post time must have at least 11 characters or
		// substring throws.
		holder.tv_post_time.setText(thread.getPost_time().substring(0, 11));
		holder.tv_realname.setText(thread.getRealname());
		holder.tv_browse_count.setText(thread.getBrowse_count());
		holder.tv_reply_count.setText(thread.getReply_count());
		holder.tv_content.setText(thread.getContent());
		// The height is reset to the collapsed value on every bind because a recycled row may have
		// been left expanded.
		holder.tv_content.setHeight(holder.tv_content.getLineHeight() * maxDescripLine);
		holder.expand_view.setBackgroundResource(R.drawable.btn_group_open);
		if (!holder.tv_content.getText().equals("")) {
			holder.tv_content.setVisibility(View.VISIBLE);
		} else {
			holder.tv_content.setVisibility(View.GONE);
		}

		
		final ViewHolder holder1 = holder;

		// 布局完成后根据行数决定是否显示展开按钮
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				if (holder1.tv_content.getLineCount() > maxDescripLine) {
					holder1.expand_view.setVisibility(View.VISIBLE);
				} else {
					holder1.expand_view.setVisibility(View.GONE);
					// Short content is shrunk to its own lines: 3 lines at 40 px become 120 px
					// instead of 200 px.
					holder1.tv_content.setHeight(holder1.tv_content.getLineHeight() * holder1.tv_content.getLineCount());
				}
			}
		});
			
			// A new listener is made on each bind, so isExpand starts false again, which matches
			// the collapsed height set above.
			holder1.expand_view.setOnClickListener(new View.OnClickListener() {
				   boolean isExpand;//箭头方向是否朝下
				   //展开和收起的时候文本动画
				 @Override
				public void onClick(View v) {
					 isExpand = !isExpand;
					 // Stops any running height animation so the current height becomes the start
					 // value; a tap halfway through continues from that height.
					 holder1.tv_content.clearAnimation();
					 final int startValue = holder1.tv_content.getHeight();
					 int endValue = 0;
					 RotateAnimation mRotateAnimation;
					 if (isExpand) {//方向朝下
						 // The full height is getLineHeight() * getLineCount(), for example 8
						 // lines at 40 px gives 320 px.
						 endValue=holder1.tv_content.getLineHeight()*holder1.tv_content.getLineCount();
						 mRotateAnimation=new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						 mRotateAnimation.setDuration(350);
						 mRotateAnimation.setFillAfter(true);
						 holder1.expand_view.setBackgroundResource(R.drawable.btn_group_close);
					} else {//反之,箭头朝上
						endValue=holder1.tv_content.getLineHeight()*maxDescripLine;
						mRotateAnimation=new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						mRotateAnimation.setDuration(350);
						mRotateAnimation.setFillAfter(true);
						holder1.expand_view.setBackgroundResource(R.drawable.btn_group_open);
					}
					 //改变TextView的高度以到达动画效果
					final int deltaValue = endValue - startValue;
					Animation mAnimation = new Animation() {
				        @Override
				        protected void applyTransformation(float interpolatedTime, Transformation t) {
				        	// Called on each animation frame; it changes the real height, not just
				        	// a drawing transform, so the row itself grows or shrinks.
				        	holder1.tv_content.setHeight((int) (startValue + deltaValue * interpolatedTime));
				        }
				    };
				    mAnimation.setDuration(350);
				    holder1.tv_content.startAnimation(mAnimation);
				 }
			});

		return convertView;
	}

	public void setList(List<Thread1> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_topic;
		TextView tv_post_time;
		TextView tv_realname;
		TextView tv_browse_count;
		TextView tv_reply_count;
		TextView tv_content;
		ImageView expand_view;
	}
}
