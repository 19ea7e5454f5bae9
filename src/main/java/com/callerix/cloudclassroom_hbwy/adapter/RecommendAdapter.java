/*
 * Feeds a grid of at most six course cards. getView inflates or reuses a card, binds it through
 * xUtils injection into MyHolder and fills its text from the Course. It reads the like count and
 * collect state from MyDbHelper, sizes the cover image to half the screen width and loads it
 * through BitmapUtils. MyHolder keeps the card's current course id and collect flag, so taps on
 * the collect icon or the like area act on the course shown and write the change to the database.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	private Context ctx;
	private List<Course> mList;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private MyDbHelper dbHelper;
	private int type;

	public RecommendAdapter(Context ctx,List<Course> mList,int type) {
		super();
		this.ctx = ctx;
		this.mList = mList;
		this.type = type;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		dbHelper = MyDbHelper.getInstance(ctx);
	}

	@Override
	public int getCount() {
		// Only the first six courses are shown and longer lists are cut, so getView only sees
		// positions 0 to 5.
		if (mList.size() > 6) {
			return 6;
		} else {
			return  mList.size();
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
		Course course = mList.get(position);
		MyHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.grid_course_item, null);
			holder = new MyHolder(ctx,course.getId());
			// Injection fills the @ViewInject fields and binds MyHolder's @OnClick handler to this
			// card. It runs once per inflated view, and recycled views keep the holder already
			// bound to them.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
			// a recycled row now shows another course
			holder.course_id = course.getId();
		}
		holder.tv_shangchuanshijian.setText(course.getCreate_time());
		ViewHolder.formatTextView(holder.tv_shangchuanshijian, R.string.tv_shangchuanshijian,course.getCreate_time());
		ViewHolder.formatTextView(holder.tv_zhujiangren, R.string.tv_zhujiangren,course.getLecturer());
		ViewHolder.formatTextView(holder.tv_xueshishu, R.string.tv_xueshishu,course.getPeriod());
			holder.tv_xuankerenshu.setText(course.getElective_count()+"");
		holder.tv_kctime.setText(ViewHolder.fromatTimer(course.getDuration()));
		// The like count and collect state come from the local database each time the card is
		// bound, not from the Course object, so they reflect taps made earlier.
		holder.tv_zan.setText(dbHelper.getClickLike(course.getId())+"");
		holder.setShoucangStatus(holder.dbHelper.isCollectCourse(course.getId()));
		String url = ImageScal.getImageUrl(course.getLogo2());
		// The card image is half the screen width minus 20 pixels, and its height is scaled by
		// 252/326 with integer division; a screen width of 720 gives width 340 and height 85680 /
		// 326 = 262.
		int width = (MyApplication.getWidth()/2)-20;
		int height = width*252/326;
		holder.iv_course.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// Both placeholders are set before display, so the view shows the default course picture
		// while loading and after a failed load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		bitmapUtils.display(holder.iv_course, url);
		return convertView;
	}

	static class MyHolder {
		@ViewInject(R.id.tv_kctime)
		private TextView tv_kctime; // 课时
		@ViewInject(R.id.tv_zhujiangren)
		private TextView tv_zhujiangren; // 主讲人
		@ViewInject(R.id.tv_shangchuanshijian)
		private TextView tv_shangchuanshijian; // 上传时间
		@ViewInject(R.id.iv_course)
		private ImageView iv_course; // 课程图片
		@ViewInject(R.id.iv_zan)
		private ImageView iv_zan;
		@ViewInject(R.id.iv_shoucang)
		private ImageView iv_shoucang;
		@ViewInject(R.id.tv_zan)
		private TextView tv_zan;
		@ViewInject(R.id.tv_xuankerenshu)
		private TextView tv_xuankerenshu; // 选课人数
		@ViewInject(R.id.tv_xueshishu)
		private TextView tv_xueshishu; // 学时数
		
		private Context ctx;
		/**
		 * Id of the course this card currently shows; click handling reads it, so getView must
		 * keep it current.
		 */
		private int course_id; // 课程id
		public MyDbHelper dbHelper;
		
		/**
		 * Mirrors the collect icon and is only written by setShoucangStatus, so the toggle in
		 * onClick flips relative to the last shown state.
		 */
		private boolean isColl;
		public MyHolder(Context ctx,int course_id){
			this.ctx = ctx;
			this.course_id = course_id;
			dbHelper = MyDbHelper.getInstance(ctx);
		}

		@OnClick({ R.id.ll_zan, R.id.iv_shoucang })
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_shoucang:
				// An uncollected course is saved and its icon switched on, and a collected one is
				// deleted and switched off; the icon changes before the database call.
				if (!isColl) {
					setShoucangStatus(true);
					dbHelper.saveCollectCourse(course_id);
				}else {
					setShoucangStatus(false);
					dbHelper.deleteCollectCourse(course_id);
				}
				break;
			case R.id.ll_zan:
				// Pressing the like area passes the count view and course id to the like handler,
				// then switches the like icon to its pressed image.
				ViewHolder.clickZan(ctx, tv_zan, course_id);
				iv_zan.setImageDrawable(ctx.getResources().getDrawable(
						R.drawable.ico_ding_down));
				break;
			}
		}
		
		public void setShoucangStatus(boolean isColl){
			this.isColl = isColl;
			iv_shoucang.setImageDrawable(ctx.getResources().getDrawable(
					isColl ? R.drawable.ico_zan_down : R.drawable.ico_zan_up));
		}
	}
}
