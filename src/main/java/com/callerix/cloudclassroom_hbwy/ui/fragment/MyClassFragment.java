/*
 * Lists the user's classes under three tabs, each backed by a JSON file in the user's JSON
 * directory. That file is downloaded from the server when the network is available and is
 * otherwise parsed from the copy saved earlier. The underline views line01–line03 hold the
 * selection state: the visible one marks the active tab, and onStart reads them to reload the same
 * tab. downloadData writes the response to the file, parses it with parse.getStudyClass and hands
 * the list and a list type to the adapter, showing the host's loading dialog meanwhile. studyClass
 * is shared by the adapter and the item-click handler, which opens a class only when its status is
 * 0.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.MyManagerClassFragmentAdapter;
import com.callerix.cloudclassroom_hbwy.bean.User_Class;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class MyClassFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; findView and onClick look views up through it, so it must be
	 * set before findView runs.
	 */
	private View view;
	private RelativeLayout layout01, layout02, layout03;
	private View line01, line02, line03;
	private MainActivity parentActivity;
	private MyManagerClassFragmentAdapter managerAdapter;
	/**
	 * Replaced rather than cleared on each load; every replacement is pushed to the adapter
	 * through setList so the click handler and the adapter see the same list.
	 */
	private ArrayList<User_Class> studyClass = new ArrayList<User_Class>();
	private ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be MainActivity or this cast throws; it supplies is_class_teacher and
		// dialog_loading.
		parentActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, null);
		findView();
		managerAdapter = new MyManagerClassFragmentAdapter(getActivity(),
				studyClass, 2);
		listView.setAdapter(managerAdapter);
		// A transparent selector, so pressed rows get no highlight.
		listView.setSelector(new ColorDrawable(0));

		// 班主任才有"我管理的班级"
		layout01.setVisibility("1".equals(parentActivity.is_class_teacher) ? View.VISIBLE : View.GONE);
		// The second tab is the initial selection, which onStart then loads.
		line02.setVisibility(View.VISIBLE);
		line03.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// 返回时重新加载当前所选标签的班级
		if (line02.getVisibility() != View.VISIBLE) {
			// When line02 is hidden, line01 being visible selects the first tab; otherwise the
			// third tab must be the selected one.
			onClick(line01.getVisibility() == View.VISIBLE ? layout01 : layout03);
			return;
		}
		// The second tab reloads without first clearing studyClass, so the old rows stay visible
		// during the download.
		String path = "";
		if (netWorkUtil.isNetworkAvailable()) {
			path = MyApplication.getUserJsonDir() + "/user_class.json"; // ---已选班级
			downloadData("http://www.classroom-server.example/tm/device/user_class.do", path, 1, 2);
		} else {
			path = MyApplication.getUserJsonDir() + "/user_class.json"; // ---已选班级
			// Offline, the file saved by the last successful download is parsed; parse mode 1
			// matches the online path.
			studyClass = this.parse.getStudyClass(path, 1);
			managerAdapter.setList(getActivity(), studyClass, 2);
		}
	}

	public void findView() {
		layout01 = (RelativeLayout) view.findViewById(R.id.relativeLayout01);
		layout02 = (RelativeLayout) view.findViewById(R.id.relativeLayout02);
		layout03 = (RelativeLayout) view.findViewById(R.id.relativeLayout03);
		line01 = view.findViewById(R.id.line01);
		line02 = view.findViewById(R.id.line02);
		line03 = view.findViewById(R.id.line03);

		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.home_item02);
		view.findViewById(R.id.iv_back).setOnClickListener(this);

		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 未结束的班级才能进行学习 */
				if (studyClass.get(position).getStatus() == 0) {
					Intent intent = new Intent();
					intent.putExtra("class_id", studyClass.get(position).getId() + "");
					intent.putExtra("name", studyClass.get(position).getClass_name());
					intent.putExtra("uuid", studyClass.get(position).getId() + "");
					intent.setClass(getActivity(), ClassDetailActivity.class);
					startActivity(intent);
				} else {
					UIs.showToast(getActivity(), "该班已结束，不能进行学习", Toast.LENGTH_SHORT);
				}
			}
		});

	}

	/**
	 * k is passed to parse.getStudyClass to choose how the file is parsed, and type is passed to
	 * the adapter; the tab mapping is (1, 1) for the first tab, (1, 2) for the second and (2, 3)
	 * for the third.
	 */
	public void downloadData(String url, final String path, final int k, final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// Shown before sending and dismissed in both callbacks, so each request pairs one show
		// with one dismiss.
		parentActivity.dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, path, params, false, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The list is rebuilt by parsing the saved file at path, not from the
						// response object.
						studyClass = parse.getStudyClass(path, k);
						managerAdapter.setList(getActivity(), studyClass, type);
						parentActivity.dialog_loading.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// On failure the list is left as it was, which after a tab switch is the
						// empty list set in onClick.
						parentActivity.dialog_loading.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		String path;
		switch (v.getId()) {
		case R.id.iv_back:
			ctx.finish();
			break;
		case R.id.relativeLayout01:
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			// Clearing first keeps the previous tab's rows from staying on screen while the new
			// data loads.
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(), studyClass, 1);

			if (netWorkUtil.isNetworkAvailable()) {
				// The teacher-class file; the online and offline branches use the same path, so
				// offline shows whatever was last downloaded.
				path = MyApplication.getUserJsonDir() + "/ssuser_class.json"; // ---教师选的班级
				downloadData("http://www.classroom-server.example" + "/tm/device/teacher_class.do", path, 1, 1);
			} else {
				path = MyApplication.getUserJsonDir() + "/ssuser_class.json"; // ---教师选的班级
				studyClass = parse.getStudyClass(path, 1);
				managerAdapter.setList(getActivity(), studyClass, 1);
			}
			break;
		case R.id.relativeLayout02:
			line02.setVisibility(View.VISIBLE);
			line01.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(), studyClass, 2);

			if (netWorkUtil.isNetworkAvailable()) {
				path = MyApplication.getUserJsonDir() + "/user_class.json"; // ---已选班级
				downloadData("http://www.classroom-server.example/tm/device/user_class.do", path, 1, 2);
			} else {
				path = MyApplication.getUserJsonDir() + "/user_class.json"; // ---已选班级
				studyClass = this.parse.getStudyClass(path, 1);
				managerAdapter.setList(getActivity(), studyClass, 2);
			}
			break;
		case R.id.relativeLayout03:
			line03.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(), studyClass, 3);

			if (netWorkUtil.isNetworkAvailable()) {
				path = MyApplication.getUserJsonDir() + "/class.json"; // ---班级
				downloadData("http://www.classroom-server.example/tm/device/clazz.do", path, 2, 3);
			} else {
				path = MyApplication.getUserJsonDir() + "/class.json"; // ---班级
				studyClass = this.parse.getStudyClass(path, 2);
				managerAdapter.setList(getActivity(), studyClass, 3);
			}
			break;
		}
	}

}
