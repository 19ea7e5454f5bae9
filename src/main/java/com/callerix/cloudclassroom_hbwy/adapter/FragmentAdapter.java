/*
 * Gives a ViewPager a fixed list of fragments by position. The extra getItemPosition method
 * refreshes a DirectoryFragment with the learning state and reports where it sits in the list.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callerix.cloudclassroom_hbwy.ui.fragment.DirectoryFragment;

import java.util.List;

/**
 * 课程详情的四个页面（简介、目录、评价、笔记）。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/**
	 * 刷新目录页并标出正在学习的章节（group 章、child 节，-1 表示无）。
	 */
	public int getItemPosition(DirectoryFragment fragment, boolean isUserHave, int group, int child) {
		fragment.refresh(isUserHave, group, child);
		return fragmentList.indexOf(fragment);
	}
}
