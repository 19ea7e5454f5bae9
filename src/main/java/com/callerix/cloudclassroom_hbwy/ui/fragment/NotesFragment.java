/*
 * Shows and saves the user's note for the course open in the host CourseDetailOneActivity. When
 * the view is created it sizes the note area from heights the host measured and loads the note
 * text from the server into the edit box. After a short delay it reports its content height back
 * to the host. Saving requires the local database to show the user still enrolled in the course,
 * plus an available network; the server's body "1" counts as success. Each request shows the
 * host's loading dialog before sending and dismisses it in both callbacks.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 笔记界面
 * 
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class NotesFragment extends BaseFragment implements View.OnClickListener {
	// --父界面
	private CourseDetailOneActivity parentActivity;
	/**
	 * Copied from the host in onAttach; the note area height is this minus otherHeightTop, so 1200
	 * and 400 give an 800-pixel area.
	 */
	private int ohterHeight;
	private int otherHeightTop;
	// --输入布局
	private RelativeLayout rl_note;
	// --输入框
	private EditText et_advise;
	// --保存按钮
	private TextView tv_save;
	// --滚动内容布局
	private LinearLayout ll_scroll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be CourseDetailOneActivity or this cast throws; its heights are read only
		// once here, so later changes on the host are not seen.
		parentActivity = (CourseDetailOneActivity) getActivity();
		ohterHeight = parentActivity.ohterHeight;
		otherHeightTop = parentActivity.otherHeightTop;
		// This inflater, built from ctx, is the one onCreateView uses instead of the inflater
		// passed in.
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = mInflater.inflate(R.layout.fragment_note, null);
		tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		et_advise = (EditText) view.findViewById(R.id.et_advise);
		rl_note = (RelativeLayout) view.findViewById(R.id.rl_note);
		ll_scroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
		MyApplication.getHeight();
		int otherW = MyApplication.getWidth();
		// The area spans the application-wide width and the height gap measured by the host.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(otherW, ohterHeight - otherHeightTop);
		rl_note.setLayoutParams(params);
		//判断网络是否可用
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			getNotes();
		} else {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		// 延迟把内容高度告知父界面
		ll_scroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentActivity.setHeight(4, ll_scroll.getHeight());
			}
		}, 300);
		// 输入框自行处理滑动，父布局不拦截触摸事件
		et_advise.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false still lets the EditText handle the event, so cursor placement
				// and selection keep working.
				return false;
			}
		});
		return view;
	}

	// --获取笔记
	private void getNotes() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", parentActivity.course_id);
		// The whole response body is treated as the note text; no JSON parsing is done.
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom-server.example/tm/device/course_note.do", params, new RequestCallBack<String>() {
			private String result;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parentActivity.dialog_loading.dismiss();
				result = responseInfo.result;
				et_advise.setText(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				parentActivity.dialog_loading.dismiss();
				// A failed load clears the box rather than keeping stale text.
				result = "";
				et_advise.setText(result);
			}
		});
	}

	// --设置笔记
	private void setNotes(final String contents) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", parentActivity.course_id);
		// The text is sent as entered, and an empty note is also sent.
		params.addBodyParameter("note", contents);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom-server.example/tm/device/course_note!save.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parentActivity.dialog_loading.dismiss();
				// Only a body exactly equal to "1" counts as saved; any other body shows the error
				// toast.
				if (responseInfo.result.equals("1")) {
					UIs.showToast(ctx, R.string.note_save_ok, Toast.LENGTH_SHORT);
				} else {
					UIs.showToast(ctx, R.string.note_save_err, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				parentActivity.dialog_loading.dismiss();
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save: // 保存信息
			//判断是否还加入课程班级
			if (dbHelper.isUserCourseHave(parentActivity.ID, parentActivity.mUser_CourseID, parentActivity.mAssign_id)) {
				//判断网络是否可用
				if (netWorkUtil.isNetworkAvailable()) {
					// The text is read at click time, so unsaved edits are what gets sent.
					String contents = et_advise.getText().toString();
					parentActivity.dialog_loading.show();
					setNotes(contents);
				} else {
					UIs.showToast_bottom(ctx, R.string.network_not_available);
				}
			} else {
				UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int y2 = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				int cur_y = view.getScrollY();
				if (cur_y == 0 && y > 10) {
					switch (parentActivity.courseware_type) {
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					}
				}
				break;
			}
			return false;
		}
	}
}
