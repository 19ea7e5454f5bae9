/*
 * Runs a one-at-a-time download queue for course chapters, keeping each chapter's state in the
 * download_course table through MyDbHelper. onNewDownLoad frees a finished or stopped slot and
 * hands the first waiting record to start, which fetches its data.zip through xUtils. Each
 * callback first asks active() whether the chapter is still the current, unpaused download before
 * writing progress or status. A completed zip goes to UnzipTask, which stores the play path and
 * status, frees the slot and calls onNewDownLoad again. currentId and the static widget maps are
 * the shared state, and refresh repaints a chapter's registered widgets from its stored status.
 */
package com.callerix.cloudclassroom_hbwy.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.ZipUtil;
import com.callerix.cloudclassroom_hbwy.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课节下载队列（表 download_course）。一次只下载一个课节，其余按 create_time 排队
 * （状态 1 等待、7 暂停后等待）。下载 data.zip 完成后解压到课节目录，记下播放路径。
 * 暂停由调用方取消 downloadHandlers 中的句柄并改状态；onNewDownLoad 开始下一个。
 */
public class DownloadCourseManager {

	// 以下各表以 course_sco_id 为键，与 DownloadButtonStatus 共用；前三个即 MyApplication 中的同名表
	public static Map<String, HttpHandler<File>> downloadHandlers = MyApplication.downloadHandlers;
	public static Map<String, RoundProgressBar> pbMaps = MyApplication.pbMaps;
	public static Map<String, ImageView> ivMaps = MyApplication.ivMaps;
	/**
	 * Unlike the first three maps, these three belong to this class. UI code fills them, and
	 * refresh skips any chapter with no entry.
	 */
	public static Map<String, TextView> tvMaps = new HashMap<String, TextView>();
	public static Map<String, ImageView> datapbMaps = new HashMap<String, ImageView>();
	public static Map<String, TextView> tvStatus = new HashMap<String, TextView>();

	private Context context;
	/** 正在下载（或解压）的课节 */
	private String currentId;

	DownloadCourseManager(Context context) {
		this.context = context;
	}

	/**
	 * 没有课节在下载时，开始等待队列中的第一个。
	 */
	public void onNewDownLoad() {
		MyDbHelper dbHelper = MyDbHelper.getInstance(context);
		if (dbHelper == null) {
			return;
		}
		// A chapter counts as still running only while its status is INIT or DOWNLOADING and its
		// handler is registered. Otherwise the slot is freed so the next waiting chapter can
		// start.
		if (currentId != null) {
			// 调用方取消下载时会同时改状态（暂停、重新等待）或删除记录
			int status = dbHelper.check_Download_Status(currentId);
			if ((status == DownloadStatus.INIT || status == DownloadStatus.DOWNLOADING)
					&& downloadHandlers.containsKey(currentId)) {
				return;
			}
			downloadHandlers.remove(currentId);
			refresh(currentId);
			currentId = null;
		}
		List<Download_Course> waits = dbHelper.getWaitDownloadCourse();
		if (waits != null && waits.size() > 0) {
			start(dbHelper, waits.get(0).getCourse_sco_id());
		}
	}

	private void start(MyDbHelper dbHelper, final String id) {
		Course course = dbHelper.getCourse(id);
		Scorm scorm = dbHelper.getCourseScorm(id);
		if (course == null || scorm == null) {
			// 课程已不存在，无法下载
			dbHelper.updateDownloadCourseStatus(id, DownloadStatus.PAUSE);
			refresh(id);
			// Moves on to the next chapter; this recursion ends only if a PAUSE record is not
			// returned as waiting again.
			onNewDownLoad();
			return;
		}
		final String courseNo = course.getCourse_no();
		// folder is the first path segment of sco_url. For sco_url ch01/index.html, folder is ch01
		// and the zip URL is course_url/courseNo/ch01/data.zip; a sco_url without a slash is used
		// whole.
		final String folder = scorm.getSco_url().split("/")[0];
		final String scoUrl = scorm.getSco_url();
		String url = course.getCourse_url() + "/" + courseNo + "/" + folder + "/data.zip";
		final String target = MyApplication.getDataSavePath(courseNo, folder);

		// currentId is set before the request begins so that active() accepts this chapter's
		// callbacks.
		currentId = id;
		dbHelper.updateDownloadCourseStatus(id, DownloadStatus.INIT);
		refresh(id);
		// The true argument asks xUtils to resume into the partial file already at target, which
		// is why a failure keeps what was downloaded.
		HttpHandler<File> handler = NetWorkUtil.getInstance(context).getHttp().download(
				HttpRequest.HttpMethod.GET, url, target, null, true,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						MyDbHelper db = active(id);
						if (db == null) {
							return;
						}
						db.updateDownloadCourseStatus(id, DownloadStatus.DOWNLOADING);
						// Skips the progress write when the length is unknown or zero, avoiding a
						// division by zero. With total 2,000,000 and current 500,000, the stored
						// progress is 25.0.
						if (total > 0) {
							db.updateDownloadCourseProgress(id, current * 100f / total);
						}
						refresh(id);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// A chapter paused, deleted or replaced while the last bytes arrived is
						// not unzipped. Its zip is deleted, so it restarts from zero.
						if (active(id) == null) {
							new File(target).delete();
							finish(id);
							return;
						}
						new UnzipTask(id, target, courseNo, folder, scoUrl).execute();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyDbHelper db = active(id);
						if (db != null) {
							// 已下载部分保留，恢复后续传
							db.updateDownloadCourseStatus(id, DownloadStatus.PAUSE);
							refresh(id);
						}
						finish(id);
						// With no network the queue stops here, and nothing in this class restarts
						// it.
						if (NetWorkUtil.getInstance(context).isNetworkAvailable()) {
							onNewDownLoad();
						}
					}
				});
		// Registered only after download() returns; onNewDownLoad treats a chapter with no
		// registered handler as not running.
		downloadHandlers.put(id, handler);
	}

	/** 课节仍是当前下载且未被暂停或删除时返回数据库，否则返回 null */
	private MyDbHelper active(String id) {
		MyDbHelper db = MyDbHelper.getInstance(context);
		// Checking currentId first keeps callbacks from an earlier, replaced request from writing
		// to the database.
		if (db == null || !id.equals(currentId)) {
			return null;
		}
		int status = db.check_Download_Status(id);
		return status == DownloadStatus.INIT || status == DownloadStatus.DOWNLOADING ? db : null;
	}

	private void finish(String id) {
		downloadHandlers.remove(id);
		if (id.equals(currentId)) {
			currentId = null;
		}
	}

	/** 按数据库中的状态刷新该课节已登记的控件 */
	private void refresh(String id) {
		MyDbHelper db = MyDbHelper.getInstance(context);
		if (db == null) {
			return;
		}
		int status = db.check_Download_Status(id);
		DownloadButtonStatus buttonStatus = new DownloadButtonStatus(context);
		if (ivMaps.get(id) != null) {
			buttonStatus.setImageView(ivMaps.get(id), status);
		}
		if (datapbMaps.get(id) != null) {
			buttonStatus.setProgressBar(datapbMaps.get(id), status);
		}
		if (tvStatus.get(id) != null) {
			buttonStatus.setTextView(tvStatus.get(id), status);
		}
		if (pbMaps.get(id) != null) {
			buttonStatus.setRoundProgressBar(id, pbMaps.get(id), status);
		}
		// 大小按课程目录计算，课程查不到时不显示
		if (tvMaps.get(id) != null
				&& (status != DownloadStatus.DOWNLOAD_COMPLETE || db.getCourseD(id) != null)) {
			buttonStatus.setTextSize(tvMaps.get(id), status, id);
		}
	}

	/**
	 * 在后台解压 data.zip 到课节目录，完成后记录播放路径并开始下一个。
	 */
	private class UnzipTask extends AsyncTask<Void, Void, String> {
		private String id, target, courseNo, folder, scoUrl;

		UnzipTask(String id, String target, String courseNo, String folder, String scoUrl) {
			this.id = id;
			this.target = target;
			this.courseNo = courseNo;
			this.folder = folder;
			this.scoUrl = scoUrl;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The zip is deleted in finally whether unzipping succeeded or threw, so a failure
			// leaves nothing to resume.
			File zip = new File(target);
			try {
				String dir = MyApplication.getCoursePathDir(courseNo, folder);
				ZipUtil.unZip(target, dir);
				// 视频为 1.mp4，否则为 sco_url 指向的文件
				File video = new File(dir, "1.mp4");
				// Otherwise the stored path is the course directory joined with sco_url, for
				// example courseDir/ch01/index.html.
				if (!video.exists()) {
					video = new File(MyApplication.getCourseDir(courseNo), scoUrl);
				}
				return video.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				zip.delete();
			}
		}

		@Override
		protected void onPostExecute(String path) {
			MyDbHelper db = MyDbHelper.getInstance(context);
			// Updates are written only while the record still has a status above zero. The slot is
			// freed and the queue advanced either way.
			if (db != null && db.check_Download_Status(id) > 0) {
				if (path != null) {
					db.updateDownloadCoursePath(id, path);
					db.updateDownloadCourseProgress(id, 100);
					db.updateDownloadCourseStatus(id, DownloadStatus.DOWNLOAD_COMPLETE);
				} else {
					// 压缩包损坏：已删除，恢复时重新下载
					db.updateDownloadCourseProgress(id, 0);
					db.updateDownloadCourseStatus(id, DownloadStatus.PAUSE);
				}
				refresh(id);
			}
			finish(id);
			onNewDownLoad();
		}
	}
}
