/*
 * Builds system-level dialogs that let the user resume or pause course downloads. Both methods use
 * the same title, message and buttons, and both set the shared mark to 1 whichever button is
 * pressed. The positive button restarts downloads the database reports as waiting. They differ in
 * timing: PopDownDialog cancels downloads and marks them paused only on the negative button, while
 * PopVideoDialog pauses everything before showing and its negative button just closes.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class CustomDialogUtil {
	    public static void PopDownDialog(Context context, final MyDbHelper dbHelper, final DownloadCourseManager downloadManager){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder
				.setTitle(R.string.Customdialog_title)
				.setMessage(R.string.Customdialog_down)
				.setPositiveButton(R.string.Customdialog_rightDown,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (dbHelper.isWaitDownload()) {
									downloadManager.onNewDownLoad();
								}
								// Mark 1 is the "mobile data accepted" state. NetworkStateService
								// prompts only from mark 0, so no new prompt appears until Wi-Fi
								// sets the mark back to 0.
								MyApplication.setMark(1);
								dialog.dismiss();
							}
						});

		customBuilder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.setMark(1);
				// Unlike NetworkStateService.PauseDown, each course is marked PAUSE one by one
				// rather than through dbHelper.onPause.
				List<Download_Course> list = dbHelper.getINTODownloadCourse();
				for (int i = 0; i < list.size(); i++) {
					String key = list.get(i).getCourse_sco_id();
					HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
							.get(key);
					if (handler != null) {
						handler.cancel();
					}
					// The status is set even when no handler exists for the key, so listed courses
					// without a live request are paused too.
					dbHelper.updateDownloadCourseStatus(key,
							DownloadStatus.PAUSE);
				}
				dialog.dismiss();
			}
		});
		CustomDialog customDialog = customBuilder.create();
		customDialog
				.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.show();
	}

	public static void PopVideoDialog(Context context,final MyDbHelper dbHelper, final DownloadCourseManager downloadManager){
		// Every listed download is cancelled and marked paused up front, before the user answers.
		List<Download_Course> list = dbHelper.getINTODownloadCourse();
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i).getCourse_sco_id();
			HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
					.get(key);
			if (handler != null) {
				handler.cancel();
			}
			dbHelper.updateDownloadCourseStatus(key,
					DownloadStatus.PAUSE);
		}

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder
				.setTitle(R.string.Customdialog_title)
				.setMessage(R.string.Customdialog_down)
				.setPositiveButton(R.string.Customdialog_rightDown,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								if (dbHelper.isWaitDownload()) {
									downloadManager.onNewDownLoad();
								}
								MyApplication.setMark(1);
								dialog.dismiss();

							}
						});

		customBuilder.setNegativeButton(R.string.Customdialog_left,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// The negative button leaves downloads paused but still sets mark 1.
						MyApplication.setMark(1);

						dialog.dismiss();
					}
				});
		CustomDialog customDialog = customBuilder.create();
		customDialog.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.show();
	}
}
