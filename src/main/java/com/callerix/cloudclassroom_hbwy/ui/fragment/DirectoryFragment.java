/*
 * Builds the chapter list shown in one tab of CourseDetailOneActivity, with one row per chapter
 * and per section. Each studiable row can start, pause, resume or delete a download, or open the
 * section for study. The rows are read from the local database through dbHelper. showList rebuilds
 * every row, and it runs again on refresh and after each download click, so a row's state always
 * comes from the database. The parent activity, cast in onAttach (which the fragment lifecycle
 * runs before onCreateView), supplies the course, the user-course id, the download manager and the
 * course type. The two static helpers take every collaborator as an argument, so any row inflated
 * from item_download_sco can reuse them.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_hbwy.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

/**
 * 课程目录界面: 章节列表,每一节可下载
 */
public class DirectoryFragment extends BaseFragment {
	// --父界面
	private CourseDetailOneActivity parentActivity;
	private LinearLayout ll_list;
	/**
	 * One instance is shared by all rows; bindDownload registers each row's views in it under the
	 * section id.
	 */
	private DownloadButtonStatus buttonStatus;
	// --正在学习的章节(-1表示无)
	private int selGroup = -1, selChild = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (CourseDetailOneActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mInflater.inflate(R.layout.fragment_directory, null);
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		buttonStatus = new DownloadButtonStatus(ctx);
		showList();
		// 延迟把内容高度告知父界面
		ll_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentActivity.setHeight(2, ll_list.getHeight());
			}
		}, 300);
		return view;
	}

	/**
	 * 由FragmentAdapter.getItemPosition转来: 刷新目录,标出正在学习的章节(group, child; -1表示无)
	 */
	public void refresh(boolean isUserHave, int group, int child) {
		selGroup = group;
		selChild = child;
		// refresh can arrive before onCreateView has created ll_list. In that case only the
		// selection is stored, and the showList call in onCreateView uses it.
		if (ll_list != null) {
			showList();
		}
	}

	private void showList() {
		// Old rows are removed first, so repeated calls rebuild the list instead of appending
		// duplicates.
		ll_list.removeAllViews();
		if (parentActivity.mCourse == null) {
			return;
		}
		List<Scorm> scormList = dbHelper.getScrom(parentActivity.mCourse.getId(), parentActivity.mUser_CourseID);
		// Only type-1 entries count as chapters and advance group. For example, types 1, 2, 1 give
		// groups 0 and 1, and the type-2 entry adds no row.
		int group = 0;
		for (int i = 0; i < scormList.size(); i++) {
			Scorm scorm = scormList.get(i);
			if (scorm.getType() == 1) {
				List<Scorm> children = dbHelper.getChildScrom(scorm.getCourse_sco_id(), parentActivity.mUser_CourseID);
				// 没有小节的章可直接学习
				addRow(scorm, group, -1, children.size() == 0);
				// A section gets its index j within its chapter, and the chapter row itself uses
				// -1. So refresh(..., 0, -1) highlights the first chapter, and refresh(..., 0, 0)
				// highlights that chapter's first section.
				for (int j = 0; j < children.size(); j++) {
					addRow(children.get(j), group, j, true);
				}
				group++;
			}
		}
	}

	private void addRow(final Scorm scorm, int group, int child, boolean leaf) {
		View row = mInflater.inflate(R.layout.item_download_sco, ll_list, false);
		TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
		tv_name.setText(scorm.getSco_name());
		if (child >= 0) {
			// A section row triples the layout's left padding to indent under its chapter; the
			// top, right and bottom padding become 0.
			tv_name.setPadding(tv_name.getPaddingLeft() * 3, 0, 0, 0);
		}
		if (group == selGroup && child == selChild) {
			tv_name.setTextColor(getResources().getColor(R.color.blue1));
		}
		// Only leaf rows get a download button and study clicks. A chapter that has sections hides
		// the button and has no click listener.
		if (leaf) {
			bindDownload(row, buttonStatus, dbHelper, scorm.getCourse_sco_id());
			row.findViewById(R.id.fl_download).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isUserHave()) {
						onDownloadClick(ctx, dbHelper, parentActivity.downloadManager, netWorkUtil, scorm);
						// The whole list is rebuilt so this row's button and size text show the
						// status onDownloadClick just wrote.
						showList();
					} else {
						UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
					}
				}
			});
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					study(scorm);
				}
			});
		} else {
			row.findViewById(R.id.fl_download).setVisibility(View.GONE);
		}
		ll_list.addView(row);
	}

	private boolean isUserHave() {
		// Course type 2 counts as owned without checking the user-course record in the database.
		return parentActivity.courseType == 2
				|| dbHelper.isUserCourseHave(parentActivity.ID, parentActivity.mUser_CourseID, parentActivity.mAssign_id);
	}

	// 学习该节: 视频在详情页播放,文档打开阅读页面
	private void study(Scorm scorm) {
		if (!isUserHave()) {
			UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			return;
		}
		// A section can be studied offline only if it has a download record; otherwise a network
		// connection is required.
		if (!dbHelper.isDownloadHave(scorm.getCourse_sco_id()) && !netWorkUtil.isNetworkAvailable()) {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
			return;
		}
		// A single-video course plays the section inside the parent page. Every other type opens
		// StudyCourseActivity with the course, the section and the user-course id.
		if (parentActivity.courseware_type == CourseType.SINGLEVIDEO) {
			parentActivity.PlayVideo(scorm);
		} else {
			Intent intent = new Intent(ctx, StudyCourseActivity.class);
			intent.putExtra("course", parentActivity.mCourse);
			intent.putExtra("scrom", scorm);
			intent.putExtra("user_course_id", parentActivity.mUser_CourseID);
			startActivity(intent);
		}
	}

	/**
	 * 按下载状态显示一行(item_download_sco)的下载按钮,并登记给下载管理器刷新
	 */
	public static void bindDownload(View row, DownloadButtonStatus buttonStatus, MyDbHelper dbHelper, String scoId) {
		RoundProgressBar pb = (RoundProgressBar) row.findViewById(R.id.pb_download);
		ImageView iv = (ImageView) row.findViewById(R.id.iv_download);
		ImageView iv_datapb = (ImageView) row.findViewById(R.id.iv_datapb);
		TextView tv_status = (TextView) row.findViewById(R.id.tv_status);
		TextView tv_size = (TextView) row.findViewById(R.id.tv_size);
		// The views are registered before the current status is applied. The size text is chosen
		// from the section's stored download status.
		buttonStatus.putViewToMap(scoId, pb, iv, tv_size, iv_datapb, tv_status);
		buttonStatus.setButtonStatus(scoId, iv, pb, iv_datapb, tv_status);
		buttonStatus.setTextSize(tv_size, dbHelper.check_Download_Status(scoId), scoId);
	}

	/**
	 * 下载按钮: 未下载→加入队列; 等待或下载中→暂停; 暂停→继续; 已下载→删除
	 */
	public static void onDownloadClick(Activity ctx, MyDbHelper dbHelper, DownloadCourseManager downloadManager,
			NetWorkUtil netWorkUtil, Scorm scorm) {
		String scoId = scorm.getCourse_sco_id();
		// -1 means the section has no download record. A status not listed below changes nothing,
		// but onNewDownLoad is still called.
		switch (dbHelper.check_Download_Status(scoId)) {
		case -1:
			// Only a new download needs the network. The early return also skips onNewDownLoad.
			if (!netWorkUtil.isNetworkAvailable()) {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
				return;
			}
			Download_Course dc = new Download_Course();
			dc.setCourse_sco_id(scoId);
			dc.setStatus(DownloadStatus.WAIT);
			dc.setCreate_time(DateUtil.getCurrentTime());
			dbHelper.saveDownloadCourse(dc);
			break;
		case DownloadStatus.WAIT:
		case DownloadStatus.INIT:
		case DownloadStatus.DOWNLOADING:
		case DownloadStatus.PAUSE_WAIT:
			// Any running HTTP transfer for this section is cancelled before its stored status
			// changes.
			HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(scoId);
			if (handler != null) {
				handler.cancel();
			}
			int status = dbHelper.check_Download_Status(scoId);
			// WAIT or INIT becomes WAIT_PAUSE, and DOWNLOADING or PAUSE_WAIT becomes PAUSE. The
			// resume branch below turns both paused states back into WAIT.
			dbHelper.updateDownloadCourseStatus(scoId,
					status == DownloadStatus.WAIT || status == DownloadStatus.INIT ? DownloadStatus.WAIT_PAUSE : DownloadStatus.PAUSE);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			dbHelper.updateDownloadCourseStatus(scoId, DownloadStatus.WAIT);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			// A second click on a finished download deletes it through deleteScorm.
			dbHelper.deleteScorm(scorm);
			break;
		}
		// The manager is notified after each change so it can act on the updated queue.
		downloadManager.onNewDownLoad();
	}
}
