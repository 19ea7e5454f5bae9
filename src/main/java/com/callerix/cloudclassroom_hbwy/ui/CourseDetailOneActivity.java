/*
 * Shows one course's detail screen: a video player at the top and a four-tab pager (intro,
 * directory, evaluation, notes) below it. Loading is a chain of callbacks. onCreate reads the
 * intent and works out enrolment, then uploadInfoFile runs a check upload and always ends in
 * getCourseData, which fetches the course JSON (or falls back to the local database and a cached
 * manifest). getImsmanifest then downloads and parses the manifest, getSyncData merges server
 * learning records, and showUI builds the tabs and the player. During playback, PlayVideo picks a
 * streamed or downloaded file, and a one-second TimerTask writes session time and position to
 * dbHelper and posts message 987 to refresh the progress bar. nextSpeech and beforeSpeech walk the
 * chapter/section tree that dbHelper returns, using the shared indexScoID, scoID and
 * video_currentTime fields.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.FragmentAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.CourseBean;
import com.callerix.cloudclassroom_hbwy.bean.Directory;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_hbwy.bean.SyncData;
import com.callerix.cloudclassroom_hbwy.bean.SyncDataClass;
import com.callerix.cloudclassroom_hbwy.bean.User_Course;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.tools.CourseHookTimer;
import com.callerix.cloudclassroom_hbwy.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.DensityUtil;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.tools.ZipUtil;
import com.callerix.cloudclassroom_hbwy.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_hbwy.view.CustomDialog;
import com.callerix.cloudclassroom_hbwy.view.MyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for seek-bar drags, gestures, touches and CourseHookTimer
 * callbacks, so all of that state lives in the fields below.
 */
public class CourseDetailOneActivity extends BaseActivity implements
		OnSeekBarChangeListener, OnGestureListener, OnTouchListener,CourseHookTimer.OnHookCall {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv)
	TextView tv;
	@ViewInject(R.id.iv_exam)
	ImageView iv_exam;
	@ViewInject(R.id.ll_top)
	LinearLayout ll_top;
	@ViewInject(R.id.ll_tab)
	LinearLayout ll_tab;
	@ViewInject(R.id.id_intro_tv)
	TextView mTabIntroTv;
	@ViewInject(R.id.id_directory_tv)
	TextView mTabDirectoryTv;
	@ViewInject(R.id.id_evaluate_tv)
	TextView mTabEvaluateTv;
	@ViewInject(R.id.id_notes_tv)
	TextView mTabNotesTv;
	@ViewInject(R.id.id_tab_line_iv)
	ImageView mTabLineIv;
	@ViewInject(R.id.id_page_vp)
	public MyViewPager mPageVp;
	@ViewInject(R.id.llView)
	LinearLayout llView;
	@ViewInject(R.id.bg_video)
	ImageView bg_video;
	@ViewInject(R.id.bg_play)
	ImageView bg_play;
	private InputMethodManager imm;
	/* other */
	@ViewInject(R.id.tv_other_course_name)
	TextView tv_other_course_name;
	@ViewInject(R.id.other_rb)
	RatingBar other_rb;
	@ViewInject(R.id.tv_other_num)
	TextView tv_other_num;
	@ViewInject(R.id.person_other_num)
	TextView person_other_num;
	@ViewInject(R.id.ll_video)
	FrameLayout ll_video;
	@ViewInject(R.id.sc_ll)
	LinearLayout sc_ll;
	@ViewInject(R.id.ll_detail)
	LinearLayout ll_detail;
	@ViewInject(R.id.other_course_detail)
	LinearLayout course_other_detail;
	/**
	 * Content heights that the tab fragments report through setHeight; oneH() to fourH() use them
	 * to size ll_detail for the visible tab.
	 */
	int oneH = 0, twoH = 0, threeH = 0,fourH=0;

	@ViewInject(R.id.mvideo)
	VideoView mVideoView;
	/**
	 * Course id from the "course_id" extra; it defaults to 0 and is also kept as a string in
	 * course_id for request parameters.
	 */
	public int ID;
	/**
	 * User-course id. It starts as the extra (default -1), may be replaced from the database in
	 * SetActivityValue, and is reset to -1 after a withdrawal or set to the server's id after
	 * enrolling.
	 */
	public int mUser_CourseID;
	public int mAssign_id;
	private String assign_name;
	private PopupListAdapter elvAdapter;
	public PopupWindow popupWindow;
	/** 当前滑动视页的索引 */
	private int currentIndex;
	/**
	 * Screen width copied in initTabLineWidth; each of the four tabs is a quarter of it.
	 */
	private int sWitdth;
	public String course_id;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/** fragment适配器 */
	private FragmentAdapter mFragmentAdapter;
	private IntroFragment mIntroFg;
	private DirectoryFragment mDirectoryFg;
	private EvaluateFragment mEvaluateFg;
	private NotesFragment mNotesFg;
	/**
	 * Sections of the course loaded in setScormValue; showUI only builds the player and tabs when
	 * this list is not empty.
	 */
	private List<Scorm> newscormList;
	/**
	 * Section the player treats as current. It is set in setScormValue, replaced on every
	 * PlayVideo call, and used when rebuilding a URL after a resolution change or when retrying
	 * after an error.
	 */
	private Scorm ongoingScorm;
	/**
	 * Message codes: 500 schedules auto-hide of the controls after 5 s by sending 789, and 789
	 * hides them. 998 pauses a streamed video, 999 runs isNet, and 987 refreshes the time labels
	 * and seek bar. SetActivityValue publishes this handler through MyApplication.setStudyhandler,
	 * so any code holding it can post these codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				// A one-shot Timer; it cancels itself after posting 789, so each 500 message
				// leaves no thread running afterwards.
				final Timer hideTimer = new Timer();
				hideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(789);
						hideTimer.cancel();
					}
				}, 5000);

				break;
			case 789:
				// While the chapter popup is showing, the controls stay visible;
				// poponDismissListener posts 789 again once the popup closes.
				if (!(popupWindow != null && popupWindow.isShowing())) {
					if (mediaControler != null) {
						mediaControler.setVisibility(View.GONE);
						rl_full_title.setVisibility(View.GONE);
					}
				}
				break;
			case 998:
				// videoURL contains the course's base URL only when streaming; PlayVideo replaces
				// it with a local path for downloaded sections, so downloaded playback is not
				// paused here.
				if (mVideoView.isPlaying()
						&& videoURL.contains(mCourse.getCourse_url())) {
					videoPause();
				}
				break;
			case 999:
				isNet();
				break;

			case 987:
				// Both values are whole seconds, because the seek bar works in seconds. For
				// example, 125000 ms and 65000 ms become 125 and 65, and the labels show
				// "01:05/02:05".
				duration = mVideoView.getDuration() / 1000;
				video_currentTime = mVideoView.getCurrentPosition() / 1000;
				int maxTime = sbar.getMax();
				sbar.setProgress(video_currentTime);
				// The maximum is reset only when the duration changes, which covers the first tick
				// after a new video is prepared.
				if (maxTime != duration) {
					sbar.setMax(duration);
				}
				int dminute = duration / 60;
				int dsecond = duration % 60;
				int cminute = video_currentTime / 60;
				int csecond = video_currentTime % 60;
				tv_current_time.setText(String.format("%02d:%02d", cminute,
						csecond)
						+ "/"
						+ String.format("%02d:%02d", dminute, dsecond));
				tv_time.setText(String.format("%02d:%02d", cminute, csecond)
						+ "/"
						+ String.format("%02d:%02d", dminute, dsecond));

				setVideoStatus();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Courseware type of the loaded course; height adjustments, the cover images and the video
	 * area apply only when it equals CourseType.SINGLEVIDEO.
	 */
	public int courseware_type = 0;

	// media player
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar;
	/**
	 * Video length in seconds, filled by message 987. onStop writes progress only once it is
	 * non-zero, meaning playback has reported at least once.
	 */
	private int duration = 0;

	@ViewInject(R.id.tv_resolution)
	TextView tv_resolution;
	@ViewInject(R.id.rb01)
	RadioButton rb01;
	@ViewInject(R.id.rb02)
	RadioButton rb02;
	@ViewInject(R.id.rb03)
	RadioButton rb03;
	@ViewInject(R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(R.id.ll_resolution)
	LinearLayout ll_resolution;
	@ViewInject(R.id.ll_video_cache)
	LinearLayout ll_video_cache;

	// 返回按钮 课程名称
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.rlController)
	RelativeLayout mediaControler;
	@ViewInject(R.id.tv_current_time)
	TextView tv_current_time;
	@ViewInject(R.id.iv_play)
	ImageView iv_play;
	@ViewInject(R.id.iv_zoom)
	ImageView iv_zoom;
	@ViewInject(R.id.iv_allcourse)
	LinearLayout iv_allcourse;
	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_full_title)
	TextView tv_full_title;
	@ViewInject(R.id.tv_full_speech)
	TextView tv_full_speech;

	@ViewInject(R.id.tv_full_before_speech)
	TextView tv_full_before_speech;

	@ViewInject(R.id.rl_full_title)
	RelativeLayout rl_full_title;
	// 退出全屏
	@ViewInject(R.id.iv_full_back)
	ImageView iv_full_back;
	@ViewInject(R.id.rl_top)
	LinearLayout rl_top;
	@ViewInject(R.id.sc)
	ScrollView mScrollView;
	/**
	 * Daemon timer created lazily in updateProgress and cancelled in onDestroy; videoProgressTask
	 * is the one repeating task scheduled on it.
	 */
	private Timer timer;
	private TimerTask videoProgressTask;
	/**
	 * Address last loaded into the player: either the remote course URL plus a resolution file or
	 * a local download path.
	 */
	private String videoURL;
	/**
	 * Playback position in seconds. It is saved to the database and used with seekTo(x * 1000)
	 * when resuming.
	 */
	private int video_currentTime;
	public Course mCourse;
	public String course_no;
	/**
	 * indexScoID is the section currently selected for navigation. scoID is the section PlayVideo
	 * last actually loaded. They differ only while setPlayVideo is skipping sections that are not
	 * downloaded while offline.
	 */
	private String indexScoID;
	/**
	 * Per-section seconds counter, loaded from dbHelper in PlayVideo and incremented once per
	 * playing second by the progress task.
	 */
	private int session_time;
	private String scoID;
	private CourseHookTimer mCourseHookTimer;
	public int courseType;
	/**
	 * Whether the user counts as enrolled. courseType 2 forces it true and courseType -1 forces it
	 * false; otherwise it comes from the database.
	 */
	private boolean userCourseHave;
	private Editor editor;
	private GestureDetector gestureDetector;
	private int screenWidth;
	private int screenHeight;
	private int itemCurrent;
	private int mPageVpheight;
	private int mPageVpll_tabheight;
	/**
	 * Daemon timer used only by setDismissDialog to close the loading dialog with a delay.
	 */
	private Timer dismissTimer = new Timer(true);
	private boolean fullscreen = false;
	/**
	 * True while the chapter popup is open. showMediaControler schedules the 5 s auto-hide only
	 * when it is false, and it starts out true.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is in front, so the display does not sleep
		// during video playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_course_detail_one);
		// View injection must run before any method below touches the @ViewInject fields.
		ViewUtils.inject(this);
		getPixels();// 获取屏幕尺寸
		// The intent extras must be read before SetActivityValue, which depends on ID, courseType
		// and mAssign_id.
		getParentDirectoryValue();// 获取传过来的值
		SetActivityValue(); // 设置界面值
		setActivitySet();// 基本设置

		// The hook timer gets this activity as its OnHookCall. updateProgress advances its counter
		// once per playing second and resets it to 0 when paused, and onTimerChange toggles
		// playback.
		mCourseHookTimer = new CourseHookTimer(this,netWorkUtil,this);

		// Starts the asynchronous load chain. Nothing course-specific is shown until getCourseData
		// and showUI run from its callbacks.
		uploadInfoFile(); // 上传信息文件
	}

	/**
	 * Captures the physical screen size at creation time; the popup in onClick sizes itself from
	 * these values.
	 */
	private void getPixels() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;// 获取分辨率宽
		screenHeight = metric.heightPixels; // 获取分辨率高
	}

	private void getParentDirectoryValue() {
		// Defaults when the extras are absent: course 0, user-course -1, assignment 0, courseType
		// 1.
		ID = getIntent().getIntExtra("course_id", 0);
		mUser_CourseID = getIntent().getIntExtra("user_course_id", -1);
		mAssign_id = getIntent().getIntExtra("assign_id", 0);
		assign_name = getIntent().getStringExtra("assign_name");
		courseType = getIntent().getIntExtra("courseType", 1);
	}

	private void SetActivityValue() {
		// Before the course data arrives, MyApplication.setCourse_name receives the id string;
		// showUI later replaces it with the real name.
		course_id = ID + "";
		MyApplication.setCourse_name(course_id);
		// courseType 1 looks up the user-course id for this course and assignment, -1 forces "not
		// enrolled", and any other value such as 2 keeps the intent's id.
		if (courseType==1) {
			mUser_CourseID = dbHelper.getUserCourseId(Integer.parseInt(course_id),
					mAssign_id);
		}else if(courseType==-1){
			mUser_CourseID=-1;
		}
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The action button, video area and tab area stay hidden until setScormValue runs after
		// the course loads.
		tv.setVisibility(View.INVISIBLE);
		ll_top.setVisibility(View.INVISIBLE);
		llView.setVisibility(View.INVISIBLE);
		int width = MyApplication.getWidth();
		// A 16:9 box, for example a width of 1080 gives a height of 1080 * 9 / 16 = 607 after
		// integer division.
		ll_video.setLayoutParams(new LinearLayout.LayoutParams(width,
				(width * 9 / 16)));
		tv_title.setText("课程信息");

		userCourseHave = dbHelper.isUserCourseHave(ID, mUser_CourseID,
				mAssign_id);
		if (courseType==2) {
			userCourseHave=true;
		}else if(courseType==-1){
			userCourseHave=false;
		}
		// The button label shows the action available: withdraw when enrolled, join otherwise.
		// netWorkCourse flips it after a successful request.
		if (userCourseHave) {
			tv.setText("退选该课程");
		} else {
			tv.setText("参加该课程");
		}

		MyApplication.setStudyhandler(handler);
	}

	// 基本设置
	private void setActivitySet() {
		// The editor writes the same preferences that showUI and PlayVideo read the "key"
		// resolution choice from.
		editor = sp.edit();
		// 触摸屏幕，判断用户操作类型，如滑动，长按，单击等
		gestureDetector = new GestureDetector(this, this);
		// The detector routes callbacks to onDown and onScroll below, which change the media
		// volume with vertical drags.
		gestureDetector.setIsLongpressEnabled(true);

		// 初始化声音管理类
		audiomanager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// 获取系统最大音量，STREAM_MUSIC:媒体
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取当前音量
		currentVolume = audiomanager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 获取课程信息并显示课程信息
	 * */
	private void getCourseData() {
		// The locally stored course is read first so the offline branch has something to show;
		// with a network, getCourse overwrites mCourse from the server.
		mCourse = dbHelper.findCourseById(ID);

		if (netWorkUtil.isNetworkAvailable()) {// 有网时
			if (!isFinishing()) {
				showDialog();
			}
			// 从网络上获去课程信息
			getCourse();
		} else {// 没网时
			if (mCourse != null) {
				MyApplication.setmCourse(mCourse);
				MyApplication.setUserCourseID(mUser_CourseID);
				courseware_type = mCourse.getCourseware_type();
				course_no = mCourse.getCourse_no();
				courseFile = MyApplication.getCourseDir(course_no)
						+ "/imsmanifest.xml";
				if (netWorkUtil.isNetworkAvailable()) {
					showDialog();
					getImsmanifest();
				} else {
					showDialog();
					// The manifest is cached under the course directory by an earlier online
					// getImsmanifest; without it nothing can be shown offline.
					if (fileIsExists(courseFile)) {
						parse.getManifestList(mCourse, courseFile,
								mUser_CourseID);
						showUI();
					} else {
						dismissDialog();
						UIs.showToast_bottom(ctx,R.string.network_not_available);
					}
				}
			} else {
				UIs.showToast_bottom(ctx,R.string.network_not_available);
			}

		}
	}

	/**
	 * 从服务器获取课程信息
	 * */
	private void getCourse() {

		// The response is downloaded to a JSON file and then read back from that path, so the last
		// course response also remains on disk.
		final String target = MyApplication.getUserJsonDir() + "/oneCourse.json";

		RequestParams params = new RequestParams();
		params.addBodyParameter("course_id", course_id);
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"http://www.courseportal.example/tm/device/course.do",
						target,
						params,
						false,
						true,
						new RequestCallBack<File>() {
							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								String json = FileUtil.ReadTxtFile(target);
								if (FileUtil.isJson(json)) {

									CourseBean bean = new Gson().fromJson(
											json, CourseBean.class);
									// Only status 1 with at least one course continues; every
									// other outcome closes the loading dialog and shows the same
									// network toast.
									if (bean.getStatus() == 1) {
										List<Course> cou = bean.getCourse();
										if (cou.size() > 0) {
											for (int i = 0; i < cou.size(); i++) {
												// SINGLEANDSPLIT courses are stored as SINGLEVIDEO,
												// so the rest of the activity only has to handle the
												// SINGLEVIDEO layout.
												if (cou.get(i)
														.getCourseware_type() == CourseType.SINGLEANDSPLIT) {
													cou.get(i)
															.setCourseware_type(
																	CourseType.SINGLEVIDEO);
												}
												// Existing rows for each id are deleted before
												// saveAll, so the server's copy replaces the local
												// one instead of duplicating it.
												dbHelper.deleteCourseById(cou
														.get(i).getId());
											}

											try {
												dbUtil.configAllowTransaction(true);
												dbUtil.saveAll(cou);
											} catch (DbException e) {
												e.printStackTrace();
											}
											// The first course in the response becomes the current
											// one; its number and type drive the manifest path and
											// the layout.
											mCourse = cou.get(0);
											course_no = mCourse.getCourse_no();
											courseware_type = mCourse
													.getCourseware_type();
											getImsmanifest();
										} else {
											dismissDialog();
											UIs.showToast_bottom(ctx,R.string.network_not_available);
										}
									} else {
										dismissDialog();
										UIs.showToast_bottom(ctx,R.string.network_not_available);
									}
								} else {
									dismissDialog();
									UIs.showToast_bottom(ctx,R.string.network_not_available);
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dismissDialog();
								UIs.showToast_bottom(ctx,R.string.network_not_available);
							}
						});
	}

	private String courseFile;

	/**
	 * Downloads course_url/course_no/imsmanifest.xml into the local course directory. If the
	 * download fails, it falls back to a copy saved earlier, and otherwise reports no network.
	 */
	public void getImsmanifest() {
		final String path = mCourse.getCourse_url() + "/" + course_no
				+ "/imsmanifest.xml";
		courseFile = MyApplication.getCourseDir(course_no)
				+ "/imsmanifest.xml";
		netWorkUtil.getHttp().download(path, courseFile,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						parse.getManifestList(mCourse, courseFile,
								mUser_CourseID);
						// getSyncData is asynchronous, so showUI runs at once and does not wait
						// for the merged records.
						getSyncData();
						showUI();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (fileIsExists(courseFile)) {
							parse.getManifestList(mCourse, courseFile,
									mUser_CourseID);
							getSyncData();
							showUI();
						} else {
							dismissDialog();
							UIs.showToast_bottom(ctx,R.string.network_not_available);
						}
					}
				});
	}

	/**
	 * Merges server learning records into local Scorm_Sync rows. Each record is matched to a local
	 * Scorm whose sco_id is course_id + "_" + the server's sco_id, for example course 12 and
	 * server sco 3 give "12_3".
	 */
	public void getSyncData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", course_id);
		params.addBodyParameter("user_course_id", mUser_CourseID + "");
		netWorkUtil.getHttp().send(HttpMethod.POST, "http://www.courseportal.example/tm/device/course!syncData.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("getsync", json);
						if (FileUtil.isJson(json)) {
							Log.d("print", "C: " + json);
							Gson gson = new Gson();
							SyncDataClass sync = gson.fromJson(json,
									SyncDataClass.class);
							if (sync.getStatus() == 1) {
								List<SyncData> syncData = sync.getSyncData();
								if (syncData != null) {
									for (SyncData data : syncData) {
										try {
											Scorm isHave = dbUtil.findFirst(
													Scorm.class,
													WhereBuilder.b(
															"course_id",
															"=",
															course_id)
															.and("sco_id",
																	"=",
																	course_id
																			+ "_"
																			+ data.getSco_id()));
											// Records with no matching local section are skipped,
											// as is any record whose lookup or save throws.
											if (isHave == null) {
												continue;
											}
											Scorm_Sync scormSync = dbUtil
													.findFirst(
															Scorm_Sync.class,
															WhereBuilder
																	.b("course_id",
																			"=",
																			isHave.getCourse_id())
																	.and("course_sco_id",
																			"=",
																			isHave.getCourse_sco_id()));
											// With no local sync row yet, one is created from the
											// server's time and location.
											if (scormSync == null) {
												Scorm_Sync newSync = new Scorm_Sync();
												newSync.setCourse_id(isHave
														.getCourse_id());
												newSync.setCourse_sco_id(isHave
														.getCourse_sco_id());
												newSync.setUser_course_id(mUser_CourseID);
												newSync.setLast_learn_time(data
														.getLast_learn_time());
												newSync.setLesson_location(data
														.getLesson_location());
												dbUtil.saveOrUpdate(newSync);
												continue;
											}
											String time = scormSync
													.getLast_learn_time();
											// An existing row is kept only when it has a time
											// equal to the server's; whenever the two times
											// differ, or the local one is empty, the server values
											// overwrite it.
											if (time != null && !TextUtils.isEmpty(time)) {
												if (!DateCompare(time,
														data.getLast_learn_time())) {
													continue;
												}
											}
											scormSync.setLast_learn_time(data
													.getLast_learn_time());
											scormSync.setLesson_location(data
													.getLesson_location());
											dbUtil.saveOrUpdate(scormSync);
										} catch (Exception e) {
											continue;
										}
									}
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Returns true when the two "yyyy-MM-dd HH:mm:ss" times differ and false when they are equal.
	 * If either fails to parse, the exception is printed and true is returned.
	 */
	public Boolean DateCompare(String endTime, String overTime) {
		Boolean isOver = true;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date endData = s.parse(endTime);
			Date overData = s.parse(overTime);
			long diff = overData.getTime() - endData.getTime();
			if (Math.abs(diff) > 0) {
				isOver = true; // 两个时间不同
			} else {
				isOver = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isOver;
	}

	/**
	 * Any exception while checking is treated as "not present".
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Publishes the course and user-course id to MyApplication and fills the section list. It
	 * closes the loading dialog 2 s later, and builds the player and tabs only when the course has
	 * at least one section.
	 */
	public void showUI() {
		MyApplication.setmCourse(mCourse);
		MyApplication.setUserCourseID(mUser_CourseID);
		MyApplication.setCourse_name(mCourse.getCourse_name());
		setScormValue();
		setDismissDialog();
		if (newscormList.size() > 0) {
			/*************** 设置分辨率 ***************/
			int key = sp.getInt("key", 2);
			if (mCourse.getDefinition() == 1) {
				if (key == 1) {
					tv_resolution.setText(rb01.getText().toString());
					rb01.setChecked(true);
				} else if (key == 2) {
					tv_resolution.setText(rb02.getText().toString());
					rb02.setChecked(true);
				} else if (key == 3) {
					tv_resolution.setText(rb03.getText().toString());
					rb03.setChecked(true);
				}
			}

			initVideoView();
			radioGroupCheckedChange();
			init();
			initTabLineWidth();// 设置游标长度
		}

	}

	/*****************************************/
	private void setScormValue() {
		MyApplication.setCourse_name(mCourse.getCourse_name());
		newscormList = dbHelper.getScormList(mCourse.getId(), mUser_CourseID);
		if (newscormList.size() > 1
				&& newscormList.get(0).getType() == 1) {
			ongoingScorm = newscormList.get(1);
		} else if (newscormList.size() > 0) {
			ongoingScorm = newscormList.get(0);
		}

		// The exam icon appears for any non-zero is_test value.
		if (mCourse.getIs_test() != 0) {
			iv_exam.setVisibility(View.VISIBLE);
		}
		if (courseware_type != CourseType.SINGLEVIDEO) {
			ll_top.setVisibility(View.GONE);
		}else{
			ll_top.setVisibility(View.VISIBLE);
		}
		tv.setVisibility(View.VISIBLE);
		llView.setVisibility(View.VISIBLE);
		// The listener computes ohterHeight only on its first layout pass: the app height minus
		// the top area, title bar, button and tab bar.
		ll_tab.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							ohterHeight = ll_top.getHeight()
									+ rl_title.getHeight() + tv.getHeight();
							ohterHeight = MyApplication.getHeight()
									- ohterHeight - ll_tab.getHeight();
						}
					}
				});
		/** other */
		tv_other_course_name.setText(mCourse.getCourse_name());
		BigDecimal bigNumber = new BigDecimal(mCourse.getComment_score());
		// Rounds the score half up to whole stars, so 3.5 gives 4 and 3.4 gives 3.
		BigDecimal loan = bigNumber.setScale(0, BigDecimal.ROUND_HALF_UP);
		other_rb.setRating(loan.intValue());
		tv_other_num.setText("(" + mCourse.getComment_count() + ")");
		person_other_num.setText(mCourse.getElective_count() + "人选课");
		// The 300 ms delay lets llView and ll_tab be measured first; their heights become the base
		// that oneH() to fourH() add to.
		llView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageVpheight = llView.getHeight();
				mPageVpll_tabheight = ll_tab.getHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight);

				ll_detail.setLayoutParams(params);

			}
		}, 300);
		mScrollView.setOnTouchListener(new TouchListenerImpl());
	}

	/**
	 * Runs dismissDialog on dismissTimer's thread 2 s later instead of right away.
	 */
	private void setDismissDialog() {
		dismissTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				dismissDialog();
			}
		}, 2000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setVideoStatus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After returning to the activity, a video that is still playing is moved back to the
		// saved second.
		if (mVideoView.isPlaying()) {
			if (video_currentTime > 0) {
				mVideoView.seekTo(video_currentTime * 1000);
			}

		}
		setVideoStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the one-second progress task. onPause cancels it and sets it to null, which
		// PlayVideo also checks before scheduling its own.
		updateProgress(ongoingScorm);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoPause stores the current second before pausing, so onRestart and videoStart can
		// seek back to it.
		videoPause();
		if (videoProgressTask != null) {
			videoProgressTask.cancel();
			videoProgressTask = null;
		}
	}

	@OnClick({ R.id.id_intro_tv, R.id.id_directory_tv, R.id.id_evaluate_tv,
			R.id.id_notes_tv, R.id.tv_full_speech, R.id.tv_resolution,
			R.id.iv_exam, R.id.iv_zoom, R.id.iv_play, R.id.tv,
			R.id.ll_resolution, R.id.iv_allcourse, R.id.tv_full_before_speech,
			R.id.iv_full_back, R.id.iv_back, R.id.bg_play, R.id.bg_video })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_intro_tv:
			// Each tab click records itemCurrent before switching pages, because setHeight and the
			// scroll listener read it to choose the height rule.
			itemCurrent = 0;
			mPageVp.setCurrentItem(0);
			oneH();
			break;
		case R.id.id_directory_tv:
			itemCurrent = 1;
			mPageVp.setCurrentItem(1);
			twoH();
			break;
		case R.id.id_evaluate_tv: // 评价 Evaluate
			itemCurrent = 2;
			mPageVp.setCurrentItem(2);
			threeH();
			break;
		case R.id.id_notes_tv:// 笔记 notes
			itemCurrent = 3;
			mPageVp.setCurrentItem(3);
			fourH();
			break;
		case R.id.bg_play:
			// Plays the section from dbHelper.getLastScorm when there is one. Otherwise it plays
			// the first section of the first chapter, or that chapter itself when it has no
			// sections; when not enrolled, it only shows a toast.
			if(courseType==2){
				userCourseHave=true;
			}
			if (userCourseHave) {
				List<Directory> dirList1;
				dirList1 = new ArrayList<Directory>();
				List<Scorm> scormList = dbHelper.getScrom(mCourse.getId(),
						mUser_CourseID);
				for (int j = 0; j < scormList.size(); j++) {
					Scorm mScorm = scormList.get(j);
					Directory direct = new Directory();
					// Only type-1 rows are chapters; their sections are fetched separately with
					// getChildScrom to form the two-level directory.
					if (mScorm.getType() == 1) {
						direct.setmScorm(mScorm);
						List<Scorm> mListSec = dbHelper.getChildScrom(
								mScorm.getCourse_sco_id(), mUser_CourseID);
						direct.setmScorms(mListSec);
						dirList1.add(direct);
					}
				}
				Scorm lastScorm = dbHelper.getLastScorm(mCourse.getId(),
						mUser_CourseID);
				if (lastScorm != null) {
					setPlayVideo(lastScorm, 0);
				} else {
					if (dirList1.size() > 0) {
						List<Scorm> currentScorms = dirList1.get(0)
								.getmScorms();
						if (currentScorms.size() > 0) {
							setPlayVideo(currentScorms.get(0), 0);
						} else {
							setPlayVideo(dirList1.get(0).getmScorm(), 0);
						}

					}

				}
			} else {
				UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tv_full_speech:// 课程全屏下一节按钮
			nextSpeech();
			break;
		case R.id.tv:
			// Enrolled users get a confirmation before withdrawing; others are enrolled directly
			// with the loading dialog showing.
			if(courseType==2){
				userCourseHave=true;
			}
			if (userCourseHave) {
				ShowDialog();
			} else {
				showDialog();
				netWorkCourse(false);
			}

			break;
		case R.id.tv_full_before_speech:// 课程全屏上一节按钮
			beforeSpeech();
			break;

		case R.id.ll_resolution:
			ll_resolution.setVisibility(View.GONE);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_exam:
			// The exam opens only when the user is enrolled, online and the stored progress is
			// exactly 1.0; otherwise one of two toasts explains why.
			if (userCourseHave && netWorkUtil.isNetworkAvailable()) {
				double progress = dbHelper.getprogress(mUser_CourseID);
				if (progress == 1.0 && netWorkUtil.isNetworkAvailable()) {
					Intent intent = new Intent(this, LocalWebActivity.class);
					intent.putExtra("name", "课程考试");
					intent.putExtra("course_id", course_id);
					intent.putExtra("user_course_id", mUser_CourseID);
					startActivity(intent);
				} else {
					UIs.showToast(ctx, "如需考试，请学完本课程！", Toast.LENGTH_SHORT);
				}
			} else {
				if (!netWorkUtil.isNetworkAvailable()) {
					UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
				} else {
					UIs.showToast(ctx, "如需考试，请学完本课程！", Toast.LENGTH_SHORT);
				}
			}

			break;
		case R.id.iv_full_back:
			exitFullScreen();
			break;
		case R.id.iv_zoom:// 全屏按钮
			// Entering full screen turns the screen to landscape and sizes the video area with the
			// app's height as width and its width as height. The resolution picker is offered only
			// for a streamed section of a multi-definition course.
			if (!fullscreen) {
				rl_title.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				float width = MyApplication.getHeight();
				float height = MyApplication.getWidth();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) width, (int) height);
				ll_video.setLayoutParams(params);
				iv_zoom.setImageResource(R.drawable.btn_closesrc_blue);
				rl_full_title.setVisibility(View.VISIBLE);
				mediaControler.setVisibility(View.VISIBLE);
				tv_current_time.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.GONE);
				llView.setVisibility(View.GONE);
				boolean isDownload = dbHelper.isDownloadHave(ongoingScorm
						.getCourse_sco_id());
				if (isDownload || mCourse.getDefinition() == 0) {
					tv_resolution.setVisibility(View.GONE);
				} else {
					tv_resolution.setVisibility(View.VISIBLE);
				}
				fullscreen = true;
			} else {
				rl_title.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				float width = MyApplication.getHeight();
				float height = width * 9 / 16f;
				rl_full_title.setVisibility(View.GONE);
				ll_resolution.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) width, (int) height);
				ll_video.setLayoutParams(params);
				iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
				fullscreen = false;
				tv_current_time.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
				llView.setVisibility(View.VISIBLE);
				tv_resolution.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_play:
			if (mVideoView.isPlaying()) {
				videoPause();
			} else {
				// An isMPNetwork() result of 1 starts at once, and 2 first asks in a dialog. Any
				// other result also calls videoStart, which does its own download and network
				// check.
				if (netWorkUtil.isMPNetwork() == 1) {
					videoStart();
				} else if (netWorkUtil.isMPNetwork() == 2) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context);
					builder.setTitle(R.string.Customdialog_title);
					builder.setMessage(R.string.Customdialog_play);
					builder.setPositiveButton(R.string.Customdialog_rightPlay,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									videoStart();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.Customdialog_left,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Declining leaves the play icon showing, matching the paused
									// state.
									iv_play.setImageResource(R.drawable.btn_play_blue);
								}
							});
					builder.create().show();
				} else {
					videoStart();
				}
			}
			break;
		case R.id.iv_allcourse:
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.popwindow, null);
			// Width is two fifths of the height captured at startup and height is the width minus
			// both control bars. For example, with 1920×1080 the popup is 768 wide.
			popupWindow = new PopupWindow(contentView,
					(screenHeight / 5) * 2, screenWidth
							- mediaControler.getHeight()
							- rl_full_title.getHeight(), false);

			ExpandableListView paperListView = (ExpandableListView) contentView
					.findViewById(R.id.pop_list);
			popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 在外面点击，它会消失的
			popupWindow.setAnimationStyle(R.style.PopuAnimation);
			popupWindow.setOnDismissListener(new poponDismissListener());
			popupWindow.showAsDropDown(tv_full_speech);// 把Popupwindow弹在按钮下方
			// Any touch inside the popup closes it. Returning false still lets the list handle the
			// touch, so a tapped entry gets the event.
			popupWindow.getContentView().setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupWindow.setFocusable(false);
							popupWindow.dismiss();
							return false;
						}
					});

			/************************************** list 集合数据控制 *********************************************/
			List<Directory> dirList1 = new ArrayList<Directory>();
			List<Scorm> scormList = dbHelper.getScrom(mCourse.getId(),
					mUser_CourseID);
			Directory direct = null;
			for (int j = 0; j < scormList.size(); j++) {
				Scorm mScorm = scormList.get(j);
				direct = new Directory();
				if (mScorm.getType() == 1) {
					direct.setmScorm(mScorm);
					List<Scorm> mListSec = dbHelper.getChildScrom(
							mScorm.getCourse_sco_id(), mUser_CourseID);
					direct.setmScorms(mListSec);
					dirList1.add(direct);
				}
			}
			// The adapter receives indexScoID so it can mark the section that is currently
			// selected.
			elvAdapter = new PopupListAdapter(this, ctx, mInflater, dirList1,
					indexScoID);
			paperListView.setAdapter(elvAdapter);
			/*******************************************************************************************************************************************************/
			// 展开所有
			int groupCount = paperListView.getCount();
			for (int i = 0; i < groupCount; i++) {
				paperListView.expandGroup(i);
			}
			// 选中当前播放的列表项
			for (int i = 0; i < dirList1.size(); i++) {
				if (dirList1.get(i).getmScorm().getCourse_sco_id()
						.equals(indexScoID)) {
					paperListView.setSelectedGroup(i);
				}
				List<Scorm> currentScorms = dirList1.get(i).getmScorms();
				for (int j = 0; j < currentScorms.size(); j++) {
					if (currentScorms.get(j).getCourse_sco_id()
							.equals(indexScoID)) {
						paperListView.setSelectedChild(i, j, true);
					}
				}
			}
			/** 点击分组时不折叠 */
			paperListView
					.setOnGroupClickListener(new OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// Consuming group clicks keeps every chapter expanded.
							return true;
						}
					});
			// While the popup is up, flag pins the controls on screen and showMediaControler
			// cancels any pending hide.
			if (popupWindow != null && popupWindow.isShowing()) {
				flag = true;
				showMediaControler();
			}
			break;
		case R.id.tv_resolution:
			ll_resolution.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation for withdrawal; the capitalised ShowDialog asks first, while showDialog only
	 * shows the loading indicator before netWorkCourse(true) runs.
	 */
	private void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage("是否退选该课程").setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								showDialog();
								netWorkCourse(true);
							}
						})
				.setNegativeButton(ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			// Clearing flag lets auto-hide work again, and the controls are hidden immediately
			// after the popup closes.
			flag = false;
			handler.sendEmptyMessage(789);
		}
	}

	/**
	 * Replaces any running task with a new one on the shared daemon timer, firing immediately and
	 * then every 1000 ms. Each playing tick refreshes the UI through 987 and writes session time
	 * and position for indexScoID to the database.
	 */
	private void updateProgress(final Scorm ongoingScorm) {
		if (videoProgressTask != null)
			videoProgressTask.cancel();
		if (timer == null) {
			timer = new Timer(true);
		}

		videoProgressTask = new TimerTask() {
			@Override
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(987);
					session_time++;
					dbHelper.updateScoSessionTime(session_time, indexScoID,
							mUser_CourseID);
					mCourseHookTimer.setCurrentHookTimer(mCourseHookTimer.getCurrentHookTimer()+1);

					video_currentTime = mVideoView.getCurrentPosition() / 1000;

					dbHelper.updateScormJL(video_currentTime,
							DateUtil.getCurrentTime(), indexScoID,
							mUser_CourseID);
				} else {
					// The hook counter counts only continuous playing seconds; any tick while
					// paused starts it again from zero.
					mCourseHookTimer.setCurrentHookTimer(0);
				}
			}
		};
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	/**
	 * Loads a section unless it is already the selected one and still playing. Before switching,
	 * it stores the previous section's position and learn count. It then reads the saved second
	 * and session time for the new section and starts from there.
	 */
	public void PlayVideo(Scorm currentScorm) {
		ongoingScorm = currentScorm;
		if (TextUtils.isEmpty(indexScoID)
				|| !currentScorm.getCourse_sco_id().equals(indexScoID)
				|| !mVideoView.isPlaying()) {
			ll_video_cache.setVisibility(View.VISIBLE);
			// Progress is saved for the previous section only when there was one and it differs
			// from the new one.
			if (!TextUtils.isEmpty(indexScoID)
					&& !currentScorm.getCourse_sco_id().equals(indexScoID)) {
				dbHelper.updateScormJL(video_currentTime,
						DateUtil.getCurrentTime(), indexScoID, mUser_CourseID);

				dbHelper.updateSingleLearnTimes(indexScoID, mUser_CourseID);
			}
			indexScoID = currentScorm.getCourse_sco_id();
			scoID = indexScoID;
			refreshCatalogue(indexScoID);
			video_currentTime = dbHelper.getScormTime(indexScoID,
					mUser_CourseID);

			dbHelper.updateLearnTimes(currentScorm, mUser_CourseID);
			session_time = dbHelper.getSession_time(mUser_CourseID,
					currentScorm.getCourse_sco_id());
			boolean isDownload = dbHelper.isDownloadHave(currentScorm
					.getCourse_sco_id());
			bg_play.setVisibility(View.GONE);
			bg_video.setVisibility(View.GONE);
			// Builds the stream URL from the folder part of sco_url. For example, "s3/index.html"
			// with key 2 gives course_url/course_no/s3/1.mp4; this local variable is copied into
			// the field after the download check.
			String videoURL = mCourse.getCourse_url() + "/"
					+ mCourse.getCourse_no() + "/"
					+ currentScorm.getSco_url().split("/")[0];
			int key = sp.getInt("key", 2);
			if (mCourse.getDefinition() == 1) {
				if (key == 1) {
					videoURL += "/1_L.mp4";
				} else if (key == 2) {
					videoURL += "/1.mp4";
				} else if (key == 3) {
					videoURL += "/1_H.mp4";
				}
			} else {
				videoURL += "/1.mp4";
			}
			// A downloaded section plays from its stored local path when dbHelper has one, which
			// also keeps message 998 from pausing it.
			if (isDownload) {// 视频地址
				// 找出视频所有位置
				Download_Course dc = dbHelper.GetDownloadPath(currentScorm
						.getCourse_sco_id());
				if (dc != null) {
					videoURL = dc.getPath();
				}
			}
			this.videoURL = videoURL;
			tv_full_title.setText(currentScorm.getSco_name());
			mVideoView.setVideoURI(Uri.parse(videoURL));
			mVideoView.requestFocus();
			// Seeks to the saved second; onPrepared later resets to the start when that position
			// is at or near the end.
			mVideoView.seekTo(video_currentTime * 1000);
			mVideoView.start();

			if (isDownload) {
				tv_resolution.setVisibility(View.GONE);
			} else {
				if (mCourse.getDefinition() == 0) {
					tv_resolution.setVisibility(View.GONE);
				} else {
					if (fullscreen) {
						tv_resolution.setVisibility(View.VISIBLE);
					} else {
						tv_resolution.setVisibility(View.GONE);
					}
				}
			}
			handler.sendEmptyMessage(500);
			iv_play.setImageResource(R.drawable.btn_pause_blue);
			// The task is restarted here only when onPause or an error cleared it; otherwise the
			// running task keeps counting for the new indexScoID.
			if (videoProgressTask == null) {
				updateProgress(ongoingScorm);
			}
		}

	}

	private void initVideoView() {
		sbar.setOnSeekBarChangeListener(CourseDetailOneActivity.this);

		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the video shows the controls; returning false leaves the event to
				// the view.
				showMediaControler();

				return false;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				ll_video_cache.setVisibility(View.GONE);
				// Restarts from zero when the saved second is within the last two seconds. For a
				// 300 s video, a saved 298 gives 300 ≥ 300 and restarts, while 297 gives 299 and
				// resumes.
				if (mVideoView.getCurrentPosition() > mVideoView.getDuration()
						|| (video_currentTime + 2) >= (mVideoView.getDuration() / 1000)) {
					video_currentTime = 0;
					mVideoView.seekTo(video_currentTime);
				}
			}
		});

		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						video_currentTime = 0;
						// Finishing a section moves on through nextSpeech, which stops at the end
						// of the directory.
						nextSpeech();
					}
				});

		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showVideoErrDialog(mp);// 错误处理
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener.
				return true;
			}
		});
	}

	/**
	 * Stops the progress task, saves the position, and releases the player before asking whether
	 * to retry. Retry calls PlayVideo, which reloads because the video is no longer playing and
	 * reschedules the task since it was cleared.
	 */
	private void showVideoErrDialog(MediaPlayer mp) {
		if (dialog_loading != null && dialog_loading.isShowing()
				&& !isFinishing()) {
			dialog_loading.dismiss();
		}
		if (videoProgressTask != null) {
			videoProgressTask.cancel();
			videoProgressTask = null;
		}
		dbHelper.updateScormJL(video_currentTime, DateUtil.getCurrentTime(),
				indexScoID, mUser_CourseID);
		mVideoView.stopPlayback();
		mp.release();
		// 出错后由用户决定是否重新播放，避免同一错误无休止地重试
		new AlertDialog.Builder(ctx).setMessage("视频播放失败，是否重试？")
				.setCancelable(false)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayVideo(ongoingScorm);
					}
				})
				.setNegativeButton(ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ll_video_cache.setVisibility(View.GONE);
								setVideoStatus();
							}
						}).show();
	}

	private void showMediaControler() {
		mediaControler.setVisibility(View.VISIBLE);
		if (fullscreen) {
			rl_full_title.setVisibility(View.VISIBLE);
		}
		// Any pending hide is cancelled first, so each touch restarts the 5 s countdown instead of
		// adding a second one.
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		if (!flag) {
			handler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	/**
	 * Keeps the play/pause icon in step with the player: the pause image while playing, the play
	 * image otherwise.
	 */
	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			if (!iv_play.getDrawable().equals(
					getResources().getDrawable(R.drawable.btn_pause_blue))) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		} else {

			if (!iv_play.getDrawable().equals(
					getResources().getDrawable(R.drawable.btn_play_blue))) {
				iv_play.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the shared timer ends the progress task for good.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		videoPause();
		// When online and unsent Scorm_Sync rows exist, a SyncLearningRecordTask uploads them.
		if (netWorkUtil.isNetworkAvailable()) {
			if (dbHelper.getScormSync().size() > 0) {
				new NetWorkUtil.SyncLearningRecordTask(
						dbHelper, uuid, user_id, null).execute();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Progress is stored under scoID, the last section actually played, and only for
		// single-video courses after a duration has been reported.
		if (mCourse != null && mCourse.getCourseware_type() == CourseType.SINGLEVIDEO
				&& duration != 0) {
			// scoID: 最后播放的节（indexScoID可能停在离线跳过的节上）
			dbHelper.updateScormJL(video_currentTime,
					DateUtil.getCurrentTime(), scoID, mUser_CourseID);
			dbHelper.updateSingleLearnTimes(scoID, mUser_CourseID);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int currentTime, boolean fromUser) {
		// Only user drags seek; updates made by message 987 arrive with fromUser false and are
		// ignored. Values are seconds, so dragging to 90 seeks to 90000 ms.
		if (fromUser) {
			this.video_currentTime = currentTime;
			mVideoView.seekTo(this.video_currentTime * 1000);
			handler.sendEmptyMessage(987);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 参加or退选课程
	 */
	public void netWorkCourse(final boolean isUserHave) {
		String path;
		RequestParams params = new RequestParams();
		if (!isUserHave) {
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("course_id", course_id);
			// The assignment id is sent only for courseType -1.
			if(courseType==-1){
				params.addBodyParameter("assign_id", mAssign_id+"");
			}
			path = "http://www.courseportal.example/tm/device/course!elective.do";
		} else {
			int userCourseId = mUser_CourseID;
			// Except for courseType 2, the id to withdraw is looked up again from the database by
			// course and assignment.
			if(courseType!=2){				
				userCourseId = dbHelper.getUserCourseId(
						Integer.parseInt(course_id), mAssign_id);
			}
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("user_course_id", userCourseId + "");
			path = "http://www.courseportal.example/tm/device/course!unelective.do";
		}
		netWorkUtil.getHttp().send(HttpMethod.POST, path, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						String result = responseInfo.result;
						JSONObject jb;
						// A body that is not JSON ends the callback silently, after the loading
						// dialog was already closed above.
						try {
							jb = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						int status = jb.optInt("status");
						String message = jb.optString("message");
						int elective_count = jb.optInt("elective_count");
						int user_course_id = jb.optInt("user_course_id");
						if (status == 1) {
							if (isUserHave) {
								List<Scorm> newscormList = dbHelper
										.getScormList(mCourse.getId(),
												mUser_CourseID);// 所有资料
								// 暂停下载任务
								for (int k = 0; k < newscormList.size(); k++) {
									HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
											.get(newscormList.get(k)
													.getCourse_sco_id());
									if (handler != null) {
										handler.cancel();
									}
								}
								downloadManager.onNewDownLoad();
								dbHelper.unelectiveCourse(
										Integer.parseInt(course_id),
										mCourse.getCourse_no(), mUser_CourseID);
								dbHelper.updateScorm(course_id, mUser_CourseID);
								// -1 marks the user as no longer enrolled; it is published to
								// MyApplication a few lines later as well.
								mUser_CourseID = -1;
								MyApplication.setUserCourseID(mUser_CourseID);
								if (courseware_type == CourseType.SINGLEVIDEO) {
									if(ll_top.getVisibility()==View.VISIBLE){
										bg_play.setVisibility(View.VISIBLE);
										bg_video.setVisibility(View.VISIBLE);
									}else{
										bg_play.setVisibility(View.GONE);
										bg_video.setVisibility(View.GONE);
									}
									videoPause();
								}
								tv.setText("参加该课程");
								userCourseHave = false;
							} else {
								mUser_CourseID = user_course_id;
								User_Course user_course = new User_Course();
								user_course
										.setCourse_id(Integer.parseInt(course_id));
								user_course.setUser_course_id(user_course_id);
								user_course.setAssign_id(mAssign_id);
								// Assignment id -1 or 0 stores a self-chosen course (type 1); any
								// other id stores an assigned course (type 0) with its name.
								if (mAssign_id==-1||mAssign_id==0) {
									user_course.setType(1);
								}else{
									user_course.setType(0);
									user_course.setAssign_name(assign_name);
								}
								user_course.setElective_time(DateUtil
										.getCurrentTime());
								try {
									dbHelper.getDbUtils().save(user_course);
									dbHelper.updateElectiveScorm(course_id,
											user_course_id);
									dbHelper.deleteAssignCourse(course_id, mAssign_id);
								} catch (DbException e) {
									e.printStackTrace();
								}
								tv.setText("退选该课程");
								userCourseHave = true;

							}
							UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
							dbHelper.updateCourseElectiveCount(
									Integer.parseInt(course_id),
									elective_count);
							person_other_num.setText(elective_count + "人选课");
							mPageVp.setCurrentItem(1);
							MyApplication.setUserCourseID(mUser_CourseID);
							// The adapter call's last two arguments are the chapter and section
							// index, as in nextSpeech; -1, -1 points at no entry.
							mFragmentAdapter.getItemPosition(mDirectoryFg,
									isUserHave, -1, -1);
						
						} else {
							UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						UIs.showToast(ctx,"请检查网络连接！", Toast.LENGTH_SHORT);

					}

				});
	}

	/**
	 * 初始化各页面及页面切换监听
	 */
	private void init() {
		
		if (mFragmentAdapter == null) {
			mIntroFg = new IntroFragment();
			mDirectoryFg = new DirectoryFragment();
			mEvaluateFg = new EvaluateFragment();
			mNotesFg = new NotesFragment();
			mFragmentList.removeAll(mFragmentList);
			mFragmentList.add(mIntroFg);
			mFragmentList.add(mDirectoryFg);
			mFragmentList.add(mEvaluateFg);
			mFragmentList.add(mNotesFg);
			mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
					mFragmentList); // 需要getSupportFragmentManager()
		}

		mPageVp.setAdapter(mFragmentAdapter);
		resetTextView();
		mTabDirectoryTv.setTextColor(getResources().getColor(R.color.blue1));
		mPageVp.setCurrentItem(1);
		itemCurrent = 1;
		mPageVp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * 将导航条移动到 当前页面对应的 title下方 position：当前页面 ，及你点击滑动的页面 offset:当前页面偏移的百分比
			 * offsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();

				// The underline's left margin follows the drag. With sWitdth 1080 each tab is 270:
				// at currentIndex 1 and position 1 with offset 0.5 it is 135 + 270 = 405, and at
				// position 0 with offset 0.5 it is -135 + 270 = 135.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (offset
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - offset)
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 2 && position == 1) {
					lp.leftMargin = (int) (-(1 - offset)
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 2 && position == 2) {
					lp.leftMargin = (int) (offset
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				} else if (currentIndex == 3 && position == 2) {
					lp.leftMargin = (int) (-(1 - offset)
							* (sWitdth * 1.0 / 4) + currentIndex
							* (sWitdth / 4));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// Opening the notes tab when the video area is hidden on a single-video course
				// brings it back, with the cover shown unless a video is playing.
				if(position == 3 && ll_top.getVisibility()==View.GONE && courseware_type==CourseType.SINGLEVIDEO){
					ll_top.setVisibility(View.VISIBLE);
					if(mVideoView.isPlaying()){
						bg_play.setVisibility(View.GONE);
						bg_video.setVisibility(View.GONE);     
					}else{
						bg_play.setVisibility(View.VISIBLE);
						bg_video.setVisibility(View.VISIBLE);	
					}
					if(itemCurrent!=2){
						ll_tab.setVisibility(View.VISIBLE);
					}else{
						// Posting the scroll lets the page change finish first; it runs only if
						// the evaluation tab is still current.
						handler.post(new Runnable(){
							public void run(){	
								if(itemCurrent==2){										
									mScrollView.fullScroll(ScrollView.FOCUS_UP);										
								}
							}
						});
					}
				}else{
					// Any other page change hides the soft keyboard opened on a previous tab.
					imm.hideSoftInputFromWindow(mPageVp.getWindowToken(), 0);
				}
				resetTextView();
				switch (position) {
				case 0:
					mTabIntroTv.setTextColor(getResources().getColor(
							R.color.blue1));
					itemCurrent = 0;
					ll_tab.setVisibility(View.VISIBLE);
					oneH();
					break;
				case 1:
					mTabDirectoryTv.setTextColor(getResources().getColor(
							R.color.blue1));
					itemCurrent = 1;
					ll_tab.setVisibility(View.VISIBLE);
					twoH();
					break;
				case 2:
					mTabEvaluateTv.setTextColor(getResources().getColor(
							R.color.blue1));
					itemCurrent = 2;
					threeH();
					break;
				case 3:
					mTabNotesTv.setTextColor(getResources().getColor(
							R.color.blue1));					
					ll_tab.setVisibility(View.VISIBLE);
					itemCurrent = 3;
					fourH();
					break;
				}
				// Stored after the switch so the next onPageScrolled measures from the newly
				// selected tab.
				currentIndex = position;

			}
		});

	}

	/**
	 * 顶部tab栏点击状态复位
	 */
	private void resetTextView() {
		mTabIntroTv.setTextColor(Color.DKGRAY);
		mTabDirectoryTv.setTextColor(Color.DKGRAY);
		mTabEvaluateTv.setTextColor(Color.DKGRAY);
		mTabNotesTv.setTextColor(Color.DKGRAY);
	}

	/**
	 * 设置滚动条的属性
	 */
	private void initTabLineWidth() {

		sWitdth = screenWidth;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		lp.width = sWitdth / 4;
		lp.leftMargin = sWitdth / 4;
		mTabLineIv.setLayoutParams(lp);

	}

	/**
	 * 根据网络和下载状态播放指定章节
	 * */
	private void setPlayVideo(final Scorm currentScorm, final int isBefore) {
		// 先判断网络再判断是否下载
		if (netWorkUtil.isMPNetwork() == 1) {
			PlayVideo(currentScorm);
			indexScoID = currentScorm.getCourse_sco_id();
		} else if (netWorkUtil.isMPNetwork() == 2) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PlayVideo(currentScorm);
							indexScoID = currentScorm.getCourse_sco_id();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							iv_play.setImageResource(R.drawable.btn_play_blue);
						}
					});
			builder.create().show();
		} else {
			boolean isDownload = dbHelper.isDownloadHave(currentScorm
					.getCourse_sco_id());
			if (isBefore == 1 || isDownload) {
				if (isDownload) {
					// After one or more skips, indexScoID points at a skipped section. Clearing it
					// stops PlayVideo from saving progress for that section. For example, after A
					// is played and B skipped, reaching downloaded C records nothing for B.
					if (!TextUtils.equals(indexScoID, scoID)) {
						// 跳过的节不记录（学过的节在第一次跳过时已保存）
						indexScoID = null;
					}
					PlayVideo(currentScorm);
					indexScoID = currentScorm.getCourse_sco_id();
				} else {
					// The section actually played is saved only on the first skip, when indexScoID
					// still equals scoID; later skips find them different and save nothing.
					if (!TextUtils.isEmpty(indexScoID)
							&& indexScoID.equals(scoID)
							&& !currentScorm.getCourse_sco_id().equals(
									indexScoID)) {
						dbHelper.updateScormJL(video_currentTime,
								DateUtil.getCurrentTime(), indexScoID,
								mUser_CourseID);

						dbHelper.updateSingleLearnTimes(indexScoID,
								mUser_CourseID);
					}
					indexScoID = currentScorm.getCourse_sco_id();
					// Moves indexScoID to the skipped section and recurses through nextSpeech,
					// which ends either on a downloaded section or at the last entry.
					nextSpeech();
				}
			} else {
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
				iv_play.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	/** 选择器 */
	public void radioGroupCheckedChange() {
		radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						String videoURL = "";
						switch (checkedId) {
						case R.id.rb01:
							tv_resolution.setText(rb01.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 1);
							editor.commit();
							videoURL = mCourse.getCourse_url()
									+ "/"
									+ mCourse.getCourse_no()
									+ "/"
									+ ongoingScorm.getSco_url()
											.split("/")[0] + "/1_L.mp4";

							break;
						case R.id.rb02:
							tv_resolution.setText(rb02.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 2);
							editor.commit();
							videoURL = mCourse.getCourse_url()
									+ "/"
									+ mCourse.getCourse_no()
									+ "/"
									+ ongoingScorm.getSco_url()
											.split("/")[0] + "/1.mp4";
							break;
						case R.id.rb03:
							tv_resolution.setText(rb03.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 3);
							editor.commit();
							videoURL = mCourse.getCourse_url()
									+ "/"
									+ mCourse.getCourse_no()
									+ "/"
									+ ongoingScorm.getSco_url()
											.split("/")[0] + "/1_H.mp4";
							break;
						default:
							break;
						}
						if (fullscreen) {
							ll_video_cache.setVisibility(View.VISIBLE);
							mVideoView.setVideoURI(Uri.parse(videoURL));
							mVideoView
									.seekTo(video_currentTime * 1000);
						}
					}
				});
	}

	/**
	 * Only a single-video course playing a downloaded section is paused here. The cover is shown
	 * only when the video area is visible.
	 */
	public void onVideoPause() {
		boolean isDownload = dbHelper.isDownloadHave(indexScoID);
		if (courseware_type == CourseType.SINGLEVIDEO && isDownload) {
			if(ll_top.getVisibility()==View.VISIBLE){
				bg_play.setVisibility(View.VISIBLE);
				bg_video.setVisibility(View.VISIBLE);	
			}else{
				bg_play.setVisibility(View.GONE);
				bg_video.setVisibility(View.GONE);
			}
			videoPause();
		}

	}

	/**
	 * Finds indexScoID in the chapter/section tree and plays what follows. After a chapter comes
	 * the next chapter. After a section comes the next section, or the first section of the next
	 * chapter, or that chapter itself when it has none. At the very end, only the play icon is
	 * reset.
	 */
	public void nextSpeech() {
		// 关闭之前弹出的popwindow
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		/************************************** list 集合数据控制 *********************************************/
		List<Directory> dirList1 = new ArrayList<Directory>();
		List<Scorm> scormList = dbHelper.getScrom(mCourse.getId(),
				mUser_CourseID);
		Directory direct = null;
		for (int j = 0; j < scormList.size(); j++) {
			Scorm mScorm = scormList.get(j);
			direct = new Directory();
			if (mScorm.getType() == 1) {
				direct.setmScorm(mScorm);
				List<Scorm> mListSec = dbHelper.getChildScrom(
						mScorm.getCourse_sco_id(), mUser_CourseID);
				direct.setmScorms(mListSec);
				dirList1.add(direct);
			}
		}
		if (dirList1.size() > 0) {
			for (int i = 0; i < dirList1.size(); i++) {
				if (indexScoID.equals(dirList1.get(i).getmScorm()
						.getCourse_sco_id())) {
					if (i == dirList1.size() - 1) {
						iv_play.setImageResource(R.drawable.btn_play_blue);
						return;
					} else {
						mFragmentAdapter.getItemPosition(mDirectoryFg, true,
								i + 1, -1);
						// Passing 1 as isBefore lets setPlayVideo skip undownloaded sections while
						// offline.
						setPlayVideo(dirList1.get(i + 1).getmScorm(), 1);
						return;
					}
				} else {
					List<Scorm> currentScorms = dirList1.get(i).getmScorms(); // 子集合数据
					for (int j = 0; j < currentScorms.size(); j++) {
						if (indexScoID.equals(currentScorms.get(j)
								.getCourse_sco_id())) {
							if (j != currentScorms.size() - 1) {
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i, j + 1);
								setPlayVideo(currentScorms.get(j + 1), 1);
								return;
							} else if (j == currentScorms.size() - 1
									&& i == dirList1.size() - 1) {
								iv_play.setImageResource(R.drawable.btn_play_blue);
								return;
							} else if (j == currentScorms.size() - 1
									&& dirList1.get(i + 1).getmScorms().isEmpty()) {
								// 下一章没有小节时播放该章本身
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i + 1, -1);
								setPlayVideo(dirList1.get(i + 1).getmScorm(), 1);
								return;
							} else if (j == currentScorms.size() - 1
									&& i != dirList1.size() - 1) {
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i + 1, 0);
								setPlayVideo(dirList1.get(i + 1).getmScorms()
										.get(0), 1);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mirror of nextSpeech, stepping backwards and calling PlayVideo directly without the network
	 * or download checks of setPlayVideo. It does nothing on the first chapter and stops with a
	 * play icon on the first section of the first chapter.
	 */
	public void beforeSpeech() {
		/************************************** list 集合数据控制 *********************************************/
		List<Directory> dirList1 = new ArrayList<Directory>();
		List<Scorm> scormList = dbHelper.getScrom(mCourse.getId(),
				mUser_CourseID);
		Directory direct = null;
		for (int j = 0; j < scormList.size(); j++) {
			Scorm mScorm = scormList.get(j);
			direct = new Directory();
			if (mScorm.getType() == 1) {
				direct.setmScorm(mScorm);
				List<Scorm> mListSec = dbHelper.getChildScrom(
						mScorm.getCourse_sco_id(), mUser_CourseID);
				direct.setmScorms(mListSec);
				dirList1.add(direct);
			}
		}

		if (dirList1.size() > 0) {
			for (int i = 0; i < dirList1.size(); i++) {
				if (indexScoID.equals(dirList1.get(i).getmScorm()
						.getCourse_sco_id())) {
					if (i == 0) {
						return;
					} else {
						PlayVideo(dirList1.get(i - 1).getmScorm());
						indexScoID = dirList1.get(i - 1).getmScorm()
								.getCourse_sco_id();
						mFragmentAdapter.getItemPosition(mDirectoryFg, true,
								i - 1, -1);
						return;
					}
				} else {
					List<Scorm> currentScorms = dirList1.get(i).getmScorms(); // 子集合数据
					for (int j = 0; j < currentScorms.size(); j++) {
						if (indexScoID.equals(currentScorms.get(j)
								.getCourse_sco_id())) {
							if (j != 0) {
								PlayVideo(currentScorms.get(j - 1));
								indexScoID = currentScorms.get(j - 1)
										.getCourse_sco_id();
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i, j - 1);
								return;
							} else if (j == 0 && i == 0) {
								iv_play.setImageResource(R.drawable.btn_play_blue);
								return;
							} else if (j == 0
									&& dirList1.get(i - 1).getmScorms().isEmpty()) {
								// 上一章没有小节时播放该章本身
								PlayVideo(dirList1.get(i - 1).getmScorm());
								indexScoID = dirList1.get(i - 1).getmScorm()
										.getCourse_sco_id();
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i - 1, -1);
								return;
							} else if (j == 0 && i != 0) {
								PlayVideo(dirList1.get(i - 1).getmScorms()
										.get(
												dirList1.get(i - 1).getmScorms()
														.size() - 1));
								indexScoID = dirList1.get(i - 1).getmScorms()
										.get(
												dirList1.get(i - 1).getmScorms()
														.size() - 1)
										.getCourse_sco_id();
								mFragmentAdapter.getItemPosition(mDirectoryFg,
										true, i - 1, 0);
								return;
							}
						}
					}

				}
			}
		}
	}

	// 设置高度

	public void setHeight(int score, int h) {
		if (score == 1 || score == 5) {
			oneH = h;
		} else if (score == 2) {
			twoH = h;
		} else if (score == 3) {
			threeH = h;
		}else if (score == 4) {
			fourH = h;
		}
		if (itemCurrent == 2 && courseware_type==CourseType.SINGLEVIDEO) {
			threeH();
		} else if (itemCurrent == 1 && courseware_type==CourseType.SINGLEVIDEO) {
			twoH();
		} else if (itemCurrent == 0 && courseware_type==CourseType.SINGLEVIDEO) {
			if(score==1){
				oneH();
			}
			else{
				oneH();
			}
		}else if (itemCurrent == 3 && courseware_type==CourseType.SINGLEVIDEO) {
			fourH();
		}
	}

	/**
	 * ohterHeight is computed once in setScormValue's layout listener from the app height minus
	 * the top bars and tab bar.
	 */
	public int ohterHeight = 0, otherHeightTop = 0;

	/**
	 * Detail height is the larger of the pager's base height and the intro content, plus the tab
	 * bar. For example, a base of 800, content of 1200 and tab bar of 100 give 1300, while content
	 * of 600 gives 900.
	 */
	public void oneH() {
		if(courseware_type==CourseType.SINGLEVIDEO){
			
			if (mPageVpheight < oneH) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, oneH
								+ mPageVpll_tabheight);
				ll_detail.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight
								+ mPageVpll_tabheight);
				ll_detail.setLayoutParams(params);
			}
		}
	}

	/**
	 * The notes tab always uses the base pager height plus the tab bar.
	 */
	public void fourH() {
		if(courseware_type==CourseType.SINGLEVIDEO){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpll_tabheight);

			ll_detail.setLayoutParams(params);
		}
	}

	public void twoH() {
		if(courseware_type==CourseType.SINGLEVIDEO){
			if (mPageVpheight < twoH) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, twoH
								+ mPageVpll_tabheight);
				ll_detail.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight
								+ mPageVpll_tabheight);
				ll_detail.setLayoutParams(params);
			}
		}
	}

	/**
	 * With the tab bar hidden by hideTitle, the evaluation tab takes only the base pager height.
	 */
	public void threeH() {
		if(courseware_type==CourseType.SINGLEVIDEO){
			if (ll_tab.getVisibility() == View.GONE) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight);
				ll_detail.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight
								+ mPageVpll_tabheight);
				ll_detail.setLayoutParams(params);
			}
		}

	}

	/**
	 * On the evaluation tab of a single-video course, scrolling to the very bottom (scrollY + view
	 * height equal to the child's measured height) hides the tab bar. Returning false leaves the
	 * scroll to the ScrollView.
	 */
	private class TouchListenerImpl implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: // 按下
				break;
			case MotionEvent.ACTION_MOVE: // 移动
				if (v.getScrollY() + v.getHeight() == mScrollView
						.getChildAt(0).getMeasuredHeight()
						&& itemCurrent == 2 &&courseware_type==CourseType.SINGLEVIDEO) {
					hideTitle();
				}
				break;
			case MotionEvent.ACTION_UP: // 抬起
				break;
			default:
				break;
			}
			return false;
		}
	}

	public void showTitle() {
		ll_tab.setVisibility(View.VISIBLE);
	}

	/**
	 * Dropping the tab bar's height from ll_detail keeps the detail area matched to the visible
	 * content.
	 */
	public void hideTitle() {
		ll_tab.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight );
		ll_detail.setLayoutParams(params);
	}

	/* 滑动时调用事件 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger clears the gesture mode so the next touch starts over in onDown.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GESTURE_FLAG = 0;
		}
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		// Marks the next onScroll as the first of this touch, which is where the gesture mode is
		// chosen.
		firstScroll = true;
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The first scroll of a touch always selects volume mode; it is the only mode defined.
		if (firstScroll) {
			GESTURE_FLAG = GESTURE_MODIFY_SOUND;
		}

		if (GESTURE_FLAG == GESTURE_MODIFY_SOUND) {

			// 上下滑动控制音量
			currentVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Only mostly vertical moves count. A move of at least STEP_VOLUME dp in one event
			// (DensityUtil.dip2px converts it) raises the volume by one step when the finger moves
			// up and lowers it when the finger moves down, within 0 to maxVolume.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {
					if (currentVolume < maxVolume) {
						currentVolume++;
						audiomanager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					}
				} else if (distanceY <= -DensityUtil
						.dip2px(this, STEP_VOLUME)) {
					if (currentVolume > 0) {
						currentVolume--;
						audiomanager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					}
				}
				int percentage = (currentVolume * 100) / maxVolume;

				// The counter is also written back directly, so the stream matches it after the
				// adjust call.
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		}
		firstScroll = false;
		return false;
	}

	private static final float STEP_VOLUME = 2f; // 音量每次调节的步长
	private AudioManager audiomanager;// 音量管理器
	private int maxVolume, currentVolume;// 最大音量，当前音量

	/* 监听事件 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Set by onDown and cleared after the first onScroll of each touch.
	 */
	private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
	private int GESTURE_FLAG = 0;

	private static final int GESTURE_MODIFY_SOUND = 1;// 滑动调整音量

	public void isNet() {

		// While a streamed video is playing, it pauses and asks whether to go on. Confirming
		// resumes playback and restarts waiting downloads; declining pauses every download in
		// progress. Both set MyApplication's mark to 1. Without streamed playback the prompt goes
		// to CustomDialogUtil.PopDownDialog.
		if (mVideoView.isPlaying() && videoURL.contains(mCourse.getCourse_url())) {
			videoPause();
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.setMark(1);
							videoStart();
							if (dbHelper.isWaitDownload()) {
								downloadManager.onNewDownLoad();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.setMark(1);
							List<Download_Course> downloadCourses = dbHelper
									.getINTODownloadCourse();
							for (int i = 0; i < downloadCourses.size(); i++) {
								String id = downloadCourses.get(i).getCourse_sco_id();
								HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
										.get(id);
								if (handler != null) {
									handler.cancel();
								}
								// Each interrupted download is stored as PAUSE so it is not shown
								// as still running.
								dbHelper.updateDownloadCourseStatus(id, DownloadStatus.PAUSE);
							}

							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
		}
	}

	// 返回按钮设置
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves full screen first; a second press closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullscreen) {
				exitFullScreen();
				return true;
			} else {
				finish();
				return true;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Restores the portrait layout: title, action button and tab area come back, the video area
	 * returns to 16:9, and the resolution picker is hidden.
	 */
	public void exitFullScreen() {
		ll_resolution.setVisibility(View.GONE);
		rl_title.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		float width = MyApplication.getHeight();
		float height = width * 9 / 16f;
		rl_full_title.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) width, (int) height);
		ll_video.setLayoutParams(params);
		iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
		fullscreen = false;
		tv_current_time.setVisibility(View.GONE);
		tv_time.setVisibility(View.VISIBLE);
		llView.setVisibility(View.VISIBLE);
		tv_resolution.setVisibility(View.GONE);
	}

	/**
	 * Finds the chapter or section with the given id and passes its indices to the adapter so the
	 * directory tab can mark the section now playing.
	 */
	private void refreshCatalogue(String scoID) {
		List<Directory> dirList = new ArrayList<Directory>();
		final List<Scorm> scormList = dbHelper.getScrom(mCourse.getId(),
				mUser_CourseID);
		Directory direct = null;
		for (int j = 0; j < scormList.size(); j++) {
			Scorm mScorm = scormList.get(j);
			direct = new Directory();
			if (mScorm.getType() == 1) {
				direct.setmScorm(mScorm);
				List<Scorm> mListSec = dbHelper.getChildScrom(
						mScorm.getCourse_sco_id(), mUser_CourseID);
				direct.setmScorms(mListSec);
				dirList.add(direct);
			}
		}
		if (dirList.size() > 0) {
			for (int i = 0; i < dirList.size(); i++) {
				if (scoID.equals(dirList.get(i).getmScorm().getCourse_sco_id())) {
					mFragmentAdapter.getItemPosition(mDirectoryFg, true, i, -1);
				} else {
					List<Scorm> currentScorms = dirList.get(i).getmScorms(); // 子集合数据
					for (int j = 0; j < currentScorms.size(); j++) {
						if (scoID.equals(currentScorms.get(j)
								.getCourse_sco_id())) {
							mFragmentAdapter.getItemPosition(mDirectoryFg,
									true, i, j);
						}
					}
				}
			}
		}
	}

	public void videoPause() {
		// The position is read before pausing so the saved second matches where the video stopped.
		video_currentTime = mVideoView.getCurrentPosition() / 1000;
		mVideoView.pause();
		setVideoStatus();
	}

	public void videoStart() {

		// Nothing has been loaded yet, so there is nothing to resume.
		if (scoID == null) {
			return; // 尚未播放任何章节
		}
		// When the selection is still the loaded section, it resumes if the section is downloaded
		// or isMPNetwork() returns 1 or 2. Otherwise an offline skip moved the selection, so it
		// returns to the last played section and lets nextSpeech find the next playable one.
		if (scoID.equals(indexScoID)) {
			final boolean isDownload = dbHelper.isDownloadHave(indexScoID);
			if (isDownload || netWorkUtil.isMPNetwork() == 1
					|| netWorkUtil.isMPNetwork() == 2) {
				mVideoView.start();
				if (video_currentTime > 0) {
					mVideoView.seekTo(video_currentTime * 1000);
				}
				setVideoStatus();
			} else {
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		} else {
			indexScoID = scoID;
			nextSpeech();
			setVideoStatus();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("tag", "onSave。。。");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("tag", "onRestore。。。");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onTimerChange(CourseHookTimer.HookType hookType) {
		// A hook event acts like pressing play/pause, toggling the current playback state.
		onClick(iv_play);
	}

	/**
	 * Posts the user id to a check endpoint. A result of "1" stores the sync JSON under
	 * "sync_course_json", zips a local info file and uploads it. Every path, success, failure or
	 * exception, ends in exactly one getCourseData call.
	 */
	void uploadInfoFile() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().send(HttpMethod.POST,
				"http://www.courseportal.example/tm/device/check_submit.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							if (result.equals("1")) {

								try {
									String json = NetWorkUtil
											.getSyncJson(dbHelper, "", uuid,
													user_id);
									Editor editor = sp.edit();
									editor.putString(
											"sync_course_json", json);
									editor.commit();
									String file = ZipUtil
											.ZipLocationInfoFile(ctx);
									RequestParams params = new RequestParams();
									params.addBodyParameter("errorLogFile1",
											new File(file));
									netWorkUtil
											.getHttp()
											.send(HttpMethod.POST,
													"http://www.courseportal.example/tm/device/check_submit!uploadErrorLog.do",
													params,
													new RequestCallBack<String>() {

														@Override
														public void onSuccess(
																ResponseInfo<String> responeInfo) {
															dismissDialog();
															getCourseData();
														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {
															dismissDialog();
															getCourseData();
														}
													});
									// The return stops the fallthrough call below, since the
									// upload's own callbacks call getCourseData.
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						dismissDialog();
						getCourseData();
					}

					@Override
					public void onFailure(HttpException error, String str) {
						dismissDialog();
						getCourseData();
					}
				});
	}
}
