/*
 * Background service that watches connectivity changes and pauses or resumes course downloads to
 * match. A receiver registered in onCreate and removed in onDestroy classifies each change as
 * Wi-Fi, mobile or none. It keeps the shared state in MyApplication's mark. Switching to Wi-Fi
 * restarts waiting downloads. Dropping from Wi-Fi to mobile cancels running downloads, then either
 * sends message 999 to the study screen's handler or shows CustomDialogUtil's download prompt.
 * Losing every network cancels downloads and sends message 998.
 */
package com.callerix.cloudclassroom_hbwy.receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_hbwy.tools.CustomDialogUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class NetworkStateService extends Service {
	/**
	 * Both fields are reassigned on every broadcast before use. PauseDown depends on onReceive
	 * having set dbHelper.
	 */
	private MyDbHelper dbHelper;
	private DownloadCourseManager downloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver lives as long as the service. onDestroy unregisters this same instance, so
		// the two calls must stay paired.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			downloadManager=DownloadCourseService.getDownloadManager(context);
			dbHelper=MyDbHelper.getInstance(context);

			// mark: 0 = wifi, 1 = mobile data accepted, 2 = no connection
			if (wifi.isConnected()) {
				MyApplication.setIsGPRS(false);
				MyApplication.setMark(0);
				// Wi-Fi always clears the GPRS flag and sets mark 0, and only then resumes
				// downloads the database lists as waiting.
				if (dbHelper.isWaitDownload()) {
					downloadManager.onNewDownLoad();
				}
			} else if (!wifi.isConnected() && gprs != null
					&& gprs.isConnected()) {
				// From mark 2 (offline) to mobile, only mark 1 is recorded, because the offline
				// branch already paused downloads. From mark 0 (Wi-Fi), downloads are paused and
				// the user is asked. At mark 1 nothing happens, so repeated mobile broadcasts
				// never prompt twice.
				if(MyApplication.getMark()==2){
					MyApplication.setMark(1);
				}else if(MyApplication.getMark()==0){
					PauseDown();
					// With a course detail, study or download-manager screen on top and the app
					// not in the background, the screen's handler gets message 999. Otherwise the
					// system-alert dialog appears only if a download was running and the process
					// is not in the background.
					if(isStudyActivity(context)&&!isBackground(context)){
						if(MyApplication.getStudyhandler()!=null){
							MyApplication.getStudyhandler().sendEmptyMessage(999);
						}
					}else if(dbHelper.isDownLoadingAndInit()&&!isBackground(context)){
						CustomDialogUtil.PopDownDialog(context,dbHelper,downloadManager);
					}
				}

			} else {
				// Only the first loss after mark 0 or 1 acts, and mark 2 makes later offline
				// broadcasts no-ops. Message 998 is sent whenever a study screen is on top,
				// without the background check.
				if(MyApplication.getMark()==0||MyApplication.getMark()==1){
					MyApplication.setMark(2);
					PauseDown();
					if(isStudyActivity(context)){
						if(MyApplication.getStudyhandler()!=null){
							MyApplication.getStudyhandler().sendEmptyMessage(998);
						}
					}
				}
			}
		}
	};

	/**
	 * Compares the full class name of the most recent task's top activity. A null context or empty
	 * name gives false.
	 */
	private boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;

	}

	/**
	 * Cancels the xUtils handler of each course from getINTODownloadCourse, looked up by
	 * course_sco_id in the shared downloadHandlers map, then calls dbHelper.onPause. Does nothing
	 * when isDownLoading is false.
	 */
	private void PauseDown() {
		if (dbHelper.isDownLoading()) {
			List<Download_Course> list = dbHelper.getINTODownloadCourse();
			for (int i = 0; i < list.size(); i++) {
				String key = list.get(i).getCourse_sco_id();
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
						.get(key);
				if (handler != null) {
					handler.cancel();
				}
			}
			dbHelper.onPause();
		}
	}

	private boolean isStudyActivity(Context context) {
		return isForeground(context,
				"com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity")||isForeground(context,
				"com.callerix.cloudclassroom_hbwy.ui.StudyCourseActivity")||isForeground(context,
				"com.callerix.cloudclassroom_hbwy.ui.DownloadManagerActivity");
	}


	/**
	 * Finds this app's process by package name. Returns true only when its importance is exactly
	 * IMPORTANCE_BACKGROUND, and false for any other importance or when the process is not listed.
	 */
	public boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

}
