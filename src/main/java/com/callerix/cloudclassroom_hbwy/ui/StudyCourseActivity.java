/*
 * PDF lesson reader: onCreate finds the lesson's PDF in its local course folder or downloads it
 * there, and openPdf loads it into a ViewPager, restores the last page and starts a
 * once-per-second study timer. Progress goes through dbHelper only when user_course_id is
 * positive: the learn count on open, the seconds of reading while resumed, and the current page
 * with a timestamp in onStop. The title bar and page counter reappear on each page change and hide
 * three seconds later through the handler. onResume and onPause start and cancel the timer, and
 * startStudyTimer ignores repeat calls.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.MsgPool;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.ViewPagerPdfAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文档(PDF)课程阅读界面: 逐页翻看,记录学习次数、读到的页和阅读时长
 */
public class StudyCourseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Lesson passed under the extra key "scrom"; it supplies the title, the PDF's folder and the
	 * id used for each progress write.
	 */
	private Scorm scorm;
	/**
	 * -1 when the extra is absent; any value of 0 or less turns off progress recording.
	 */
	private int user_course_id;
	private ViewPager vp_pdf;
	private View rl_title;
	private TextView tv_page;
	/**
	 * Set in openPdf and used in the page label, e.g. position 4 of 12 pages shows "5/12".
	 */
	private int pageCount;
	// 本课节未同步的学习时长(秒)
	private int session_time;
	/**
	 * Non-null only while counting; startStudyTimer checks it so a second timer is not started.
	 */
	private Timer timer;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 隐藏标题和分页
			if (msg.what == MsgPool.HIDEN_PDF_PAGE) {
				rl_title.setVisibility(View.GONE);
				tv_page.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_course);
		Course course = (Course) getIntent().getSerializableExtra("course");
		scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		user_course_id = getIntent().getIntExtra("user_course_id", -1);
		vp_pdf = (ViewPager) findViewById(R.id.vp_pdf);
		rl_title = findViewById(R.id.rl_title);
		tv_page = (TextView) findViewById(R.id.tv_page);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(scorm.getSco_name());
		vp_pdf.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, hence the +1.
				tv_page.setText((position + 1) + "/" + pageCount);
				showController();
			}
		});
		// 下载过的文档在课节目录中,否则先下载到该目录
		String folder = scorm.getSco_url().split("/")[0];
		final String path = MyApplication.getCoursePathDir(course.getCourse_no(), folder) + "/1.pdf";
		if (new File(path).exists()) {
			openPdf(path);
		} else if (netWorkUtil.isNetworkAvailable()) {
			// Parent folders are created first so the download has somewhere to write the file.
			new File(path).getParentFile().mkdirs();
			showDialog();
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.GET,
					course.getCourse_url() + "/" + course.getCourse_no() + "/" + folder + "/1.pdf", path, null,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							dismissDialog();
							openPdf(path);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissDialog();
							// The partial file is removed so the next open does not find it and
							// treat it as downloaded.
							new File(path).delete();
							UIs.showToast(ctx, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
						}
					});
		} else {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
		}
	}

	private void openPdf(String path) {
		MuPDFCore core;
		try {
			core = new MuPDFCore(this, path);
		} catch (Exception e) {
			// A file that cannot be opened is deleted, so the next visit downloads it again when
			// online.
			new File(path).delete();
			UIs.showToast(ctx, R.string.ui_pdf_err, Toast.LENGTH_SHORT);
			return;
		}
		pageCount = core.countPages();
		vp_pdf.setAdapter(new ViewPagerPdfAdapter(this, getLayoutInflater(), core));
		tv_page.setText("1/" + pageCount);
		if (user_course_id > 0) {
			// The learn count goes up each time the PDF is opened with a positive user_course_id.
			dbHelper.updateLearnTimes(scorm, user_course_id);
			// 回到上次读到的页
			int page = dbHelper.getScormTime(scorm.getCourse_sco_id(), user_course_id);
			// The stored page is zero-based; 0, or a value at or past pageCount, leaves the reader
			// on the first page.
			if (page > 0 && page < pageCount) {
				vp_pdf.setCurrentItem(page);
			}
		}
		showController();
		// onResume can run before the download finishes, when startStudyTimer returns because no
		// adapter is set yet, so the timer is also started here.
		startStudyTimer();
	}

	/**
	 * 阅读界面在前台时每秒累计学习时长,存入scorm_sync,下次同步时上传
	 */
	private void startStudyTimer() {
		if (user_course_id <= 0 || vp_pdf.getAdapter() == null || timer != null) {
			return;
		}
		// Counting continues from the stored unsynced seconds, so time from earlier visits is
		// kept, e.g. 40 stored seconds go on as 41, 42 and so on.
		session_time = dbHelper.getSession_time(user_course_id, scorm.getCourse_sco_id());
		// true makes the timer a daemon thread; run executes on that thread, not on the main
		// thread.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				session_time++;
				// The total is written every second, so the stored value trails the real reading
				// time by at most about one second.
				dbHelper.updateScoSessionTime(session_time, scorm.getCourse_sco_id(), user_course_id);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startStudyTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause stops counting while the reader is in the background; setting the
		// field to null lets the next onResume start a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 显示标题和分页,3秒后隐藏
	 */
	public void showController() {
		rl_title.setVisibility(View.VISIBLE);
		tv_page.setVisibility(View.VISIBLE);
		// A pending hide is removed first, so the three seconds count from the latest call.
		handler.removeMessages(MsgPool.HIDEN_PDF_PAGE);
		handler.sendEmptyMessageDelayed(MsgPool.HIDEN_PDF_PAGE, 3000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 记录读到的页
		if (user_course_id > 0 && vp_pdf.getAdapter() != null) {
			// The zero-based current page stored here is what openPdf reads back as the page to
			// restore.
			dbHelper.updateScormJL(vp_pdf.getCurrentItem(), DateUtil.getCurrentTime(), scorm.getCourse_sco_id(), user_course_id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending hide so it does not run on the views of a destroyed activity.
		handler.removeMessages(MsgPool.HIDEN_PDF_PAGE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
