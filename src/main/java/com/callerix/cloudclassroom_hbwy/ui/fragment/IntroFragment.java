/*
 * Fills the course introduction tab from the parent activity's mCourse, leaving the layout's
 * default texts when it is null. After 300 ms it reports the scroll content's height to the parent
 * as tab 1.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;

/**
 * 课程简介界面
 */
public class IntroFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Declared final so the delayed Runnable can call setHeight on it.
		final CourseDetailOneActivity parentActivity = (CourseDetailOneActivity) getActivity();
		View view = mInflater.inflate(R.layout.fragment_intro, null);
		Course course = parentActivity.mCourse;
		if (course != null) {
			((TextView) view.findViewById(R.id.tv_course_name)).setText(course.getCourse_name());
			((TextView) view.findViewById(R.id.tv_lecturer)).setText(
					String.format(getString(R.string.tv_lecturer), course.getLecturer()));
			((TextView) view.findViewById(R.id.tv_period)).setText(
					String.format(getString(R.string.tv_lecturer_period), "" + course.getPeriod()));
			((TextView) view.findViewById(R.id.tv_introduction)).setText(course.getCourse_introduction());
			((TextView) view.findViewById(R.id.tv_lecturer_introduction)).setText(course.getLecturer_introduction());
		}
		// 延迟把内容高度告知父界面
		final View ll_scroll = view.findViewById(R.id.ll_scroll);
		ll_scroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentActivity.setHeight(1, ll_scroll.getHeight());
			}
		}, 300);
		return view;
	}
}
