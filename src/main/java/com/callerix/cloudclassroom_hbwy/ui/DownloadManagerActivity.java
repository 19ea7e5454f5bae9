/*
 * Lists course downloads in two tabs selected by the downloaded flag. showList rebuilds the whole
 * list from the database on every resume, tab switch, download-button press and course deletion.
 * For each course it adds a header row, then one row per chapter whose download control is bound
 * through DirectoryFragment. It relies on dbHelper, downloadManager, netWorkUtil, mInflater and
 * ctx inherited from BaseActivity.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.bean.User_Course;
import com.callerix.cloudclassroom_hbwy.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.tools.ActionSheet;
import com.callerix.cloudclassroom_hbwy.ui.fragment.DirectoryFragment;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

/**
 * 下载管理: 正在下载(暂停/继续)和已下载(学习/删除)的课程章节;点课程名删除整个课程的下载
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_downloading, tv_downloaded, tv_empty;
	private LinearLayout ll_list;
	private DownloadButtonStatus buttonStatus;
	/**
	 * Starts false, so the downloading tab shows first.
	 */
	private boolean downloaded;// 当前显示已下载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ui_download_manager);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_downloading = (TextView) findViewById(R.id.tv_downloading);
		tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		tv_downloading.setOnClickListener(this);
		tv_downloaded.setOnClickListener(this);
		// One DownloadButtonStatus is shared by every row's download control.
		buttonStatus = new DownloadButtonStatus(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showList();
	}

	private void showList() {
		// The selected tab is shown in blue and the other in grey.
		tv_downloading.setTextColor(getResources().getColor(downloaded ? android.R.color.darker_gray : R.color.blue1));
		tv_downloaded.setTextColor(getResources().getColor(downloaded ? R.color.blue1 : android.R.color.darker_gray));
		// Old rows are removed first because the list is rebuilt rather than updated.
		ll_list.removeAllViews();
		// The tab decides the download status passed to both queries below.
		int status = downloaded ? DownloadStatus.DOWNLOAD_COMPLETE : DownloadStatus.NO_DOWNLOAD;
		List<Course> courses = dbHelper.getDownloadCourse(status);
		for (int i = 0; courses != null && i < courses.size(); i++) {
			final Course course = courses.get(i);
			View title = mInflater.inflate(R.layout.item_download_course, ll_list, false);
			((TextView) title.findViewById(R.id.tv_name)).setText(course.getCourse_name());
			// 点课程名: 确认后删除该课程的全部下载
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionSheet.showSheet(ctx, new ActionSheet.OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							// Only the first sheet button deletes; any other choice does nothing.
							if (whichButton == 0) {
								deleteCourse(course);
							}
						}
					}, null, 4);
				}
			});
			ll_list.addView(title);
			List<Scorm> scorms = dbHelper.getDownloadCourseToScrom(status, course.getId());
			for (int j = 0; scorms != null && j < scorms.size(); j++) {
				final Scorm scorm = scorms.get(j);
				View row = mInflater.inflate(R.layout.item_download_sco, ll_list, false);
				((TextView) row.findViewById(R.id.tv_name)).setText(scorm.getSco_name());
				// Binds the row's download control to this chapter's course_sco_id.
				DirectoryFragment.bindDownload(row, buttonStatus, dbHelper, scorm.getCourse_sco_id());
				row.findViewById(R.id.fl_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DirectoryFragment.onDownloadClick(ctx, dbHelper, downloadManager, netWorkUtil, scorm);
						// The list is rebuilt so a chapter whose state changed moves to the
						// matching tab.
						showList();
					}
				});
				// Only chapters on the downloaded tab open for study when tapped.
				if (downloaded) {
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							study(course, scorm);
						}
					});
				}
				ll_list.addView(row);
			}
		}
		// The empty text shows when no course was listed.
		tv_empty.setVisibility(ll_list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	// 停止该课程各节的下载,删除其下载记录与课程文件夹,再开始队列中的下一个
	private void deleteCourse(Course course) {
		List<Scorm> scorms = dbHelper.getScormList(course.getId(), -1);
		for (int i = 0; i < scorms.size(); i++) {
			// Running downloads are looked up by course_sco_id in the shared handler map and
			// cancelled before their records are deleted.
			HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(scorms.get(i).getCourse_sco_id());
			if (handler != null) {
				handler.cancel();
			}
		}
		dbHelper.deleteYCCourse(course.getCourse_no(), course.getId());
		downloadManager.onNewDownLoad();
		showList();
	}

	// 学习已下载的章节: 视频用单视频播放,文档用阅读界面
	private void study(Course course, Scorm scorm) {
		User_Course userCourse = dbHelper.findUserCourseById(course.getId());
		Intent intent = new Intent(ctx, course.getCourseware_type() == CourseType.SINGLEVIDEO ? SingleVideoActivity.class : StudyCourseActivity.class);
		intent.putExtra("course", course);
		intent.putExtra("scrom", scorm);
		// -1 is passed when no user course is stored for this course.
		intent.putExtra("user_course_id", userCourse == null ? -1 : userCourse.getUser_course_id());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_downloading:
			// Each tab switch rebuilds the list for the new state.
			downloaded = false;
			showList();
			break;
		case R.id.tv_downloaded:
			downloaded = true;
			showList();
			break;
		}
	}
}
