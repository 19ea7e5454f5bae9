/*
 * Shows a learning-center screen with two counters, for unstudied and in-progress required
 * courses, and rows that open course lists, the download manager or study files. Each resume calls
 * getStudyCourseNumber. It asks the server for the counts when the network is available and falls
 * back to getCourseNumberToDatabase on a request error, a non-JSON body, a status other than 1 or
 * a JSON exception. Without a network it reads the local database directly. Both paths end in the
 * two setters, which clamp negatives to zero and format "label (n)". The views are bound by xUtils
 * injection in onCreateView, so the setters only work after that has run.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_hbwy.ui.LocalWebActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnCenterFragment extends BaseFragment {

	/**
	 * This row and the other injected fields stay null until ViewUtils.inject runs in
	 * onCreateView; each row is a tap target routed through onclick.
	 */
	@ViewInject(R.id.rl_unstudiedbixiu)
	RelativeLayout rl_unstudiedbixiu;

	@ViewInject(R.id.rl_bixiu)
	RelativeLayout rl_bixiu;

	@ViewInject(R.id.rl_xuanxiu)
	RelativeLayout rl_xuanxiu;

	@ViewInject(R.id.rl_yiwancheng)
	RelativeLayout rl_yiwancheng;

	@ViewInject(R.id.rl_xiazai)
	RelativeLayout rl_xiazai;

	/**
	 * Hidden on every onStart, whatever the layout declares.
	 */
	@ViewInject(R.id.cancel_xiazai)
	ImageView cancel_xiazai;
	
	@ViewInject(R.id.tv_unstudiedbixiu)
	TextView tv_unstudiedbixiu;//未学习数量
	
	@ViewInject(R.id.tv_bixiu)
	TextView tv_bixiu;//正在学习数量
	
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params come from the inflated XML alone.
		View view = inflater.inflate(R.layout.fragment_learncenter, null);
		// Must run before tv_title is touched on the next line; otherwise every injected field is
		// still null.
		ViewUtils.inject(this, view);
		tv_title.setText(R.string.home_item03);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than once in onCreateView updates the counts after returning from
		// a course list.
		getStudyCourseNumber();
	}

	@Override
	public void onStart() {
		super.onStart();
		isAdded();
		cancel_xiazai.setVisibility(View.GONE);
	}
	
	/**
	 * Chooses the count source: the server when a network is reported, the local database
	 * otherwise.
	 */
	void getStudyCourseNumber() {
		if (netWorkUtil.isNetworkAvailable()) {
			// 参数
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			// http
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom-server.example/tm/device/stat!courseNum.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A request failure shows locally computed counts instead of leaving
							// the previous text.
							getCourseNumberToDatabase();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A non-JSON body skips parsing and reaches the database fallback
							// below.
							if (FileUtil.isJson(responseInfo.result)) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									// Only status 1 is trusted; for example
									// {"status":1,"nostudy":3,"study":5} shows "(3)" on the
									// unstudied row and "(5)" on the in-progress row.
									if(obj.getInt("status") == 1){
										int unStudy = obj.getInt("nostudy");
										int study = obj.getInt("study");
										setUnstudiedbixiuCountText(unStudy);
										setBixiuCountText(study);
										// Returning here is what stops the database fallback from
										// overwriting the server counts.
										return;
									}
								} catch (JSONException e) {
									// A missing "nostudy" or "study" key throws here before either
									// counter is set, so the database counts are used for both.
									e.printStackTrace();
								}
							}
							getCourseNumberToDatabase();
						}
					});
			// The callback runs later, so without this return the database path would also run
			// immediately.
			return;
		} 
		getCourseNumberToDatabase();
	}
	
	void getCourseNumberToDatabase(){
		// The counts are simply the sizes of these two lists.
		List<DownCourse> unStudyList = dbHelper.getUnstudiedCourseList();
		List<DownCourse> studyList = dbHelper.getCourseList(1, -1, null);
		//未学习的
		if(unStudyList != null && unStudyList.size()>0){
			setUnstudiedbixiuCountText(unStudyList.size());
		}else{
			setUnstudiedbixiuCountText(0);
		}
		//正在学习的
		if(studyList != null && studyList.size() > 0){
			setBixiuCountText(studyList.size());
		}else{
			setBixiuCountText(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 点击事件
	@OnClick({ R.id.rl_bixiu, R.id.rl_unstudiedbixiu, R.id.rl_yiwancheng, R.id.rl_shoucangkecheng,
			R.id.rl_xiazai, R.id.rl_xuanxiu, R.id.tv_clear_courseware, R.id.iv_back, R.id.rl_studyfiles })
	public void onclick(View v) {
		Intent intent;
		// Each course row passes CourseListActivity its own "type" code (0, 1, 2, 3 or 13) plus a
		// localized title under "name".
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			// Back finishes the whole host activity, not just this fragment.
			ctx.finish();
			break;
		case R.id.rl_unstudiedbixiu:// 未学习必修课
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("name", getResources().getString(R.string.unstudiedbixiu));
			startActivity(intent);
			break;
		case R.id.rl_bixiu:// 正在学习必修课
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("name", getResources().getString(R.string.bixiu));
			startActivity(intent);
			break;
		case R.id.rl_xuanxiu:// 选修课
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("name", getResources().getString(R.string.xuanxiu));
			startActivity(intent);
			break;
		case R.id.rl_yiwancheng:// 已完成课程
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("name", getResources().getString(R.string.yiwancheng));
			startActivity(intent);
			break;
		case R.id.rl_shoucangkecheng:// 收藏课程
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 13);
			intent.putExtra("name", getResources().getString(R.string.shoucangkecheng));
			startActivity(intent);
			break;
		// The download row starts its screen with no extras.
		case R.id.rl_xiazai:
			intent = new Intent(ctx, DownloadManagerActivity.class);
			this.startActivity(intent);
			break;
		case R.id.rl_studyfiles:// 学习资料
			 intent = new Intent(ctx, LocalWebActivity.class);
			 intent.putExtra("name", getString(R.string.studyfiles));
			 startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Negative input is clamped, so -2 displays "(0)".
	 */
	void setUnstudiedbixiuCountText(int number){
		if(number < 0){
			number = 0;
		}
		tv_unstudiedbixiu.setText(getCountText("本年度未选必修课程", number));
	}
	
	void setBixiuCountText(int number){
		if(number < 0){
			number = 0;
		}
		tv_bixiu.setText(getCountText("正在学习必修课程", number));
	}
	
	String getCountText(int resId, int number){
		return getActivity().getResources().getString(resId) + " ("+number+")";
	}
	
	/**
	 * Appends the count in parentheses, e.g. a label with 7 becomes "label (7)".
	 */
	String getCountText(String text, int number){
		return text + " ("+number+")";
	}

}
