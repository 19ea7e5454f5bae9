/*
 * Shows one list of courses, and the integer "type" extra decides where the list comes from. For
 * most types it posts a request, saves the JSON reply to a per-type file under the user's JSON
 * directory, may copy that reply into the local database, and then rebuilds the list from the
 * database or from the file; types 4 and 13 read only the database. The fields url and coursePath
 * are shared state: each loader sets both before calling DownloadJson or DownloadNewOrHotJson, and
 * the callbacks read coursePath only when they run. When a request fails or there is no network,
 * the same display step runs against whatever file or rows are already stored, so earlier replies
 * serve as an offline cache. Edit mode, swipe deletion and an action sheet remove courses, and
 * year tabs or a period/month picker narrow some of the lists.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.AssignAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.DateAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.MonthDateAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.ViewHolder;
import com.callerix.cloudclassroom_hbwy.bean.Assign;
import com.callerix.cloudclassroom_hbwy.bean.Channel;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.CourseBean;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.DownCourseBean;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.tools.ActionSheet;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_hbwy.widget.DelSlideListView;
import com.callerix.cloudclassroom_hbwy.widget.OnDeleteListioner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for deletes from the sliding list and from the adapter, and receives the action sheet's
 * choice: onDelete records the row and opens the sheet, and choice 0 then runs deleteItem.
 */
public class CourseListActivity extends BaseActivity implements
		OnDeleteListioner, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.delListView)
	DelSlideListView mListView;
	/**
	 * Target file of the current request and the file the display step reads back; each loader
	 * overwrites it before it sends.
	 */
	private String coursePath;
	/**
	 * Current rows. Many paths replace this reference with a new list, so each replacement is
	 * followed by adapter.setList to keep the adapter on the same list.
	 */
	private List<DownCourse> courseList = new ArrayList<DownCourse>();
	private CourseListAdapter adapter;
	/**
	 * Read by putValue, getFileJson, getViewData, isCandelete and deleteItem to choose the data
	 * source and the allowed actions.
	 */
	private int courseType;
	private List<Assign> assignNameList;
	@ViewInject(R.id.tv_pici)
	TextView tv_pici;
	private PopupWindow mPopupWindow;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	private int teacher_id;
	private String teacher_name;
	@ViewInject(R.id.ll_main)
	LinearLayout ll_main;
	private String name;
	// 删除接口
	private int unelective_user_course_id;
	private String url;
	@ViewInject(R.id.tv_edit)
	TextView tv_edit;
	@ViewInject(R.id.ll)
	LinearLayout ll;
	@ViewInject(R.id.btn_checkC)
	Button btn_checkC;
	@ViewInject(R.id.btn_deteleC)
	Button btn_deteleC;
	/**
	 * Static, so other code can post to it. Its handler acts only on what == 666, which re-runs
	 * putValue, and onDestroy clears it.
	 */
	public static Handler mHandler;

	@ViewInject(R.id.btn_select)
	ImageView iv_date;
	@ViewInject(R.id.times_date)
	RelativeLayout rl_date;
	/**
	 * Month strings shown in hl_month. The year listener swaps them and the month listener indexes
	 * into them.
	 */
	private String[] months;
	@ViewInject(R.id.times_riqi)
	HorizontalListViewdate hl_rq;
	@ViewInject(R.id.times_year)
	HorizontalListViewdate hl_year;
	@ViewInject(R.id.times_month)
	HorizontalListViewdate hl_month;
	/**
	 * Index into MonthlyPicker's years array, set by a year tap and combined with the tapped month
	 * to build the date parameter.
	 */
	protected int selectYear;
	@ViewInject(R.id.hsv_content)
	LinearLayout hsv_content;
	@ViewInject(R.id.hsv_view)
	HorizontalScrollView hsv_view;
	private int subject_id;
	@ViewInject(R.id.include_new)
	View include_new;
	/**
	 * Labels of the period strip; DatePicker maps each position to a day count.
	 */
	String[] periods = new String[]{"30天","60天","90天","半年","一年"};
	String[] periods_date = new String[]{"30","60","90","半年","一年"};
	private DateAdapter periods_dateAdapter;
	/**
	 * Tab views built by getYWCdate or getGCJTYear, kept so a tap can reset every tab's style
	 * before highlighting one.
	 */
	private ArrayList<View> view_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_course);
		ViewUtils.inject(this);
		// Created before putValue, because onStart posts to this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 666) {
					putValue();

				}
			}
		};

		iv_back.setVisibility(View.VISIBLE);

		courseType = getIntent().getIntExtra("type", 0);
		subject_id = getIntent().getIntExtra("subject_id", 0);
		name = getIntent().getStringExtra("name");
		teacher_id = getIntent().getIntExtra("teacher_id", 0);
		teacher_name = getIntent().getStringExtra("teacher_name");

		tv_title.setText(name);
		// Measures the back arrow and the edit text with unspecified specs, because layout has not
		// run yet, then uses the rest of the screen width as the title's minimum width.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		iv_back.measure(w, h);
		int leftWidth = iv_back.getMeasuredWidth();
		tv_edit.measure(w, h);
		int rightWidth = tv_edit.getMeasuredWidth();
		tv_title.setMinWidth(MyApplication.getWidth() - leftWidth - rightWidth);

		courseList = new ArrayList<DownCourse>();

		adapter = new CourseListAdapter(ctx, courseList, courseType);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		adapter.setOnDeleteListioner(CourseListActivity.this);

		// Starts the type-specific load. onStart later posts 666, so putValue runs again through
		// the handler.
		putValue();


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap toggles the row's check mark instead of opening the course,
				// and the current state is read back from the image resource on the row.
				if (visflag) {
					ViewHolder holder = (ViewHolder) view.getTag();
					int res = getImageResId(holder.checkBox);
					// The flag becomes the opposite of what the image shows: it is true exactly
					// when the image was not the checked drawable.
					adapter.list.get(position).setFlag(
							!(res == R.drawable.checkbox_no_border_checked));
					if (!adapter.list.get(position).isFlag()) {
						holder.checkBox
								.setImageResource(R.drawable.checkbox_no_border_normal);

						checkDelnum--;
					} else {
						holder.checkBox
								.setImageResource(R.drawable.checkbox_no_border_checked);
						checkDelnum++;
					}

					// Example: with three rows, checking all three brings checkDelnum to 3, which
					// equals the size, so the button turns to cancel-select-all; unchecking one
					// drops it to 2 and switches the button back.
					if (adapter.list.size() == checkDelnum) {
						visall = true;
						btn_checkC
								.setText(getString(R.string.btn_cancel_selete_all));
					} else {
						visall = false;
						btn_checkC.setText(getString(R.string.btn_selete_all));
					}

				} else {
					DownCourse downCourse = (DownCourse) adapter
							.getItem(position);
					int course_id = downCourse.getId();
					// Stays -1 for type 0 and for any type other than 1, 2 or 3.
					int user_course_id = -1;
					if (courseType != 0) {
						if (courseType == 1) {// 查询用户必修课的id
							user_course_id = dbHelper
									.getUserCourseId(course_id);
						} else if (courseType == 2
								|| courseType == 3) {// 查询用户选修课的id
							user_course_id = dbHelper
									.getOptionalUserCourseId(course_id);
						}
					}

					Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
					intent.putExtra("course_id", downCourse.getId());
					intent.putExtra("user_course_id", user_course_id);
					intent.putExtra("assign_id", downCourse.getAssign_id());
					intent.putExtra("assign_name", tv_title.getText().toString());
					// Maps this list's type to the detail screen's courseType: 0 gives -1, 1 gives
					// 0 and 2 gives 1; other types put no such extra.
					if (courseType == 0)
						intent.putExtra("courseType", -1);
					else if (courseType == 1)
						intent.putExtra("courseType", 0);
					else if (courseType == 2)
						intent.putExtra("courseType", 1);
					ctx.startActivity(intent);
					
				}

			}
		});

	}

	/**
	 * Reads the resource id last set on the ImageView, by reflection on the field named mResource
	 * declared by the view's runtime class. Any exception, such as that class not declaring the
	 * field, is printed and 0 is returned, which the click handler treats as unchecked.
	 */
	private int getImageResId(ImageView imageView) {
		int resId = 0;
		try {
			Field field = imageView.getClass().getDeclaredField("mResource");
			field.setAccessible(true);
			resId = field.getInt(imageView);
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resId;
	}

	/**
	 * Sets the request parameters, cache file and endpoint for courseType and calls DownloadJson,
	 * which ends in getViewData whether the request succeeds or not. Types 3, 4 and 13 take their
	 * own routes instead.
	 */
	public void putValue() {
		RequestParams params = new RequestParams();
		switch (courseType) {
		case 0:

			params.addBodyParameter("user_id", user_id);
			coursePath = MyApplication.getUserJsonDir()
					+ "/unstudied_bixiu_course.json";
			url = "http://www.course-portal.example/tm/device/course!assign.do";
			DownloadJson(params);
			break;
		case 1:
		case 2:
			if (courseType == 2) {
				tv_edit.setVisibility(View.VISIBLE);
			}
			params.addBodyParameter("user_id", user_id);
			// course_type is courseType - 1, so type 1 sends 0 and type 2 sends 1; both share
			// user_course.json.
			params.addBodyParameter("course_type", "" + (courseType - 1));
			coursePath = MyApplication.getUserJsonDir() + "/user_course.json";
			url = "http://www.course-portal.example/tm/device/user_course.do";
			DownloadJson(params);
			break;
		case 3:// 已完成
			// Builds the year tabs, and the first tab immediately downloads the current year's
			// finished courses.
			getYWCdate();
			break;
		case 4:// 已下载
			tv_edit.setVisibility(View.VISIBLE);
			// Hides the edit bar and shows only rows already stored locally.
			ll.setVisibility(View.GONE);
			getViewData();
			break;
		case 5:

			// Type 5 starts on a 30-day window. DatePicker wires the period strip, whose taps
			// fetch other windows through DownloadNewOrHotJson.
			include_new.setVisibility(View.VISIBLE);
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("type", "1");
			params.addBodyParameter("date", "30");
			coursePath = MyApplication.getUserJsonDir() + "/" + 30
					+ "_newcourse.json";
			url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
			DatePicker();
			DownloadJson(params);

			break;
		case 6: // 精品
			params.addBodyParameter("user_id", user_id);
			coursePath = MyApplication.getUserJsonDir() + "/hostcourse.json";
			url = "http://www.course-portal.example/tm/device/channel!hot.do";
			DownloadJson(params);
			break;

		case 7:
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("channel_id", "2");
			coursePath = MyApplication.getUserJsonDir() + "/testcourse.json";
			url = "http://www.course-portal.example/tm/device/channel!course.do";
			DownloadJson(params);
			break;
		// Types 8, 10 and 12 share the endpoint and the per-subject file and differ only in how
		// getViewData shows the result.
		case 8:
		case 10:
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("subject_id", subject_id + "");
			coursePath = MyApplication.getUserJsonDir() + "/" + subject_id + "course.json";
			url = "http://www.course-portal.example/tm/device/course!list.do";
			DownloadJson(params);
			break;
		case 11:
			params.addBodyParameter("teacher_id", teacher_id + "");
			params.addBodyParameter("user_id", user_id);
			coursePath = MyApplication.getUserJsonDir() + "/" + teacher_id + "teacher.json";
			url = "http://www.course-portal.example/tm/device/teacher!course.do";
			DownloadJson(params);
			break;

		case 12:
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("subject_id", subject_id + "");
			coursePath = MyApplication.getUserJsonDir() + "/" + subject_id + "course.json";
			url = "http://www.course-portal.example/tm/device/course!list.do";
			DownloadJson(params);
			break;
		case 13: // 收藏
			// Favorites come only from the database.
			getViewData();
			break;
		}
	}

	/**
	 * Builds one tab per entry of DateUtil.Arr_YearsDate, each a quarter of the screen wide. Tab 0
	 * gets a fixed label and is selected and loaded at once; the others show their year. A tap
	 * restyles all tabs, highlights the tapped one and downloads that year's finished courses.
	 */
	private void getYWCdate() {
		view_list = new ArrayList<View>();
		hsv_content.removeAllViews();
		final String[] years = DateUtil.Arr_YearsDate();
		for (int i = 0; i < years.length; i++) {
			View view = LayoutInflater.from(ctx)
					.inflate(R.layout.item_ywcdate, null);
			final TextView tv = (TextView) view.findViewById(R.id.tv);
			final View line = view.findViewById(R.id.line);
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(view);
			hsv_content.addView(view, MyApplication.getWidth() / 4,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);
			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
				downloadFinishCourseJson(years[0]);

			}

			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls by j - 1 tab widths so the tapped tab lands second from the left; j
					// = 3 scrolls two widths, and j = 0 gives a negative offset.
					hsv_view.smoothScrollTo((j - 1)
							* (int) (MyApplication.getWidth() / 4 + 0.5f), 0);

					for (View view : view_list) {
						TextView tv = (TextView) view.findViewById(R.id.tv);
						View line = view.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date_black);
						line.setVisibility(View.GONE);

					}

					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					downloadFinishCourseJson(years[j]);

				}
			});

		}
	}

	/**
	 * Points url and coursePath at the finished-course endpoint and a per-year file, so year "Y"
	 * is cached in user_finish_course_Y.json apart from the other years.
	 */
	void downloadFinishCourseJson(String year) {
		url = "http://www.course-portal.example/tm/device/user_course!finishCourse.do";
		coursePath = MyApplication.getUserJsonDir()
				+ "/user_finish_course_" + year + ".json";
		RequestParams p = new RequestParams();
		p.addBodyParameter("year", year);
		p.addBodyParameter("user_id", user_id);
		DownloadJson(p);
	}

	/**
	 * Reached through getViewData for type 3 and reads finished courses straight from the file,
	 * not from the database. If the text is not JSON, the status is not 1 or parsing throws, the
	 * list ends up empty.
	 */
	void parseFinishCourseJson(String filePath) {
		String JsonStr = FileUtil.ReadTxtFile(filePath);
		if (FileUtil.isJson(JsonStr)) {
			JSONObject j;
			try {
				j = new JSONObject(JsonStr);
				int status = j.getInt("status");
				if (status == 1) {
					// 获取完成课程列表
					
					String json = j.getString("user_course").replace("\"id\"", "\"temp_id\"").replace("\"course_id\"", "\"id\"");
					Type type = new TypeToken<ArrayList<DownCourse>>() {
					}.getType();
					Gson gson = new Gson();
					courseList = gson.fromJson(json, type);
					adapter.setList(courseList);
					// Returning here skips the clearing below, which only runs when nothing usable
					// was parsed.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		courseList.clear();
		adapter.setList(courseList);

	}

	/**
	 * Last list parsed with status 1 for the new-course or hot-course views. A later reply with
	 * another status leaves it unchanged, so the older rows are shown again.
	 */
	private List<DownCourse> newORhotcourse = new ArrayList<DownCourse>();

	/**
	 * 向服务器请求课程数据
	 * 
	 * @param params
	 */
	private void DownloadJson(RequestParams params) {
		// Both outcomes end in the display step. Success goes through getFileJson, which stores
		// the reply and then calls getViewData; failure or no network calls getViewData directly
		// on whatever is cached, and without a network the loading dialog is never shown.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			netWorkUtil.getHttp().download(
					HttpRequest.HttpMethod.POST, url, coursePath, params, false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							dismissDialog();
							getFileJson();
						}

						@Override
						public void onFailure(HttpException event, String msg) {
							dismissDialog();
							getViewData();

						}
					});

		} else {
			getViewData();
		}

	}

	/**
	 * 向服务器请求课程数据
	 * 
	 * @param params
	 */
	private void DownloadNewOrHotJson(RequestParams params) {
		// Unlike DownloadJson, the reply is read from the file straight into DownCourseBean and is
		// never written to the database. Failure and offline both fall back to getErrdata on the
		// file that coursePath currently names.
		if (netWorkUtil.isNetworkAvailable()) {

			dialog_loading.show();
			netWorkUtil.getHttp().download(
					HttpRequest.HttpMethod.POST, url, coursePath, params, false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							dialog_loading.dismiss();

							String json = FileUtil.ReadTxtFile(coursePath);
							DownCourseBean courseBean = new Gson().fromJson(json,
									DownCourseBean.class);
							if (courseBean != null && courseBean.getStatus() == 1) {
								newORhotcourse = courseBean.getCourse();
							}
							// A fresh list each time, filled from newORhotcourse, so the adapter
							// is not handed the cached list itself.
							courseList = new ArrayList<DownCourse>();
							courseList.addAll(newORhotcourse);
							adapter.setList(courseList);
							if (courseList.size() > 0) {
								mListView.setSelection(0);
							}
						}

						@Override
						public void onFailure(HttpException event, String msg) {
							dialog_loading.dismiss();
							getErrdata();
						}
					});

		} else {
			getErrdata();
		}
	}

	/**
	 * Offline path for the picker requests. It shows the cached file for the current coursePath if
	 * that file exists and holds JSON, and otherwise an empty list; because coursePath contains
	 * the chosen date, each window and month has its own cache.
	 */
	private void getErrdata() {
		if (fileIsExists(coursePath)) {
			String json = FileUtil.ReadTxtFile(coursePath);
			if (FileUtil.isJson(json)) {
				DownCourseBean courseBean = new Gson().fromJson(json,
						DownCourseBean.class);
				if (courseBean != null && courseBean.getStatus() == 1) {
					newORhotcourse = courseBean.getCourse();
				}
				courseList = new ArrayList<DownCourse>();
				courseList.addAll(newORhotcourse);
				adapter.setList(courseList);
				if (courseList.size() > 0) {
					mListView.setSelection(0);
				}
			} else {
				courseList = new ArrayList<DownCourse>() ;
				adapter.setList(courseList);
				if (courseList.size() > 0) {
					mListView.setSelection(0);
				}
			}
		}else {
			courseList = new ArrayList<DownCourse>() ;
			adapter.setList(courseList);
			if (courseList.size() > 0) {
				mListView.setSelection(0);
			}
		}
	}

	/**
	 * Stores the downloaded reply according to courseType and then always calls getViewData. If
	 * the file is not JSON, nothing is stored and the display uses whatever data is already there.
	 */
	private void getFileJson() {
		Gson gson = new Gson();
		List<Course> courselist;
		String result = FileUtil.ReadTxtFile(coursePath);
		if (FileUtil.isJson(result)) {
			switch (courseType) {
			case 0:
				try {
					JSONObject j = new JSONObject(result);
					int status = j.getInt("status");
					if (status == 1) {
						courselist = parse.getCourseList(coursePath);
						parse.getAssignList(coursePath);
						dbUtil.configAllowTransaction(true);
						for (int i = 0; i < courselist.size(); i++) {
							// Each branch that stores courses first turns SINGLEANDSPLIT
							// courseware into SINGLEVIDEO.
							if (courselist.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
								courselist.get(i).setCourseware_type(CourseType.SINGLEVIDEO);
							// Deleting each id before saving it acts as a replace, so downloading
							// again does not duplicate rows.
							dbUtil.delete(Course.class,
									WhereBuilder.b("id", "=", courselist.get(i).getId()));
							dbUtil.save(courselist.get(i));
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}catch (DbException e) {
					e.printStackTrace();
				}
				break;

			case 1:
			case 2:
			case 3:
				// Types 1 to 3 hand the raw text to parse.saveAllUserCourse along with the
				// database helper and the type.
				parse.saveAllUserCourse(result, dbHelper, courseType);
				break;

			// 最新或精品
			case 5:
			case 6:
				CourseBean contract = gson.fromJson(result, CourseBean.class);
				int status = contract.getStatus();
				if (status == 1) {
					List<Course> conList = contract.getCourse();
					dbUtil.configAllowTransaction(true);
					try {
						for (int i = 0; i < conList.size(); i++) {
							if (conList.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
								conList.get(i).setCourseware_type(CourseType.SINGLEVIDEO);
							// Each incoming id is deleted first, and then the whole list is saved
							// in one call.
							dbUtil.delete(Course.class, WhereBuilder.b("id", "=", conList.get(i).getId()));
						}
						dbUtil.saveAll(conList);
					} catch (DbException e1) {
						e1.printStackTrace();
					}

				}

				break;
			case 7:
				CourseBean contract1 = gson.fromJson(result, CourseBean.class);
				int sta1 = contract1.getStatus();
				if (sta1 == 1) {
					List<Course> conList = contract1.getCourse();
					List<Channel> chlList = new ArrayList<Channel>();
					for (int i = 0; i < conList.size(); i++) {
						Channel channel = new Channel();
						// channel_id is courseType - 4, which is 3 here because only type 7
						// reaches this case. All channel rows with that id are deleted before the
						// new ones are saved, so the stored channel matches the reply.
						channel.setChannel_id(courseType - 4);
						channel.setCourse_id(conList.get(i).getId());
						channel.setSn(conList.get(i).getSn());
						chlList.add(channel);

						if (conList.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
							conList.get(i).setCourseware_type(CourseType.SINGLEVIDEO);

						dbHelper.deleteCourseById(conList.get(i).getId());
					}
					try {
						dbUtil.configAllowTransaction(true);
						dbUtil.delete(Channel.class,
								WhereBuilder.b("channel_id", "=", courseType-4));
						dbUtil.saveAll(chlList);
						dbUtil.saveOrUpdateAll(conList);
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
				break;
			case 8:
			case 10:
			case 12:
				CourseBean cont = gson.fromJson(result, CourseBean.class);
				int sta = cont.getStatus();
				if (sta == 1) {
					List<Course> conList = cont.getCourse();
					for (int i = 0; i < conList.size(); i++) {
						if (conList.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
							conList.get(i).setCourseware_type(CourseType.SINGLEVIDEO);
					}
					// The cleaned list and subject_id go to dbHelper.deleteSubjectCourse.
					dbHelper.deleteSubjectCourse(subject_id, conList);
				}
				break;
			case 11: {
				CourseBean contract2 = gson.fromJson(result, CourseBean.class);
				int sta2 = contract2.getStatus();
				if (sta2 == 1) {
					List<Course> conList = contract2.getCourse();
					try {
						dbUtil.configAllowTransaction(true);
						for (int i = 0; i < conList.size(); i++) {
							if (conList.get(i).getCourseware_type() == CourseType.SINGLEANDSPLIT)
								conList.get(i).setCourseware_type(CourseType.SINGLEVIDEO);
							dbUtil.delete(Course.class, WhereBuilder.b("id", "=", conList.get(i).getId()));
						}
						dbUtil.saveAll(conList);
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			}
				break;
			}
		}
		// Runs even when nothing was stored, so the screen still shows whatever is cached.
		getViewData();
	}

	/**
	 * Fills the list for courseType from the database or from the cached file. It is called after
	 * each download or failure and from onRestart, and it always runs
	 * dbHelper.updateCourseware_type first.
	 */
	public void getViewData() {
		dbHelper.updateCourseware_type();

		if (courseType == 0) {
			courseList = dbHelper.getUnstudiedCourseList();
			adapter.setList(courseList);

		} else {
			if (courseType == 3) {// 在线学习下的已完成课程

				hsv_view.setVisibility(View.VISIBLE);
				parseFinishCourseJson(coursePath);
			} else if (courseType == 10) {

				// Type 10 scrolls to the course named by the "courseid" extra, which defaults to
				// 1. If several rows match, the last index wins; if none match, position 0 is
				// used.
				int courseId = getIntent().getIntExtra("courseid", 1);
				String json = FileUtil.ReadTxtFile(coursePath);
				if (fileIsExists(coursePath) && FileUtil.isJson(json)) {
					DownCourseBean courseBean = new Gson().fromJson(json,
							DownCourseBean.class);
					if (courseBean != null && courseBean.getStatus() == 1) {
						// When the status is not 1, courseList keeps its previous contents.
						courseList = courseBean.getCourse();
					}
					int selectId = 0;
					for (int i = 0; i < courseList.size(); i++) {
						if (courseList.get(i).getId() == courseId) {
							selectId = i;
						}
					}
					adapter.setList(courseList);
					mListView.setSelection(selectId);
				}else {
					courseList = new ArrayList<DownCourse>() ;
					adapter.setList(courseList);
				}
			} else if (courseType == 5
					|| courseType == 6) {
				Gson gson = new Gson();
				String json = FileUtil.ReadTxtFile(coursePath);
				// Types 5 and 6 only check that the text is not empty before parsing; they do not
				// check that it is JSON.
				if (fileIsExists(coursePath) && !TextUtils.isEmpty(json)) {
					DownCourseBean courseBean = gson.fromJson(json,
							DownCourseBean.class);
					if (courseBean != null && courseBean.getStatus() == 1) {
						newORhotcourse = courseBean.getCourse();
					}
					courseList = new ArrayList<DownCourse>();
					courseList.addAll(newORhotcourse);
					adapter.setList(courseList);
					if (courseList.size() > 0) {
						mListView.setSelection(0);
					}
				}else {
					courseList = new ArrayList<DownCourse>() ;
					adapter.setList(courseList);
				}

			} else if (courseType == 11) {
				String json = FileUtil.ReadTxtFile(coursePath);

				if (fileIsExists(coursePath) && !TextUtils.isEmpty(json)) {
					DownCourseBean courseBean = new Gson().fromJson(json,
							DownCourseBean.class);
					if (courseBean != null && courseBean.getStatus() == 1) {
						courseList = courseBean.getCourse();
					}
					adapter.setList(courseList);
					mListView.setSelection(0);
				}else {
					courseList = new ArrayList<DownCourse>() ;
					adapter.setList(courseList);
				}

			}else if (courseType == 12) {
				hsv_view.setVisibility(View.VISIBLE);
				// For type 12 the year tabs take over filling the list.
				getGCJTYear();
				
				
			}else if (courseType == 1 || 
					courseType == 2 ||
					courseType == 13||
					courseType == 4) {
				
				// Types 1, 2, 4 and 13 read only the database, passing subject_id and null.
				courseList = dbHelper.getCourseList(courseType, subject_id, null);
				adapter.setList(courseList);
				
			} else {
				String json = FileUtil.ReadTxtFile(coursePath);

				if (fileIsExists(coursePath) && !TextUtils.isEmpty(json)) {
					DownCourseBean courseBean = new Gson().fromJson(json,
							DownCourseBean.class);
					if (courseBean != null && courseBean.getStatus() == 1) {
						courseList = courseBean.getCourse();
					}
					adapter.setList(courseList);
					mListView.setSelection(0);
				}else {
					courseList = new ArrayList<DownCourse>() ;
					adapter.setList(courseList);
				}

			}
		}

	}
	
	/**
	 * Works like getYWCdate, but the tabs come from Arr_YearsDate1 and the first tab shows every
	 * course. Filtering happens locally on the subject file that was already downloaded, without
	 * new requests.
	 */
	private void getGCJTYear() {
		view_list = new ArrayList<View>();
		hsv_content.removeAllViews();
		final String[] years = DateUtil.Arr_YearsDate1();
		for (int i = 0; i < years.length; i++) {
			View view = LayoutInflater.from(ctx)
					.inflate(R.layout.item_ywcdate, null);
			final TextView tv = (TextView) view.findViewById(R.id.tv);
			final View line = view.findViewById(R.id.line);
			if (i == 0) {
				tv.setText("全部");
				// Overwrites years[0] with the label, so years[0] no longer holds a year; the
				// filter below never uses it because j = 0 takes the show-all branch.
				years[0] = "全部";
			} else {
				tv.setText(years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(view);
			hsv_content.addView(view, MyApplication.getWidth() / 4,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);
			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
				
				String json = FileUtil.ReadTxtFile(coursePath);

				if (fileIsExists(coursePath) && !TextUtils.isEmpty(json)) {
					DownCourseBean courseBean = new Gson().fromJson(json,
							DownCourseBean.class);
					List<DownCourse> courslist = new ArrayList<DownCourse>();
					courseList = new ArrayList<DownCourse>();
					if (courseBean != null && courseBean.getStatus() == 1) {
						courslist = courseBean.getCourse();
					}
					courseList.addAll(courslist);
				}else {
					courseList = new ArrayList<DownCourse>() ;
				}
				adapter.setList(courseList);
				if (courseList.size() > 0) {
					mListView.setSelection(0);
				}

			}

			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hsv_view.smoothScrollTo((j - 1)
							* (int) (MyApplication.getWidth() / 4 + 0.5f), 0);

					for (View view : view_list) {
						TextView tv = (TextView) view.findViewById(R.id.tv);
						View line = view.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date_black);
						line.setVisibility(View.GONE);

					}

					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					String json = FileUtil.ReadTxtFile(coursePath);

					// A tap requires the text to be JSON, while the first fill above only requires
					// it to be non-empty.
					if (fileIsExists(coursePath) && FileUtil.isJson(json)) {
						DownCourseBean courseBean = new Gson().fromJson(json,
								DownCourseBean.class);
						List<DownCourse> courslist = new ArrayList<DownCourse>();
						courseList = new ArrayList<DownCourse>();
						if (courseBean != null && courseBean.getStatus() == 1) {
							courslist = courseBean.getCourse();
						}
						if(j != 0){	
							for (int i = 0; i < courslist.size(); i++) {
								// Keeps a course when its create_time text contains the tab's year
								// string, so tab "Y" keeps any course whose create_time includes
								// "Y"; every create_time must be non-null here.
								if (courslist.get(i).getCreate_time().contains(years[j])) {
									courseList.add(courslist.get(i));
								}
							}
						}else {
							courseList.addAll(courslist);
						}
					}else {
						courseList = new ArrayList<DownCourse>() ;
					}
					adapter.setList(courseList);
					if (courseList.size() > 0) {
						mListView.setSelection(0);
					}

				}
			});

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (courseType == 4) {
			mHandler.sendEmptyMessage(888);
		} else {
			mHandler.sendEmptyMessage(666);
		}
	}

	@Override
	protected void onRestart() {
		// Types 1, 2 and 4 simply redisplay from the database. Type 0 checks again that the assign
		// named in the title still exists, since courses may have been studied on the screen just
		// left.
		super.onRestart();
		if (courseType == 4
				|| courseType == 1
				|| courseType == 2) {
			getViewData();

		} else if (courseType == 0) {
			assignNameList = dbHelper.getAssignNameList();
			// With no assigns left, the title goes back to the name extra and the list is emptied.
			if (assignNameList.size() < 1) {
				tv_title.setText(name);
				courseList.clear();
				adapter.setList(courseList);
			} else {
				String title = tv_title.getText().toString();
				boolean assignExists = dbHelper.getAssignName(title);
				// If the title still names an existing assign, that assign's unstudied courses are
				// shown. Otherwise the title is reset, but only when assign rows exist, and all
				// unstudied courses are shown.
				if (assignExists) {
					courseList = dbHelper.getUnstudiedPCCourseList(title);
					adapter.setList(courseList);
				} else {
					List<Assign> assigns = dbHelper.getAssignList();
					if (assigns.size() > 0){

						tv_title.setText(name);
					}
					courseList = dbHelper.getUnstudiedCourseList();
					adapter.setList(courseList);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages and nulling the static handler keeps a queued 666 from calling
		// putValue after the screen is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public void onBack() {
	}

	@Override
	public boolean isCandelete(int position) {
		if(courseType == 2 || courseType == 13){
			if(visflag){
				return false;
			}else {
				return true;
			}
		}
		return false;
	}

	private int delPosition;

	@Override
	public void onDelete(int position) {
		// The position is kept because the sheet's choice arrives later, in onClick(int).
		delPosition = position;
		ActionSheet.showSheet(this, this, this,courseType);
	}

	/**
	 * When course is null, the row at position in courseList is used.
	 */
	private void deleteItem(int position, DownCourse course) {
		if (courseType == 4) {
			DownCourse localCourse = course != null ? course : courseList.get(position);
			// Cancels any running download for each scorm of the course, looked up by
			// course_sco_id in the static handler map, before removing the course from the
			// database.
			List<Scorm> scormlist = dbHelper.getScormList(localCourse.getId(), -1);
			for (int i = 0; i < scormlist.size(); i++) {
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
						.get(scormlist.get(i).getCourse_sco_id());
				if (handler != null) {
					handler.cancel();
				}
			}
			downloadManager.onNewDownLoad();
			dbHelper.deleteCourse(localCourse.getId(), localCourse.getCourse_no());
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
		} else if (courseType == 1 ||
				courseType == 2) {
			// Types 1 and 2 need the server's user course id. For required courses it is found
			// through the assign named in the title; for electives it comes from
			// getOptionalUserCourseId.
			DownCourse newCourse = course;
			if(newCourse == null){
				newCourse= courseList.get(position);
			}
			newCourse.setFlag(false);
			
			int couser_id = newCourse.getId();
			unelective_user_course_id = -1;
			
			if (courseType == 1) {// 查询用户必修课 id
				String title = tv_title.getText().toString();
				int selectassignid = dbHelper.getUserCourseAssignId(couser_id,
						title);
				unelective_user_course_id = dbHelper.getUserCourseId(couser_id,
						selectassignid);
			} else if (courseType == 2) {
				unelective_user_course_id = dbHelper
						.getOptionalUserCourseId(couser_id); // 查询用户选修课 id
			}
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("user_course_id", ""+ unelective_user_course_id);
				final String jsonPath = MyApplication.getUserJsonDir()+ "/unelective.json";
				final DownCourse mnewCourse = newCourse;
				netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
						"http://www.course-portal.example/tm/device/course!unelective.do", jsonPath,
						params, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								dialog_loading.dismiss();
								String result = FileUtil
										.ReadTxtFile(jsonPath);
								if (FileUtil.isJson(result)) {
									int status = 0, el_count = -1;
									String message = "";
									JSONObject jo = null;
									try {
										jo = new JSONObject(result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									status = jo.optInt("status");
									message = jo.optString("message");
									el_count = jo.optInt("elective_count");
									// On status 1 the local database is updated with the unelect
									// and the reply's elective_count, and the course object is
									// removed from the list. The server's message is shown as a
									// toast either way.
									if (status == 1) {
										dbHelper.unelectiveCourse(
												couser_id,
												mnewCourse.getCourse_no(),
												unelective_user_course_id);
										dbHelper.updateCourseElectiveCount(couser_id, el_count);
										// Removing by object rather than by index still finds the
										// row if the list changed while the request ran.
										courseList.remove(mnewCourse);
										mListView.deleteItem();
										adapter.notifyDataSetChanged();
										UIs.showToast(ctx, message,
												Toast.LENGTH_SHORT);
									} else {
										UIs.showToast(ctx, message,
												Toast.LENGTH_SHORT);
									}
								} else {
									UIs.showToast(ctx, "请检查网络连接！",
											Toast.LENGTH_SHORT);
								}

							}

							@Override
							public void onFailure(HttpException event,
									String msg) {
								dialog_loading.dismiss();
								UIs.showToast_bottom(ctx, "请检查网络连接！");
							}

						});
			} else {
				// Without a network nothing is removed, and the list is only refreshed.
				adapter.notifyDataSetChanged();
			}
		}else if (courseType == 13){
			
			// Removing a favorite is done only locally.
			dbHelper.deleteCollectCourse(courseList.get(position).getId());
			courseList.remove(position);
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
			ToastUtils.show(ctx, "删除成功！");
			
		}

	}

	@Override
	public void onClick(int which) {
		// Only the sheet's first button deletes; any other choice does nothing.
		if (which == 0) {
			deleteItem(delPosition, null);
		}
	}
	
	@OnClick({ R.id.iv_back, R.id.tv_pici, R.id.tv_edit,
		 R.id.btn_select, R.id.btn_checkC, R.id.btn_deteleC })
	public void onClick(View v){
		switch (v.getId()) {
		
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_pici:// 批次
			// The assign popup opens only if assign names exist; otherwise a dialog reports that
			// there is nothing to pick.
			assignNameList = dbHelper.getAssignNameList();
			if (assignNameList.size() > 0) {
				initPopup();
				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle("提示")
				.setMessage("您本年度没有未学的必修课！")
				.setPositiveButton("确定", null).create();
				dialog.show();
			}
			break;
		case R.id.tv_edit:// 编辑

			// Edit mode starts only when the list is not empty. Leaving it resets the count, the
			// select-all state and every row's flag.
			if (!visflag) {
				if (courseList.size() > 0) {

					ll.setVisibility(View.VISIBLE);
					adapter.setVisflag(true);
					visflag = true;
					tv_edit.setText("完成");
				}

			} else {

				ll.setVisibility(View.GONE);
				adapter.setVisflag(false);
				visflag = false;
				tv_edit.setText("编辑");
				checkDelnum=0;
				visall = false;
				btn_checkC.setText(getString(R.string.btn_selete_all));
				for(int i=0;i<courseList.size();i++){
					courseList.get(i).setFlag(false);
				}
			}

			break;

		case R.id.btn_checkC:// 全选 / 取消全选
			// Select-all sets every flag and sets checkDelnum to the list size, keeping the count
			// in step with the per-row toggling above.
			if (!visall) {
				btn_checkC.setText(getString(R.string.btn_cancel_selete_all));
				for (int i = 0; i < courseList.size(); i++) {
					courseList.get(i).setFlag(true);
				}
				checkDelnum = courseList.size();
				visall = true;
			} else {
				btn_checkC.setText(getString(R.string.btn_selete_all));
				for (int i = 0; i < courseList.size(); i++) {
					courseList.get(i).setFlag(false);
				}
				visall = false;
				checkDelnum = 0;
			}
			adapter.notifyDataSetChanged();
			break;
		
		case R.id.btn_deteleC:
			ArrayList<DownCourse> delList = new ArrayList<DownCourse>();
			for (int i = 0; i < courseList.size(); i++) {
				if (courseList.get(i).isFlag()) {
					delList.add(courseList.get(i));
				}
			}
			if (delList.size() > 0) {
				btn_checkC.setText(getString(R.string.btn_selete_all));
				// Example: selected courses whose user course ids are 7 and 9 give coursesIds
				// "7,9," and the map "7" to the first course and "9" to the second, which lets
				// each reply entry be matched back to its row.
				HashMap<String, DownCourse> ids = new HashMap<String, DownCourse>();
				String coursesIds = "";
				for (int i = 0; i < delList.size(); i++) {
					DownCourse newTeacCourse = delList.get(i);
					newTeacCourse.setFlag(false);
					int couser_id = newTeacCourse.getId();
					if (courseType == 1) {// 查询用户必修课 id
						String title = tv_title.getText().toString();
						int selectassignid = dbHelper.getUserCourseAssignId(
								couser_id, title);
						unelective_user_course_id = dbHelper.getUserCourseId(
								couser_id, selectassignid);
					} else if (courseType == 2) {
						unelective_user_course_id = dbHelper
								.getOptionalUserCourseId(couser_id); // 查询用户选修课 id
					}

					coursesIds += unelective_user_course_id + ",";
					ids.put(unelective_user_course_id + "", newTeacCourse);

				}
				delList.clear();
				batchDeleteCourse(coursesIds, ids);
				// Calling this with tv_edit while edit mode is on leaves edit mode and clears the
				// flags, even though the delete request is still pending.
				onClick(tv_edit);
			}

			break;

		case R.id.btn_select:// 时间下拉选择
			// Switches between the period strip and the year/month picker. Switching back selects
			// the 30-day window again and fetches it.
			if(!isYearsHiden){
				isYearsHiden = true;
				iv_date.setImageResource(R.drawable.botton_nianyue);
				rl_date.setVisibility(View.VISIBLE);
				hl_rq.setVisibility(View.GONE);
				MonthlyPicker();
			}else{
				isYearsHiden = false;
				iv_date.setImageResource(R.drawable.botton_qijian);
				rl_date.setVisibility(View.GONE);
				hl_rq.setVisibility(View.VISIBLE);
				hl_rq.setSelection(0);
				periods_dateAdapter.setSelectPosition(0);
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("type", "1");
				params.addBodyParameter("date", "30");
				coursePath = MyApplication.getUserJsonDir() + "/30_newcourse.json";
				url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
				DownloadNewOrHotJson(params);
			}
			break;
			
			default:
				
				break;
		}

	}

	/**
	 * Number of rows checked in edit mode, kept in step with the row flags by the item tap handler
	 * and select-all.
	 */
	private int checkDelnum = 0;
	/**
	 * True while edit mode is on: the bottom bar is visible and taps toggle check marks.
	 */
	private boolean visflag = false;
	/**
	 * True while the year/month picker is shown in place of the period strip.
	 */
	private boolean isYearsHiden = false;

	// 全选
	private boolean visall = false;

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Sends every id in one request and reads the reply as a string in memory, not through a file.
	 * The server message is shown whatever the status is, and a JSON error is only printed.
	 */
	private void batchDeleteCourse(String course_ids,
			final HashMap<String, DownCourse> ids) {
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("user_course_ids", course_ids);
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
					"http://www.course-portal.example/tm/device/course!unelectives.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException event, String msg) {
							dialog_loading.dismiss();
							UIs.showToast(ctx, R.string.network_not_available,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> data) {
							try {
								dialog_loading.dismiss();
								JSONObject jo = new JSONObject(data.result);
								int status = jo.getInt("status");
								String message = jo.getString("message");
								String jsonStr = jo.getJSONArray("result")
										.toString();
								if (status == 1) {
									deleteCourseNativeData(jsonStr, ids);
								}
								UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} else {
			UIs.showToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}

	protected void deleteCourseNativeData(String jsonStr,
			HashMap<String, DownCourse> ids) throws JSONException {
		// Each result entry with status 1 is identified by its user_course_ids string, which must
		// be a key of the map built for the delete button; entries with another status stay in the
		// list. The adapter is notified once, after the loop.
		JSONArray ja = new JSONArray(jsonStr);

		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			int status = jo.optInt("status");

			if (status == 1) {
				int eleCount = jo.optInt("elective_count");
				String id = jo.optString("user_course_ids");
				DownCourse course = ids.get(id);
				int couser_id = course.getId();
				dbHelper.unelectiveCourse(couser_id, course.getCourse_no(),
						Integer.parseInt(id));
				dbHelper.updateCourseElectiveCount(couser_id, eleCount);
				courseList.remove(course);
				mListView.deleteItem();
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns true only if the file exists. Any exception, such as a null path in the File
	 * constructor, gives false.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Sets up the period strip for type 5. A tap sends type 1 with a day count; for example,
	 * position 3 sends 182 and caches to 182_newcourse.json.
	 */
	private void DatePicker() {
		periods_dateAdapter = new DateAdapter(CourseListActivity.this, periods);
		hl_rq.setAdapter(periods_dateAdapter);
		hl_rq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				periods_dateAdapter.setSelectPosition(position);
				periods_dateAdapter.notifyDataSetChanged();
				String selects = "";
				// A position outside 0 to 4 leaves selects empty.
				int[] arrsk = new int[]{30, 60 ,90 ,182 ,365}; // "30","60","90","半年","一年"
				for (int i = 0; i < 5; i++) {
					if (i == position) {
						selects = arrsk[position] + "";
					}
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("type", "1");
				params.addBodyParameter("date", selects);
				coursePath = MyApplication.getUserJsonDir() + "/" + selects + "_newcourse.json";
				url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
				DownloadNewOrHotJson(params);

			}
		});
	}

	/**
	 * Fills the month and year strips, selects the first entry of each and at once fetches type 2
	 * for the current calendar year and the first month entry. A year tap shows Arr_MonthDate's
	 * months for index 0 and a December-to-January list for the others, then fetches that year's
	 * first listed month; a month tap pairs years[selectYear] with the month.
	 */
	public void MonthlyPicker() {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取当前年份
		int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
		final String[] years = DateUtil.Arr_YearsDate();
		final String[] cal_month = DateUtil.Arr_MonthDate();
		months = new String[month];
		months = cal_month;
		final MonthDateAdapter month_dateAdapter = new MonthDateAdapter(
				CourseListActivity.this, months);
		hl_month.setAdapter(month_dateAdapter);
		int m = 0;
		hl_month.setSelection(0);
		month_dateAdapter.setSelectPosition(m);

		final DateAdapter year_dateAdapter = new DateAdapter(
				CourseListActivity.this, years);
		hl_year.setAdapter(year_dateAdapter);
		year_dateAdapter.setSelectPosition(0);
		year_dateAdapter.notifyDataSetChanged();
		// The first fetch uses the calendar year rather than years[0].
		String selects = year + "-" + months[m];

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("date", selects);
		coursePath = MyApplication.getUserJsonDir() + "/" + selects + "_newcourse.json";
		url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
		DownloadNewOrHotJson(params);
		hl_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectYear = position;
				year_dateAdapter.setSelectPosition(position);
				year_dateAdapter.notifyDataSetChanged();
				String selects = "";
				if (position == 0) {
					months = cal_month;
					month_dateAdapter.refresh(months, 0);
					month_dateAdapter.setSelectPosition(0);
					month_dateAdapter.notifyDataSetInvalidated();
					selects = years[0] + "-" + months[0];
				} else {
					String[] month_nian = new String[] { "12", "11", "10", "09", "08", "07",
							"06", "05", "04", "03", "02", "01"};
					months = month_nian;
					month_dateAdapter.refresh(months, 0);
					month_dateAdapter.setSelectPosition(0);
					month_dateAdapter.notifyDataSetInvalidated();
					selects = years[position] + "-" + months[0];
				}

				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("type", "2");
				params.addBodyParameter("date", selects);
				coursePath = MyApplication.getUserJsonDir() + "/" + selects + "_newcourse.json";
				url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
				DownloadNewOrHotJson(params);
			}
		});
		hl_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				month_dateAdapter.setSelectPosition(position);
				month_dateAdapter.notifyDataSetChanged();
				String selects = "";
				selects = years[selectYear] + "-" + months[position];
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("type", "2");
				params.addBodyParameter("date", selects);
				coursePath = MyApplication.getUserJsonDir() + "/" + selects + "_newcourse.json";
				url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
				DownloadNewOrHotJson(params);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the loading dialog whenever the screen pauses.
		dismissDialog();
	}
	
	
	
	/**
	 * Builds a focusable popup of assign names, three quarters of the screen wide and half as
	 * tall, that can also be dismissed by touching outside it. Picking a name loads that assign's
	 * unstudied courses from the database and closes the popup.
	 */
	public void initPopup() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		ctx.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		int mWidth = outMetrics.widthPixels;
		int mHeight = outMetrics.heightPixels;
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.popup_assign_list, null);
		mPopupWindow = new PopupWindow(view, 3 * (mWidth) / 4, mHeight / 2,
				true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
				android.R.color.transparent));
		mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);
		ListView mPosListView = (ListView) view.findViewById(R.id.assign_list);
		// The list is read again here, so the popup and its click handler use the same list.
		assignNameList = dbHelper.getAssignNameList();
		final AssignAdapter posListAdapter = new AssignAdapter(this,
				assignNameList, tv_title.getText().toString());
		mPosListView.setAdapter(posListAdapter);
		mPosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String assign_name = assignNameList.get(position)
						.getAssign_name();
				courseList = dbHelper.getUnstudiedPCCourseList(assign_name);
				adapter.setList(courseList);
				mPopupWindow.dismiss();
			}
		});
	}
	
}
