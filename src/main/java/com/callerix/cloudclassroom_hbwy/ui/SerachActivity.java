/*
 * Course search: a keyword, typed into the box or passed in the "text" extra, is posted with the
 * user id, and the returned courses replace the list shown by CourseListAdapter. The search button
 * and the keyboard's search action both go through search(), which rejects empty input and a
 * missing network before showing the progress dialog. An extra with text starts a search as soon
 * as the screen opens. Tapping a result opens its detail with courseType 1.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.DownCourseBean;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程搜索界面
 */
public class SerachActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private TextView tv_empty;
	private CourseListAdapter adapter;
	/**
	 * The same list object is given to the adapter and read by the item click listener, so
	 * positions in the view match list indexes.
	 */
	private List<DownCourse> list = new ArrayList<DownCourse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ui_search_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ListView lv_course = (ListView) findViewById(R.id.lv_course);
		adapter = new CourseListAdapter(this, list, 8);
		lv_course.setAdapter(adapter);
		lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
				// Only the course id is passed; courseType is set to 1 for every search result.
				intent.putExtra("course_id", list.get(position).getId());
				intent.putExtra("courseType", 1);
				startActivity(intent);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search key is consumed; other editor actions return false
				// and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		String text = getIntent().getStringExtra("text");
		// A keyword from the caller is searched right away; an empty or missing extra leaves the
		// box empty for the user.
		if (!TextUtils.isEmpty(text)) {
			et_search.setText(text);
			search();
		}
	}

	private void search() {
		// The text is trimmed, so input made only of spaces counts as empty and is rejected below.
		String text = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			UIs.showToast(ctx, R.string.ui_search_empty, Toast.LENGTH_SHORT);
			return;
		}
		if (!netWorkUtil.isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("keyword", text);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.course-portal.example/tm/device/search.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				// Old results are cleared before parsing, so a non-JSON reply or a status other
				// than 1 shows the empty hint instead of stale results.
				list.clear();
				if (FileUtil.isJson(responseInfo.result)) {
					DownCourseBean bean = new Gson().fromJson(responseInfo.result, DownCourseBean.class);
					if (bean.getStatus() == 1 && bean.getCourse() != null) {
						list.addAll(bean.getCourse());
					}
				}
				// setList gets the same list instance the adapter was built with.
				adapter.setList(list);
				tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				// On failure the previous results stay on screen.
				UIs.showToast(ctx, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_search:
			search();
			break;
		}
	}
}
