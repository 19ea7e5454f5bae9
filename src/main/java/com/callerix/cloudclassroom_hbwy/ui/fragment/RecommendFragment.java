/*
 * Builds the recommendation page, which has a banner, a course grid, a subject grid and a teacher
 * grid. Each section is loaded by load, which downloads a POST response into a per-user cache file
 * and then calls show to read that file. When offline or after a failed request, the last cached
 * copy is shown instead. show branches on its code (0 banner and courses, 1 subjects, 2 teachers),
 * refills the lists the adapters were built on, and notifies those adapters. The banner scrolls
 * itself through a handler message that reposts every 4 s until the view is destroyed.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.MsgPool;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.RecommendAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.RecommendCategoryAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.ViewPagerAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.RecommendBig;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.bean.SubjectBean;
import com.callerix.cloudclassroom_hbwy.bean.Teacher;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面: 广告栏、推荐课程、推荐专题、推荐师资
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Base address for all three requests; load appends each endpoint path.
	 */
	private static final String HOST = "http://www.classroom.example/tm/device/";
	private ViewPager vp_banner;
	private GridView gv_course, gv_subject, gv_teacher;
	private List<Course> courseList = new ArrayList<Course>();
	private List<Subject> subjectList = new ArrayList<Subject>();
	private List<Teacher> teacherList = new ArrayList<Teacher>();
	/**
	 * Kept index-aligned with teacherList and filled from the raw JSON "id" fields; the teacher
	 * click handler reads it by position.
	 */
	private List<Integer> teacherIds = new ArrayList<Integer>();
	private Gson gson = new Gson();
	/**
	 * Each HOT_INFO_ROLL message moves the banner one page ahead. The chain stops when the banner
	 * or its adapter is missing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 广告栏自动滚动
			if (msg.what == MsgPool.HOT_INFO_ROLL && vp_banner != null && vp_banner.getAdapter() != null) {
				vp_banner.setCurrentItem(vp_banner.getCurrentItem() + 1);
				sendEmptyMessageDelayed(MsgPool.HOT_INFO_ROLL, 4000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.fragment_recommend, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.fm_recommend);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.tv_new).setOnClickListener(this);
		view.findViewById(R.id.tv_hot).setOnClickListener(this);
		view.findViewById(R.id.tv_channel).setOnClickListener(this);
		vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);
		int width = MyApplication.getWidth();
		// The banner is as wide as the screen and half as tall; for example, 720 px wide gives 360
		// px tall.
		vp_banner.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
		gv_course = (GridView) view.findViewById(R.id.gv_course);
		gv_subject = (GridView) view.findViewById(R.id.gv_subject);
		gv_teacher = (GridView) view.findViewById(R.id.gv_teacher);
		// The adapters keep these list objects, and show later mutates the same lists and
		// notifies. Reassigning the fields would leave the grids showing stale data.
		gv_course.setAdapter(new RecommendAdapter(ctx, courseList, 1));
		gv_subject.setAdapter(new RecommendCategoryAdapter(ctx, subjectList));
		gv_teacher.setAdapter(new RecommendTeacherAdapter(ctx, teacherList, 1));
		gv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
				intent.putExtra("course_id", courseList.get(position).getId());
				intent.putExtra("courseType", 1);
				startActivity(intent);
			}
		});
		gv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ctx, CourseListActivity.class);
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subjectList.get(position).getId());
				intent.putExtra("name", subjectList.get(position).getName());
				startActivity(intent);
			}
		});
		gv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ctx, CourseListActivity.class);
				intent.putExtra("type", 11);
				intent.putExtra("teacher_id", teacherIds.get(position));
				intent.putExtra("teacher_name", teacherList.get(position).getTeacher_name());
				intent.putExtra("name", teacherList.get(position).getTeacher_name());
				startActivity(intent);
			}
		});
		// The three loads run independently, and their results may be shown in any order.
		load("recommend.do", "recommend.json", 0);
		load("recommend!subject.do", "recommend_subject.json", 1);
		load("teacher.do", "recommend_teacher.json", 2);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending roll messages are removed so the handler stops touching the destroyed banner.
		handler.removeMessages(MsgPool.HOT_INFO_ROLL);
	}

	// 下载到缓存文件,失败或无网络时显示缓存
	private void load(String path, String fileName, final int what) {
		// Each section has its own cache file in the user's JSON directory.
		final String file = MyApplication.getUserJsonDir() + "/" + fileName;
		if (!netWorkUtil.isNetworkAvailable()) {
			show(what, file);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, HOST + path, file, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						show(what, file);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request still shows the file, which holds whatever copy was
						// cached before.
						show(what, file);
					}
				});
	}

	private void show(int what, String file) {
		String json = FileUtil.ReadTxtFile(file);
		// Results arriving after the view is destroyed are dropped.
		if (!FileUtil.isJson(json) || getView() == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(json);
			// Only a response whose status is 1 replaces the displayed data.
			if (jo.optInt("status") != 1) {
				return;
			}
			switch (what) {
			case 0:
				JSONArray ads = jo.optJSONArray("recommend");
				List<RecommendBig> adList = null;
				if (ads != null) {
					adList = gson.fromJson(ads.toString(), new TypeToken<List<RecommendBig>>() {}.getType());
				}
				// The banner is replaced only when at least one ad arrives, so an empty list keeps
				// the old banner.
				if (adList != null && adList.size() > 0) {
					vp_banner.setAdapter(new ViewPagerAdapter(ctx, adList));
					// Paging starts at a multiple of the ad count; for example, 5 ads start at
					// item 5000, leaving room to page backwards.
					vp_banner.setCurrentItem(adList.size() * 1000);
					// Clearing pending messages before sending keeps a repeated show(0) from
					// starting a second roll chain, which would double the scrolling speed.
					handler.removeMessages(MsgPool.HOT_INFO_ROLL);
					handler.sendEmptyMessageDelayed(MsgPool.HOT_INFO_ROLL, 4000);
				}
				JSONArray courses = jo.optJSONArray("course");
				if (courses != null) {
					List<Course> list = gson.fromJson(courses.toString(), new TypeToken<List<Course>>() {}.getType());
					// The courses are written to the database before the grid shows them.
					saveCourses(list);
					courseList.clear();
					courseList.addAll(list);
					((RecommendAdapter) gv_course.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 1:
				// Subjects are parsed from the whole response into SubjectBean rather than from a
				// single array.
				SubjectBean bean = gson.fromJson(json, SubjectBean.class);
				if (bean.getSubject() != null) {
					subjectList.clear();
					subjectList.addAll(bean.getSubject());
					((RecommendCategoryAdapter) gv_subject.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 2:
				JSONArray teachers = jo.optJSONArray("teacher");
				if (teachers != null) {
					List<Teacher> list = gson.fromJson(teachers.toString(), new TypeToken<List<Teacher>>() {}.getType());
					teacherIds.clear();
					// The ids are read in the same order Gson built the list, so teacherIds.get(i)
					// belongs to teacherList.get(i).
					for (int i = 0; i < teachers.length(); i++) {
						teacherIds.add(teachers.getJSONObject(i).optInt("id"));
					}
					teacherList.clear();
					teacherList.addAll(list);
					((RecommendTeacherAdapter) gv_teacher.getAdapter()).notifyDataSetChanged();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 课程存入数据库(点赞数、收藏从数据库读取)
	private void saveCourses(List<Course> list) {
		if (dbHelper == null) {
			return;
		}
		try {
			for (int i = 0; i < list.size(); i++) {
				// SINGLEANDSPLIT courses are stored as SINGLEVIDEO.
				if (list.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
					list.get(i).setCourseware_type(CourseType.SINGLEVIDEO);
				// Each course's existing row is deleted before saveAll, so every id ends with one
				// row holding the fresh data.
				dbHelper.getDbUtils().delete(Course.class, WhereBuilder.b("id", "=", list.get(i).getId()));
			}
			dbHelper.getDbUtils().saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch; the back branch discards it and finishes the host
		// activity instead.
		Intent intent = new Intent(ctx, CourseListActivity.class);
		switch (v.getId()) {
		case R.id.iv_back:
			ctx.finish();
			return;
		case R.id.tv_new:// 最新课程
			intent.putExtra("type", 5);
			intent.putExtra("name", getString(R.string.ui_new_course));
			break;
		case R.id.tv_hot:// 热门课程
			intent.putExtra("type", 6);
			intent.putExtra("name", getString(R.string.ui_hot_course));
			break;
		case R.id.tv_channel:// 精品课程
			intent.putExtra("type", 7);
			intent.putExtra("name", getString(R.string.ui_channel_course));
			break;
		}
		startActivity(intent);
	}
}
