/*
 * Holds the one shared DownloadCourseManager, created lazily on first request; the service itself
 * offers no binding.
 */
package com.callerix.cloudclassroom_hbwy.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 课程下载服务：持有全局唯一的下载管理器。管理器无需启动服务即可取得。
 */
public class DownloadCourseService extends Service {

	private static DownloadCourseManager downloadManager;

	public static synchronized DownloadCourseManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			// The application context is kept so the long-lived manager does not hold an Activity;
			// the given context is used if that returns null.
			Context app = context.getApplicationContext();
			downloadManager = new DownloadCourseManager(app != null ? app : context);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
