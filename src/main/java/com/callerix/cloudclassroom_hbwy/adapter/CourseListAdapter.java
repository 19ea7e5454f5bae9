/*
 * Binds DownCourse items to course rows. Each row gets a cover image loaded by xUtils BitmapUtils
 * at a size fixed from the screen width, a time line, period, elective count, duration, lecturer
 * texts, a new badge for courses created within 30 days, and for some course types a progress bar.
 * Like counts, collected state and progress come from the local MyDbHelper rather than from the
 * item. setVisflag switches on an edit mode in which each row shows a check image that follows the
 * item's flag. Delete taps are passed to the registered OnDeleteListioner together with the row
 * position.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.widget.OnDeleteListioner;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {

	private Context ctx;
	private LayoutInflater mInflater;
	public List<DownCourse> list;
	private BitmapUtils bitmapUtils;
	/**
	 * Chooses the row content: types 3 and 9 prefer the completion date, types 1 to 4 and type 9
	 * show progress, and type 3 always shows 100.
	 */
	public int courseType;
	private OnDeleteListioner mOnDeleteListioner;
	/**
	 * Edit mode: when true every row shows a check image; it is changed through setVisflag, which
	 * also rebinds the rows.
	 */
	private boolean visflag=false;
	public Boolean mClick=false;
	private MyDbHelper dbHelper;

	private int currentYear;
	private NetWorkUtil netWorkUtil;
	
	private int width, height;

	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
		this.mOnDeleteListioner = onDeleteListioner;
	}

	public CourseListAdapter(Context ctx, List<DownCourse> list, int courseType) {
		this.ctx = ctx;
		this.list = list;
		this.courseType = courseType;
		// Integer math gives the cover size. With a screen width of 1080, 1080/5*2 = 432 and
		// 432*252/326 = 333, which keeps a 326:252 ratio.
		width = MyApplication.getWidth() / 5 * 2;
		height =width * 252/326;
		mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils=BitmapHelp.getBitmapUtils(this.ctx);
		// A single loader thread, and a default maximum bitmap size equal to the cell, so decoded
		// covers are scaled to at most width by height.
		bitmapUtils.configThreadPoolSize(1);
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configDefaultBitmapMaxSize(width, height);
		dbHelper = MyDbHelper.getInstance(this.ctx);
		netWorkUtil = NetWorkUtil.getInstance(this.ctx);
	}

	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setYear(int year) {
		currentYear = year;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int parity = position & 1;
		final DownCourse course = list.get(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_course, null);
			holder = new ViewHolder(this.ctx, this);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Collect and like states are cleared first so a recycled row never shows the state of the
		// course it held before; the collect state is set again from the database further down.
		holder.setCourseId(course.getId(), position);
		holder.setShoucangStatus(false);
		holder.setZanStatus(false);
		// Even positions are white and odd ones gray1.
		convertView.setBackgroundResource(parity == 0 ? R.color.white : R.color.gray1);

		// The listener captures the final position, so a delete tap reports the row this bind is
		// for; a new listener replaces the old one on each bind.
		View.OnClickListener deleteLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner !=null)
					mOnDeleteListioner.onDelete(position);
			}
		};
		
		if (visflag) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (list.get(position).isFlag()) {
				holder.checkBox.setImageResource(R.drawable.checkbox_no_border_checked);
			} else {
				holder.checkBox.setImageResource(R.drawable.checkbox_no_border_normal);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.tv_delete.setOnClickListener(deleteLisener);

		holder.ll_bottom.setVisibility(View.GONE);

		// The loading and failure images are set on the shared BitmapUtils before display, so they
		// apply to this cover request.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		
		// The image view gets the same fixed size used as the decode limit in the constructor.
		holder.iv_coursebg.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
		String imageurlString = list.get(position).getLogo2();
		bitmapUtils.display(holder.iv_coursebg, ImageScal.getImageUrl(imageurlString));
		// 查询时间
		if (courseType == 3 || courseType == 9) {
			if (!TextUtils.isEmpty(course.getComplete_date())){
				ViewHolder.formatTextView(holder.course_time, R.string.tv_wanchengshijian, course.getComplete_date());
			}
			else{
				ViewHolder.formatTextView(holder.course_time, R.string.tv_shangchuanshijian, course.getCreate_time());
			}
			
		} else {
			ViewHolder.formatTextView(holder.course_time, R.string.tv_shangchuanshijian, course.getCreate_time());
		}
		// 学时数
		ViewHolder.formatTextView(holder.tv_xueshishu, R.string.tv_xueshishu, course.getPeriod());
		// 选课人次
		holder.tv_xuankerenshu.setText("" + course.getElective_count());
		// 视频时间
		String ctime = ViewHolder.fromatTimer(course.getDuration());
		holder.tv_kctime.setText(ctime);
		// 赞的数量从本地获取
		holder.tv_zan.setText("" + dbHelper.getClickLike(course.getId()));
		// 是否收藏从本地获取
		holder.setShoucangStatus(dbHelper.isCollectCourse(course.getId()));

		// 课程名称
		holder.course_name.setText(course.getCourse_name());
		// 老师姓名
		holder.tv_lecturer.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer), course.getLecturer()));
		holder.tv_lecturer_introduction.setText(course.getLecturer_introduction());
		String periodText = String.format(ctx.getResources().getString(R.string.tv_lecturer_period), "" + course.getPeriod());
		ViewHolder.formatTextStyle(holder.tv_lecturer_period, periodText,String.valueOf(course.getPeriod()));
		// 30天判断new
		if (!TextUtils.isEmpty(course.getCreate_time())) {
			if (dateDiff(course.getCreate_time(), DateUtil.getdate()) <= 30) {
				holder.iv_type.setVisibility(View.VISIBLE);
				holder.iv_type.setImageResource(R.drawable.ico_new);
			} else {
				holder.iv_type.setVisibility(View.GONE);
			}
		} else {
			holder.iv_type.setVisibility(View.GONE);
		}

		// 已购课程 显示进度
		if ((courseType < 5 && courseType > 0 || courseType == 9)
				&& course.getCourseware_type() != CourseType.PDFCOURSE) {
			holder.ll_bottom.setVisibility(View.VISIBLE);
			double progress;
			if (courseType == 3)
				progress = 100;
			else
				progress = dbHelper.getprogressBar(course.getId(),course, course.getUser_course_id());
			holder.progressBar1.setMax(100);
			// The bar gets the progress cut to an int while the label shows the double: 45.6 draws
			// 45 on the bar and the label "45.6%"; type 3 shows "100.0%".
			holder.progressBar1.setProgress((int) progress);
			holder.tv_progress.setText(progress + "%");
		} else {
			holder.ll_bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setList(List<DownCourse> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setVisflag(Boolean visflag) {
		this.visflag = visflag;
		notifyDataSetChanged();
	}

	/**
	 * 计算两个日期相差的天数(绝对值),解析失败返回0
	 */
	public static int dateDiff(String checkdate, String datestr) {
		// The pattern parses only the year-month-day start of each string; parse(String) ignores
		// text after it, such as a time of day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long between_days = 0;
		try {
			Date starttime = dateFormat.parse(checkdate);
			Date endtime = dateFormat.parse(datestr);
			long betw = endtime.getTime() - starttime.getTime();
			// The millisecond difference is divided by one day and truncated toward zero. If
			// either parse throws, the result stays 0.
			between_days = (betw / (1000l * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		between_days = Math.abs(between_days);
		return (int) between_days;
	}
}
