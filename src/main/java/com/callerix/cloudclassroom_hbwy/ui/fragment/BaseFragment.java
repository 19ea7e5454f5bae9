/*
 * Gives fragments the same shared helpers as activities; they are filled in onAttach, so they are
 * null until the fragment is attached.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.Parse;

/**
 * 所有Fragment的基类,与BaseActivity准备相同的字段
 */
public class BaseFragment extends Fragment {
	public Activity ctx;
	public NetWorkUtil netWorkUtil;
	/**
	 * Holds "no" when the "config" preferences have no saved user id.
	 */
	public String user_id;
	public MyDbHelper dbHelper;// 未登录时为null
	public Parse parse;// 解析
	public LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
		mInflater = LayoutInflater.from(activity);
		netWorkUtil = NetWorkUtil.getInstance(activity);
		user_id = activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", "no");
		// Fetched through getInstance with the attaching activity; other code may find it null
		// when no user is logged in, as the comment notes.
		dbHelper = MyDbHelper.getInstance(activity);
		parse = new Parse(activity);
	}
}
