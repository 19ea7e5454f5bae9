/*
 * Sets a course item's download controls (icon, round progress bar, spinner image and status text)
 * from the download status and progress that MyDbHelper stores for a course SCO id.
 * setButtonStatus resets the views with initializeItem, then each setter maps the status to
 * visibility, an image, text or progress. The view and handler maps are the same objects held
 * statically by DownloadCourseManager, so entries put here by putViewToMap are visible through its
 * fields, and removeDownloadMap removes them there too.
 */
package com.callerix.cloudclassroom_hbwy.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.Map;

public class DownloadButtonStatus {

	private MyDbHelper dbHelper;

	private Map<String, HttpHandler<File>> handlerMap;
	private Map<String, RoundProgressBar> pbMaps;
	private Map<String, ImageView> ivMaps;
	public Map<String, TextView> tvMaps;

	public Map<String, ImageView> datapbMaps;
	private Map<String, TextView> tvStatus;
	private Animation operatingAnim;

	/**
	 * The Activity and Context constructors do the same work; the linear interpolator makes the
	 * loaded animation run at a constant rate.
	 */
	public DownloadButtonStatus(Activity activity) {

		operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		dbHelper = MyDbHelper.getInstance(activity);
		// These assign references, not copies, so puts and removes made here change
		// DownloadCourseManager's maps.
		handlerMap = DownloadCourseManager.downloadHandlers;
		pbMaps = DownloadCourseManager.pbMaps;
		ivMaps = DownloadCourseManager.ivMaps;
		tvMaps = DownloadCourseManager.tvMaps;
		datapbMaps = DownloadCourseManager.datapbMaps;
		tvStatus = DownloadCourseManager.tvStatus;
	}

	public DownloadButtonStatus(Context context) {

		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		dbHelper = MyDbHelper.getInstance(context);
		handlerMap = DownloadCourseManager.downloadHandlers;
		pbMaps = DownloadCourseManager.pbMaps;
		ivMaps = DownloadCourseManager.ivMaps;
		tvMaps = DownloadCourseManager.tvMaps;
		datapbMaps = DownloadCourseManager.datapbMaps;
		tvStatus = DownloadCourseManager.tvStatus;
	}

	public void setButtonStatus(String courseScoId, ImageView iv, RoundProgressBar pb,
                                ImageView pbIv, TextView tv) {
		
		// Progress is read here only for DOWNLOADING and PAUSE, but initializeItem below resets it
		// to 0, so the value shown comes from setRoundProgressBar's own read.
		int status = dbHelper.check_Download_Status(courseScoId);
		if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.PAUSE) {
			Download_Course dCourse = dbHelper.get_Download_Course(courseScoId);
			if (null != dCourse) {
				pb.setProgress((int) dCourse.getProgress());
				pb.setMax(100);
			}
		}

		// Resetting first means a status the setters do not list keeps the default icon, the
		// hidden spinner and the hidden text.
		initializeItem(iv, pbIv, pb, tv);

		setProgressBar(pbIv, status);
		setImageView(iv, status);
		setTextView(tv, status);
		setRoundProgressBar(courseScoId, pb, status);
	}

	public void initializeItem(ImageView iv, ImageView pbIv,
                               RoundProgressBar pb, TextView tv) {
		iv.setImageResource(R.drawable.download_normal);
		pbIv.setVisibility(View.GONE);
		pbIv.clearAnimation();
		pb.setProgress(0);
		pb.setMax(100);
		tv.setVisibility(View.GONE);
	}

	/**
	 * The two TextViews land in different maps (textView in tvMaps, tv in tvStatus) and datapb
	 * goes to datapbMaps, so argument order matters.
	 */
	public void putViewToMap(String courseScoId, RoundProgressBar roundProgressBar,
                             ImageView iv, TextView textView, ImageView datapb, TextView tv) {

		// Either branch leaves courseScoId mapped to the view passed in, replacing any earlier view
		// stored for that key.
		if (!pbMaps.containsKey(courseScoId) || pbMaps.get(courseScoId) == roundProgressBar) {
			pbMaps.put(courseScoId, roundProgressBar);
		} else {
			pbMaps.remove(courseScoId);
			pbMaps.put(courseScoId, roundProgressBar);
		}

		if (!ivMaps.containsKey(courseScoId) || ivMaps.get(courseScoId) == iv) {
			ivMaps.put(courseScoId, iv);
		} else {
			ivMaps.remove(courseScoId);
			ivMaps.put(courseScoId, iv);
		}
		if (!tvMaps.containsKey(courseScoId) || tvMaps.get(courseScoId) == textView) {
			tvMaps.put(courseScoId, textView);
		} else {
			tvMaps.remove(courseScoId);
			tvMaps.put(courseScoId, textView);
		}
		if (!datapbMaps.containsKey(courseScoId) || datapbMaps.get(courseScoId) == datapb) {
			datapbMaps.put(courseScoId, datapb);
		} else {
			datapbMaps.remove(courseScoId);
			datapbMaps.put(courseScoId, datapb);
		}

		if (!tvStatus.containsKey(courseScoId) || tvStatus.get(courseScoId) == tv) {
			tvStatus.put(courseScoId, tv);
		} else {
			tvStatus.remove(courseScoId);
			tvStatus.put(courseScoId, tv);
		}
	}

	/**
	 * Only the handler, progress bar and icon entries are removed; entries in tvMaps, datapbMaps
	 * and tvStatus stay until putViewToMap replaces them.
	 */
	public void removeDownloadMap(String courseScoId) {
		handlerMap.remove(courseScoId);
		pbMaps.remove(courseScoId);
		ivMaps.remove(courseScoId);
	}

	public void setRoundProgressBar(String courseScoId, RoundProgressBar pb, int status) {

		// Stored progress is cast to int against a max of 100, so a stored 42 is set as 42 out of
		// 100.
		Download_Course dCourse = dbHelper.get_Download_Course(courseScoId);
		if (null != dCourse) {
			pb.setProgress((int) dCourse.getProgress());
			pb.setMax(100);
		}
		// The waiting and initializing states override the stored value with 0, the downloading
		// and paused states keep it, and a finished download hides the bar.
		switch (status) {
		case DownloadStatus.WAIT:
		case DownloadStatus.INIT:
		case DownloadStatus.WAIT_PAUSE:
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
			break;
		case DownloadStatus.DOWNLOADING:
		case DownloadStatus.PAUSE:
		case DownloadStatus.PAUSE_WAIT:
			pb.setVisibility(View.VISIBLE);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			pb.setVisibility(View.GONE);
			break;
		}
	}

	public void setProgressBar(ImageView datapb, int status) {
		// Only INIT shows the image and starts the shared animation; the other listed states hide
		// it and clear the animation so it stops running.
		switch (status) {

		case DownloadStatus.WAIT:
			datapb.setVisibility(View.GONE);
			datapb.clearAnimation();
			break;
		case DownloadStatus.INIT:
			datapb.setVisibility(View.VISIBLE);
			datapb.startAnimation(operatingAnim);
			break;
		case DownloadStatus.DOWNLOADING:
		case DownloadStatus.PAUSE:
		case DownloadStatus.DOWNLOAD_COMPLETE:
		case DownloadStatus.WAIT_PAUSE:
		case DownloadStatus.PAUSE_WAIT:
			datapb.setVisibility(View.GONE);
			datapb.clearAnimation();
			break;
		}
	}

	public void setImageView(ImageView iv, int status) {
		// A status not listed here leaves the image set before, which after initializeItem is
		// download_normal.
		switch (status) {

		case DownloadStatus.WAIT:
		case DownloadStatus.INIT:
		case DownloadStatus.PAUSE_WAIT:
		case DownloadStatus.DOWNLOADING:
			iv.setImageResource(R.drawable.download_wait);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			iv.setImageResource(R.drawable.download_pause);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			iv.setImageResource(R.drawable.download_del);
			break;
		}
	}

	public void setTextView(TextView tv, int status) {
		// Hiding first makes any unlisted status end with the text hidden.
		tv.setVisibility(View.GONE);
		switch (status) {

		case DownloadStatus.WAIT:
		case DownloadStatus.PAUSE_WAIT:
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.wait_loading);
			break;
		case DownloadStatus.INIT:
		case DownloadStatus.DOWNLOADING:
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.download_loading);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.download_pause);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			tv.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Unlike the other setters this writes a size rather than a status: every unfinished state
	 * clears the text, and DOWNLOAD_COMPLETE shows the size of the course folder.
	 */
	public void setTextSize(TextView tv, int status, String courseScoId) {
		switch (status) {

		case DownloadStatus.WAIT:
		case DownloadStatus.INIT:
		case DownloadStatus.PAUSE_WAIT:
		case DownloadStatus.DOWNLOADING:
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			tv.setText("");
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE: {
			// 显示已下载课程目录的大小
			Course course = dbHelper.getCourseD(courseScoId);
			Scorm dbScorm = dbHelper.getScormD(courseScoId);
			tv.setText(FileUtil.getFormatSize(FileUtil.getFolderSize(new File(
				MyApplication.getCoursePathDir(
					course.getCourse_no(),
					dbScorm.getSco_url().split("/")[0])))));
			break;
		}
		}
	}
}
