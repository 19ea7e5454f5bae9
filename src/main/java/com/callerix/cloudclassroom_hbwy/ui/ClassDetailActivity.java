/*
 * Shows one class: a header with a shortcut grid (classmates, album, chat), four study-period
 * totals and a required/optional tab, above that class's course list. Course data come from a JSON
 * file downloaded per relation id and parsed into jClassCourseBean; offline, the same file is
 * parsed from the cache. The two tab lists are copied into the shared courseList that the adapter
 * shows. The static mHandler lets a message 666 trigger a refetch, which onStart also sends when
 * online.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.JClassCourseBean;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.BadgeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements View.OnClickListener {
	private String class_id,target,relation_id,className;
	private GridView gridview;
	private ImageView iv_back;
	private BadgeView badgeView;
	private TextView tv_title;
	private ListView list;
	private View headerView;
	private CourseListAdapter adapter;
	/**
	 * Static and set in each onCreate, so code outside this activity can post 666 to reload; it is
	 * nulled in onDestroy.
	 */
	public static Handler mHandler;
	private FrameLayout fl_notice;
	/**
	 * Passed unchanged to the course adapter.
	 */
	private int courseType=9;
	/**
	 * Shared with the adapter and refilled in place, never replaced.
	 */
	private List<DownCourse> courseList=new ArrayList<DownCourse>();
	TextView tv_completion_required,tv_completion_optional,tv_completed_learn_required,tv_completed_learn_optional;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==666){
					getClassJson(); // 重新获取网络数据
				}
			};
		};

		class_id = getIntent().getStringExtra("class_id");
		relation_id=getIntent().getStringExtra("uuid");
		className = getIntent().getStringExtra("name");
		findView();
		// Offline, the cached file at the same path getClassJson writes is parsed, and the
		// required list is shown.
		if (netWorkUtil.isNetworkAvailable()) {
			getClassJson();
		}else{
			target = MyApplication.getUserJsonDir() + "/"+relation_id+"_class_course.json";
			jClassCourseBean=parse.getClassAllCourseList(target, dbHelper, className);
			initRequiredCourseList();
		}
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	private JClassCourseBean jClassCourseBean;

	private void getClassJson() {
		dialog_loading.show();
		// The file is named from relation_id, so each class keeps its own cache.
		target = MyApplication.getUserJsonDir()+ "/"+relation_id+"_class_course.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",user_id);
		params.addBodyParameter("class_id",class_id);
		// The response is saved to target and only parsed after a successful download.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,"http://www.training-portal.example/tm/device/clazz!course_new.do", target, params,new RequestCallBack<File>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				UIs.ShowNetWorkErr(ctx);
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();
				jClassCourseBean=parse.getClassAllCourseList(target, dbHelper, className);
				initData();
				// 重新加载时保持所选的必修/选修标签
				if(((TabLayout) headerView.findViewById(R.id.tablayout)).getSelectedTabPosition()==1){
					initOptionalCourseList();
				}else{
					initRequiredCourseList();
				}
			}
		});
	}

	/**
	 * Null data leave the list empty, so the adapter shows no rows instead of failing.
	 */
	void initRequiredCourseList(){
		courseList.remove(courseList);
		courseList.clear();
		if(jClassCourseBean!=null&&jClassCourseBean.requiredCourse!=null)
			courseList.addAll(jClassCourseBean.requiredCourse);
		adapter.setList(courseList);
	}

	void initOptionalCourseList(){
		courseList.remove(courseList);
		courseList.clear();
		if(jClassCourseBean!=null&&jClassCourseBean.optionalCourse!=null)
			courseList.addAll(jClassCourseBean.optionalCourse);
		adapter.setList(courseList);
	}

	/**
	 * Each total falls back to "0.0" when the bean or field is null; findView calls this before
	 * any data arrive, so the header starts at "0.0".
	 */
	void initData(){
		tv_completion_required.setText(jClassCourseBean!=null&&
				jClassCourseBean.need_learn_required_period!=null?jClassCourseBean.need_learn_required_period:"0.0");
		tv_completion_optional.setText(jClassCourseBean!=null&&
				jClassCourseBean.need_learn_elective_period!=null?jClassCourseBean.need_learn_elective_period:"0.0");
		tv_completed_learn_required.setText(jClassCourseBean!=null&&
				jClassCourseBean.completed_required_period!=null?jClassCourseBean.completed_required_period:"0.0");
		tv_completed_learn_optional.setText(jClassCourseBean!=null&&
				jClassCourseBean.completed_elective_period!=null?jClassCourseBean.completed_elective_period:"0.0");
	}

	public void findView() {
		// The header goes into the list as a header view, so list positions are one higher than
		// courseList indices.
		headerView = LayoutInflater.from(this).inflate(R.layout.gridview,null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(className);
		gridview = (GridView) headerView.findViewById(R.id.gridview);
		iv_back.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);

		// The image and text arrays are parallel; grid position i matches case i in
		// ItemClickListener.
		int[] imageids = {R.drawable.btn_class1,R.drawable.btn_class2,R.drawable.btn_class3 };

		String[] texts = {"同学名单", "班级相册", "班级交流"};
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageids.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imageids[i]);
			map.put("ItemText", texts[i]);
			arrayList.add(map);
		}

		// Only the image is bound to the cell; the text stays in the map for ItemClickListener to
		// read.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, arrayList,
				R.layout.grideview_item, new String[] { "ItemImage"},
				new int[] { R.id.ItemImage});
		gridview.setAdapter(simpleAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());
		list.addHeaderView(headerView);
		adapter = new CourseListAdapter(ctx, courseList,courseType);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// 列表头部不是课程
				if (arg2 < 1) {
					return;
				}
				// Position 3 opens courseList.get(2), the shift caused by the header.
				Intent intent = new Intent(ctx,CourseDetailOneActivity.class);
				intent.putExtra("course_id",courseList.get(arg2-1).getId());
				// Course type 2 is sent to the detail screen no matter which tab is showing.
				intent.putExtra("courseType",2);
				intent.putExtra("user_course_id",courseList.get(arg2-1).getUser_course_id());
				ctx.startActivity(intent);
			}

		});

		tv_completion_required= (TextView) headerView.findViewById(R.id.tv_completion_required);
		tv_completion_optional= (TextView) headerView.findViewById(R.id.tv_completion_optional);
		tv_completed_learn_required= (TextView) headerView.findViewById(R.id.tv_completed_learn_required);
		tv_completed_learn_optional= (TextView) headerView.findViewById(R.id.tv_completed_learn_optional);
		initData();

		TabLayout tabLayout = (TabLayout) headerView.findViewById(R.id.tablayout);

		// TabLayout的第一个子View是放置各个Tab的LinearLayout，在其上设置分隔线
		LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
		// The tab strip is the TabLayout's first child, so the divider appears between tabs.
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linearLayout.setDividerDrawable(ContextCompat.getDrawable(this,
				R.drawable.tablayout_divider_vertical));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tab 0 holds required courses and any other tab holds optional ones.
				if(tab.getPosition()==0){
					initRequiredCourseList();
				}else{
					initOptionalCourseList();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

		});

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			// Each grid item is one of the HashMaps built in findView, so "ItemText" is its label.
			HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(pos);
			ClassDetailActivity.this.setTitle(item.get("ItemText"));
			Intent intent = new Intent();
			switch (pos) {
			case 0:
				Bundle bundle = new Bundle();
				// class_id must be numeric text, or parseInt throws NumberFormatException.
				bundle.putInt("group_id", Integer.parseInt(class_id));
				bundle.putString("uuid",getIntent().getStringExtra("uuid"));
				bundle.putString("name","同学名单");
				intent.putExtra("bun", bundle);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.putExtra("uuid",getIntent().getStringExtra("uuid"));
				intent.putExtra("name","班级相册");
				intent.setClass(ClassDetailActivity.this, PhotoActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent.putExtra("uuid",getIntent().getStringExtra("uuid"));
				intent.putExtra("name","班级交流");
				// Only the chat screen gets "realname", passed on from this activity's intent.
				intent.putExtra("realname",getIntent().getStringExtra("realname"));
				intent.setClass(ClassDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;

			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			// Online, each start refetches; on first launch this follows the fetch already started
			// in onCreate.
			mHandler.sendEmptyMessage(666); // 发一个Message到mHandler
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) { // 使用Handler时,如果有未执行的任务，则将这些任务从消息队列中移除
			// A null token removes every pending message, so no 666 reaches a destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

}
