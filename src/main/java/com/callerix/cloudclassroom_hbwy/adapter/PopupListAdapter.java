/*
 * Shows a course directory in an expandable list: each Directory is a group that shows its chapter
 * Scorm, and its Scorm list holds the children. bind writes the name, paints the item whose
 * course_sco_id equals currentScoId in blue1, and attaches a click listener only to playable rows.
 * play closes the owning activity's popup. It then checks that the item is downloaded or that the
 * network is up, records the item as current and asks the owner to play it. Each public
 * constructor sets exactly one of the two owner fields.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Directory;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.SingleVideoActivity;

import java.util.List;

/**
 * 全屏播放时的课程目录弹窗：章为分组，节为子项，当前播放的项以蓝色显示。
 * 点击可播放的项（节，或没有节的章）时关闭弹窗并由播放页播放该项。
 */
public class PopupListAdapter extends BaseExpandableListAdapter {

	/**
	 * One of these two owners is set and the other stays null; play prefers courseActivity when it
	 * is non-null.
	 */
	private CourseDetailOneActivity courseActivity;
	private SingleVideoActivity videoActivity;
	private Activity ctx;
	private LayoutInflater mInflater;
	private List<Directory> dirs;
	/**
	 * play updates this, and rows show the new highlight when they are next bound.
	 */
	private String currentScoId;

	public PopupListAdapter(CourseDetailOneActivity owner, Activity ctx, LayoutInflater inflater,
			List<Directory> dirs, String currentScoId) {
		// Runs the shared private constructor, then records the owner.
		this(ctx, inflater, dirs, currentScoId);
		this.courseActivity = owner;
	}

	public PopupListAdapter(SingleVideoActivity owner, Activity ctx, LayoutInflater inflater,
			List<Directory> dirs, String currentScoId) {
		this(ctx, inflater, dirs, currentScoId);
		this.videoActivity = owner;
	}

	private PopupListAdapter(Activity ctx, LayoutInflater inflater, List<Directory> dirs,
			String currentScoId) {
		this.ctx = ctx;
		this.mInflater = inflater;
		this.dirs = dirs;
		this.currentScoId = currentScoId;
	}

	@Override
	public int getGroupCount() {
		return dirs == null ? 0 : dirs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Scorm> scorms = dirs.get(groupPosition).getmScorms();
		// A null list counts as no children, which makes the chapter itself playable in
		// getGroupView.
		return scorms == null ? 0 : scorms.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dirs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects a non-null list; the list only asks for indices below getChildrenCount.
		return dirs.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the directory changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popup_group, parent, false);
		}
		// The group row shows the chapter's own Scorm, not one of its children.
		Scorm scorm = dirs.get(groupPosition).getmScorm();
		// 有节的章只是标题，不可点击
		bind(convertView, scorm, getChildrenCount(groupPosition) == 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popup_child, parent, false);
		}
		bind(convertView, (Scorm) getChild(groupPosition, childPosition), true);
		return convertView;
	}

	private void bind(View view, final Scorm scorm, boolean playable) {
		TextView tv = (TextView) view.findViewById(R.id.tv_popup_name);
		tv.setText(scorm.getSco_name());
		// A null currentScoId matches no item, so nothing is highlighted.
		boolean current = scorm.getCourse_sco_id().equals(currentScoId);
		tv.setTextColor(current ? ctx.getResources().getColor(R.color.blue1)
				: ctx.getResources().getColor(android.R.color.white));
		// The listener is cleared because a recycled row may still carry one from an earlier
		// playable row.
		if (!playable) {
			view.setOnClickListener(null);
			view.setClickable(false);
			return;
		}
		// A new listener is made on every bind, so it captures the Scorm now shown in this row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(scorm);
			}
		});
	}

	private void play(Scorm scorm) {
		// Uses the popup of whichever owner was set.
		PopupWindow popupWindow = courseActivity != null ? courseActivity.popupWindow
				: videoActivity.popupWindow;
		// The popup closes before the checks below, so it is gone even when playback is then
		// refused.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// 未下载的节需要网络
		MyDbHelper dbHelper = MyDbHelper.getInstance(ctx);
		// A null helper is treated as "not downloaded".
		boolean downloaded = dbHelper != null && dbHelper.isDownloadHave(scorm.getCourse_sco_id());
		// Example: a downloaded item plays offline. An item that is not downloaded, with no
		// network, shows a toast and leaves currentScoId unchanged.
		if (!downloaded && !NetWorkUtil.getInstance(ctx).isNetworkAvailable()) {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			return;
		}
		// Set before PlayVideo, so the owner plays the item that is now recorded as current.
		currentScoId = scorm.getCourse_sco_id();
		if (courseActivity != null) {
			courseActivity.PlayVideo(scorm);
		} else {
			videoActivity.PlayVideo(scorm);
		}
	}
}
