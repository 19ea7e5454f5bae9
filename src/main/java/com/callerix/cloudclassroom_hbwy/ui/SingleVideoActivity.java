/*
 * Plays one course item's video in a VideoView, loading either a downloaded file or a remote MP4.
 * The remote path is built from the course URL, the course number, the first segment of the item's
 * URL and a resolution suffix kept in shared preferences. A one-second timer task, started in
 * onResume and cancelled in onPause, posts progress ticks to the handler, adds played seconds to
 * the database and feeds the hook timer. When a video completes, or the play button finds the
 * selection has moved, nextSpeech walks the group/child tree read from the database, and
 * setPlayVideo plays, confirms or skips the next item according to the network state. indexScoID
 * marks where navigation stands and scoID the item last loaded; learning records are written on an
 * item switch and on stop.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.DownloadStatus;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Directory;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.tools.CourseHookTimer;
import com.callerix.cloudclassroom_hbwy.tools.CourseHookTimer.HookType;
import com.callerix.cloudclassroom_hbwy.tools.CourseHookTimer.OnHookCall;
import com.callerix.cloudclassroom_hbwy.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.CustomDialog.Builder;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleVideoActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener, OnHookCall {
	private VideoView mVideoView;
	private ImageView iv_back,iv_allcourse, iv_play;
	private LinearLayout ll_video_cache, ll_resolution;
	private TextView tv_title, tv_time;
	private SeekBar sbar;
	/**
	 * All four times are whole seconds: scromcurrent_time is the position saved as the learning
	 * record, duration and current_time come from each progress tick, and session_time counts
	 * seconds played, starting from the stored value read in PlayVideo.
	 */
	private int scromcurrent_time = 0, user_course_id, duration = 0, current_time = 0, session_time;
	/**
	 * videoURL is the path last handed to the VideoView; scoID is the item PlayVideo last loaded,
	 * while indexScoID is where navigation currently stands and can move ahead of scoID when
	 * offline skipping passes over items.
	 */
	private String videoURL, indexScoID, scoID;

	private RadioGroup radioGroup;
	private RadioButton rb01, rb02, rb03;
	private RelativeLayout mediaControler, rl_full_title;
	public PopupWindow popupWindow;

	private int screenWidth, screenHeight;
	private Timer timer;
	private TextView tv_resolution;
	private Course mCourse;
	private Scorm mScorm;
	/**
	 * True while the course popup is open; it stops showMediaControler from scheduling the
	 * auto-hide.
	 */
	private boolean flag;

	private PopupListAdapter elvAdapter;
	/**
	 * Created in onCreate before PlayVideo runs, because checking a resolution button there fires
	 * the listener that commits through this editor.
	 */
	@SuppressLint("CommitPrefEdits")
	private SharedPreferences.Editor editor;
	
	/**
	 * seekbar_video holds the millisecond position captured on pause, restored by videoStart or
	 * onRestart and then set to -1 so it is applied once; ScoCurrentTime is the saved position in
	 * seconds for the loaded item.
	 */
	private int seekbar_video, ScoCurrentTime;
	private TimerTask videoProgressTask;
	private CourseHookTimer mCourseHookTimer;
	/**
	 * Order matters here: views must be bound before the hook timer and video listeners are set
	 * up, the intent extras must be read before the title is set, and the editor must exist before
	 * PlayVideo checks a resolution button.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_video);
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size in pixels, later used to size the course popup.
		this.getWindow().getWindowManager().getDefaultDisplay() .getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		findView();
		mCourseHookTimer = new CourseHookTimer(SingleVideoActivity.this, netWorkUtil, this);
		initVideoView();
		mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
		mCourse = (Course) getIntent().getSerializableExtra("course");
		user_course_id = getIntent().getIntExtra("user_course_id", -1);
		tv_title.setText(mScorm.getSco_name());
		radioGroupCheckedChange();
		editor = sp.edit();
		PlayVideo(mScorm);
	}

	
	private void findView() {
		mVideoView = (VideoView) findViewById(R.id.mvideo);
		rl_full_title = (RelativeLayout) findViewById(R.id.rl_full_title);
		mediaControler = (RelativeLayout) findViewById(R.id.rlController);
		ll_video_cache = (LinearLayout) findViewById(R.id.ll_video_cache);
		
		ll_resolution = (LinearLayout) findViewById(R.id.ll_resolution);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_allcourse = (ImageView) findViewById(R.id.iv_allcourse);
		iv_play = (ImageView) findViewById(R.id.iv_play);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_current_time);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		sbar = (SeekBar) findViewById(R.id.sb_video_progress);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb01 = (RadioButton) findViewById(R.id.rb01);
		rb02 = (RadioButton) findViewById(R.id.rb02);
		rb03 = (RadioButton) findViewById(R.id.rb03);
		iv_back.setOnClickListener(this);
		tv_resolution.setOnClickListener(this);
		ll_resolution.setOnClickListener(this);
		iv_allcourse.setOnClickListener(this);
		iv_play.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_play: // 1.播放暂停
			if (mVideoView.isPlaying()) {
				videoPause();
			} else {
				
				// A network code of 2 asks for confirmation before starting; 1 and every other
				// value start directly, leaving videoStart to decide whether playback is possible.
				if (netWorkUtil.isMPNetwork() == 1) {
					videoStart();
				} else if (netWorkUtil .isMPNetwork() == 2) {
					Builder builder = new Builder(context);
					builder.setTitle(R.string.Customdialog_title);
					builder.setMessage(R.string.Customdialog_play);
					builder.setPositiveButton(R.string.Customdialog_rightPlay,new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									videoStart();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton( R.string.Customdialog_left,new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// Declining leaves the video paused and resets the icon to
									// play.
									iv_play.setImageResource(R.drawable.btn_play_blue);
								}
							});
					builder.create().show();
				} else {
					videoStart();
				}
			}
			break;
		case R.id.iv_allcourse: // 2.课程节目
			View view = LayoutInflater.from(this).inflate( R.layout.popwindow,null);
			// Width is two fifths of the screen, divided first in integers: 1920 gives 1920/5 =
			// 384, times 2 = 768. Height fills the space between the title bar and the controller.
			popupWindow = new PopupWindow(view, screenWidth / 5 * 2,screenHeight - mediaControler.getHeight()- rl_full_title.getHeight(), false);
			ExpandableListView pop_list = (ExpandableListView) view.findViewById(R.id.pop_list);
			popupWindow.setFocusable(true);
			// On older platform versions a PopupWindow dismisses on outside touches and the back
			// key only when it has a background drawable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.PopuAnimation);
			popupWindow.setOnDismissListener(new poponDismissListener());// 点击pop外部事件监听
			popupWindow.showAsDropDown(iv_allcourse);
			popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					return false;
				}
			});
			// Same tree nextSpeech builds: items of type 1 become group headers, each with its
			// children loaded for this user course.
			ArrayList<Directory> dirs = new ArrayList<Directory>();
			List<Scorm> scorms = dbHelper.getScrom(mCourse.getId(), -1);
			for (int i = 0; i < scorms.size(); i++) {
				Scorm sco = scorms.get(i);
				Directory dir = new Directory();
				if (sco.getType() == 1) {
					dir.setmScorm(sco);
					dir.setmScorms(dbHelper.getChildScrom(sco.getCourse_sco_id(),user_course_id));
					dirs.add(dir);
				}
			}
			elvAdapter = new PopupListAdapter(this, ctx, mInflater, dirs,indexScoID);
			pop_list.setAdapter(elvAdapter);
			// All groups are still collapsed here, so the row count equals the number of groups;
			// it is read once, before expanding changes it.
			int groupCount = pop_list.getCount();
			for (int i = 0; i < groupCount; i++) {
				pop_list.expandGroup(i);
			}

			// Highlights the current item, whether it is a group header or a child.
			for (int i = 0; i < dirs.size(); i++) {
				if (dirs.get(i).getmScorm().getCourse_sco_id().equals(indexScoID)) {
					pop_list.setSelectedGroup(i);
				}

				List<Scorm> scos = dirs.get(i).getmScorms();
				for (int j = 0; j < scos.size(); j++) {
					if (scos.get(j).getCourse_sco_id().equals(indexScoID)) {
						pop_list.setSelectedChild(i, j, true);
					}
				}
			}

			// Consuming group clicks keeps every group expanded.
			pop_list.setOnGroupClickListener(new OnGroupClickListener() {
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							return true;
						}
					});
			// Keeps the controller up while the popup is open; the dismiss listener clears flag
			// and hides it.
			if (popupWindow != null && popupWindow.isShowing()) {
				flag = true;
				showMediaControler();
			}
			break;
		case R.id.tv_resolution: // 3.清晰度
			ll_resolution.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_resolution: // 4.隐藏清晰度选择框 
			ll_resolution.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread: 987 is the progress tick, 500 arms a five-second hide, 789 hides the
	 * controller, 999 reacts to a network change and 998 pauses a remote stream.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 987: 								// 更新SeekBar进度
				// VideoView reports milliseconds; everything here works in whole seconds.
				duration = mVideoView.getDuration() / 1000;
				current_time = mVideoView.getCurrentPosition() / 1000;
				// Kept in step with playback so a later switch or onStop saves the latest
				// position.
				scromcurrent_time = current_time;
				int max = sbar.getMax();
				sbar.setProgress(current_time);
				if (max != duration) {
					sbar.setMax(duration);
				}
				int durationMinutes = duration / 60;
				int durationSeconds = duration % 60;
				int minutes = current_time / 60;
				int second = current_time % 60;
				// Example: 125 s of 3600 s gives 2:05 and 60:00, shown as 02:05/60:00; minutes are
				// not wrapped into hours.
				tv_time.setText(String.format("%02d:%02d", minutes, second) + "/"
						+ String.format("%02d:%02d", durationMinutes, durationSeconds));
				setVideoStatus();
				break;
			case 500:	// 5秒后自动隐藏媒体控制器
				// A local one-shot Timer waits off the UI thread and then posts 789, so the hiding
				// itself happens back on the UI thread; it shadows the progress timer field.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(789);
						timer.cancel();
					}
				}, 5000);
				break;
			case 789:	// 隐藏媒体控制器
				// The controller stays visible while the course popup is open.
				if (popupWindow != null && popupWindow.isShowing()) {

				} else if (mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}
				break;
			case 999:	// 当前的网络环境变化
				isNet();
				break;
			case 998:
				if (mVideoView.isPlaying()) {	
					// Remote paths built in PlayVideo start with the course URL; a download path
					// without it is left playing.
					if (videoURL.contains(mCourse.getCourse_url())) {
						videoPause();	
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击屏幕，显示媒体控制器
	 */
	private void showMediaControler() {
		mediaControler.setVisibility(View.VISIBLE);
		rl_full_title.setVisibility(View.VISIBLE);
		// Removing the pending hide restarts the five-second countdown on each touch.
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		if (!flag) {
			handler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	/**
	 * Choosing a resolution stores 1, 2 or 3 under "key", rebuilds the remote path with suffix
	 * 1_L, none or 1_H, and reloads at the current position. Example: course URL A, course number
	 * N and item URL s1/index.html with button 1 give A/N/s1/1_L.mp4.
	 */
	public void radioGroupCheckedChange() {
		radioGroup .setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Captured before setVideoURI, which restarts the stream from zero.
						scromcurrent_time = mVideoView.getCurrentPosition() / 1000;
						String path = "";
						switch (checkedId) {
						case R.id.rb01:
							tv_resolution.setText(rb01.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 1);
							editor.commit();
							path = mCourse.getCourse_url() + "/" + mCourse.getCourse_no() + "/"
									+ mScorm.getSco_url().split("/")[0]+ "/1_L.mp4";
							break;
						case R.id.rb02:
							tv_resolution.setText(rb02.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 2);
							editor.commit();
							path = mCourse.getCourse_url() + "/" + mCourse. getCourse_no() + "/"
									+ mScorm.getSco_url().split("/")[0] + "/1.mp4";
							break;
						case R.id.rb03:
							tv_resolution.setText(rb03.getText().toString());
							ll_resolution.setVisibility(View.GONE);
							editor.putInt("key", 3);
							editor.commit();
							path = mCourse.getCourse_url() + "/" + mCourse.getCourse_no() + "/"
									+ mScorm.getSco_url().split("/")[0]+ "/1_H.mp4";
							break;
						}
						ll_video_cache.setVisibility(View.VISIBLE);
						mVideoView.setVideoURI(Uri.parse(path));
						mVideoView.seekTo(scromcurrent_time * 1000);
					}
				});
	}

	/**
	 * Keeps the play/pause icon matching the player: pause icon while playing, play icon
	 * otherwise.
	 */
	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			if (!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		} else {
			if (!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))) {
				iv_play.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	/**
	 * 网络环境的变化引起课程播放状态的变化
	 */
	public void isNet() {
		// Only an ongoing stream whose path holds the course URL is paused and questioned;
		// otherwise the download prompt from CustomDialogUtil is shown.
		if (mVideoView.isPlaying() && videoURL.contains(mCourse.getCourse_url())) {
				videoPause();
				Builder builder = new Builder(context);				// 1.弹出提示
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Both answers set the application mark to 1 before acting.
								MyApplication.setMark(1);
								videoStart();	// 开启视频
								/**
								 * 开启下载
								 */
								if (dbHelper.isWaitDownload()) {
									downloadManager.onNewDownLoad();
								}
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.Customdialog_left,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyApplication.setMark(1);
								List<Download_Course> downloadCourses = dbHelper.getINTODownloadCourse();
								for (int i = 0; i < downloadCourses.size(); i++) {
									String sco_id = downloadCourses.get(i).getCourse_sco_id();
									// Declining cancels every running download and marks it with
									// status PAUSE in the database.
									HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(sco_id);// 取消课程的下载
									if (handler != null) {
										handler.cancel();
									}
									dbHelper.updateDownloadCourseStatus(sco_id, DownloadStatus.PAUSE);
								}
								dialog.dismiss();
							}
						});
				builder.create().show();
		}else {
			CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
		}
	}

	/**
	 * The position is taken before pausing so videoStart or onRestart can seek back to it.
	 */
	public void videoPause() {// 点击暂停
		seekbar_video = mVideoView.getCurrentPosition();
		mVideoView.pause();
		setVideoStatus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the paused position only if playback already resumed; otherwise videoStart
		// applies it when play is pressed.
		if (mVideoView.isPlaying()) {
			if (seekbar_video != -1) {
				mVideoView.seekTo(seekbar_video);
				seekbar_video = -1;
			}
		}
		setVideoStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the one-second progress task each time the screen returns; onPause cancels it.
		updateProgress(mScorm);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing records the position in seekbar_video for the next start.
		videoPause();
		if(videoProgressTask != null){
			videoProgressTask.cancel();
			videoProgressTask = null;
		}
	}

	public void videoStart() {
		// Equal ids mean navigation is still on the loaded item, so it simply resumes. Otherwise
		// offline skipping moved indexScoID ahead; it is reset to the loaded item and nextSpeech
		// advances from there.
		if (scoID.equals(indexScoID)) {
			// A downloaded item plays regardless of the network; a remote one needs network code 1
			// or 2.
			if (dbHelper.isDownloadHave(indexScoID) || netWorkUtil.isMPNetwork() == 1 
					|| netWorkUtil.isMPNetwork() == 2) {
				mVideoView.start();
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video);
					seekbar_video = -1;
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

	/**
	 * Switches playback to the given item: saves the record of the previous item, sets up the
	 * resolution chooser, loads the saved position, builds the path, prefers a downloaded file,
	 * then starts and seeks.
	 */
	public void PlayVideo(Scorm mScorm) {
		this.mScorm = mScorm; // the resolution listener builds its path from the item playing
		ll_video_cache.setVisibility(View.VISIBLE);
		// On the first call indexScoID is still null, so there is no previous item to save;
		// replaying the same item also skips the save.
		if (!TextUtils.isEmpty(indexScoID)) {
			if (!mScorm.getCourse_sco_id().equals(indexScoID)) {
				dbHelper.updateScormJL(scromcurrent_time,DateUtil.getCurrentTime(), indexScoID, user_course_id);
				dbHelper.updateSingleLearnTimes(indexScoID, user_course_id);
			}
		}
		if (!dbHelper.isDownloadHave(mScorm.getCourse_sco_id()) && mCourse.getDefinition() != 0) {
			tv_resolution.setVisibility(View.VISIBLE);
			// Checking a different button fires the resolution listener, which loads its own path;
			// the path set further down then replaces it.
			if (mCourse.getDefinition() == 1) {
				// With no stored choice the default 2 selects the middle resolution and plain
				// 1.mp4.
				int key = sp.getInt("key", 2);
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
		} else {
			tv_resolution.setVisibility(View.GONE);
		}
		indexScoID = mScorm.getCourse_sco_id();
		scoID = indexScoID;
		// Stored in seconds; the seek below multiplies by 1000, so 90 becomes 90000 ms.
		ScoCurrentTime = dbHelper.getScormTime(indexScoID, user_course_id);
		dbHelper.updateLearnTimes(mScorm, user_course_id);
		session_time = dbHelper.getSession_time(user_course_id,mScorm.getCourse_sco_id());
		// Only the first segment of the item URL is kept: s1/index.html yields s1, and a URL with
		// no slash is used whole.
		String path = mCourse.getCourse_url() + "/" + mCourse.getCourse_no() + "/" + mScorm.getSco_url().split("/")[0];
		// Key 1 adds 1_L.mp4, 3 adds 1_H.mp4, anything else 1.mp4; courses whose definition is not
		// 1 get 1.mp4 here.
		int key = sp.getInt("key", 2);
		if (mCourse.getDefinition() == 1) {
			if (key == 1) {
				path += "/1_L.mp4";
			} else if (key == 3) {
				path += "/1_H.mp4";
			} else {
				path += "/1.mp4";
			}
		} else {
			path += "/1.mp4";
		}
		// A download record with a path overrides the remote URL; a missing record leaves the
		// remote path.
		boolean downloadHave = dbHelper.isDownloadHave(mScorm.getCourse_sco_id());
		if (downloadHave) {
			Download_Course downloadCourse = dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
			if (downloadCourse != null) {
				path = downloadCourse.getPath();
			}
		}
		// Kept so the pause logic can tell a remote stream from a downloaded file.
		videoURL = path;
		tv_title.setText(mScorm.getSco_name());
		mVideoView.setVideoURI(Uri.parse(path));	// 视频播放地址
		mVideoView.start();
		mVideoView.seekTo(ScoCurrentTime * 1000);
		if (downloadHave || mCourse.getDefinition() == 0) {
			tv_resolution.setVisibility(View.GONE);
		} else {
			tv_resolution.setVisibility(View.VISIBLE);
		}
		// Arms the five-second controller hide after the item starts.
		handler.sendEmptyMessage(500);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
	}

	/**
	 * 进度更新 
	 */
	private void updateProgress(final Scorm scorm) {
		// Cancels any earlier task so two tickers do not run at once; the daemon Timer is created
		// once and reused until onDestroy.
		if (videoProgressTask != null) {
			videoProgressTask.cancel();
		}
		if(timer == null) {
			timer = new Timer(true);
		}
		videoProgressTask = new TimerTask() {
			public void run() {
				// Runs on the timer thread; when nothing plays, the hook timer count is reset to
				// 0, so it counts only unbroken seconds of playback.
				if (mVideoView == null || !mVideoView.isPlaying()) {
					mCourseHookTimer.setCurrentHookTimer(0);
					return;
				}
				// UI updates go through the handler; the database write below stays on the timer
				// thread.
				handler.sendEmptyMessage(987);

				// One tick per second of playback: a stored 120 becomes 121 and is written for the
				// current item.
				session_time++;
				dbHelper.updateScoSessionTime(session_time, indexScoID,user_course_id);
				mCourseHookTimer.setCurrentHookTimer(mCourseHookTimer.getCurrentHookTimer()+1);
			}
		};
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The bar's max is the duration in seconds, so a dragged progress of 30 seeks to 30000 ms;
		// ticks set progress without fromUser and do not seek.
		if (fromUser) {
			mVideoView.seekTo(progress * 1000);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	private void initVideoView() {
		sbar.setOnSeekBarChangeListener(this);
		// Returning false leaves the touch to the VideoView after showing the controller.
		mVideoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMediaControler();
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The loading indicator shown while a new path loads is hidden once the player is
				// prepared.
				ll_video_cache.setVisibility(View.GONE);
				setVideoStatus();
			}
		});

		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Zeroing the position first means the finished item's record is saved with 0 when
				// nextSpeech switches away, so it restarts from the beginning.
				scromcurrent_time = 0;
				nextSpeech();
			}
		});
	}

	/**
	 * Finds indexScoID in the group tree and hands the following item to setPlayVideo; if the id
	 * is not found, nothing is played.
	 */
	public void nextSpeech() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		ArrayList<Directory> dirs = new ArrayList<Directory>();
		List<Scorm> scorms = dbHelper.getScrom(mCourse.getId(), -1);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm sco = scorms.get(i);
			Directory dir = new Directory();
			if (sco.getType() == 1) {
				dir.setmScorm(sco);
				dir.setmScorms(dbHelper.getChildScrom(sco.getCourse_sco_id(),user_course_id));
				dirs.add(dir);
			}
		}
		// An empty course has nothing to advance to.
		if (dirs.size() <= 0)
			return;
		// Order of advance: after a group header comes the next header. After a child comes the
		// next sibling, or else the first child of the next group (the group itself when it has no
		// children). At the very end, only the play icon is reset.
		for (int i = 0; i < dirs.size(); i++) {
			if (indexScoID.equals(dirs.get(i).getmScorm().getCourse_sco_id())) {
				if (i == dirs.size() - 1) {
					iv_play.setImageResource(R.drawable.btn_play_blue);
				} else {

					setPlayVideo(dirs.get(i + 1).getmScorm());
				}
				return;
			}

			List<Scorm> scos = dirs.get(i).getmScorms();
			for (int j = 0; j < scos.size(); j++) {
				if (indexScoID.equals(scos.get(j).getCourse_sco_id())) {
					if (j != scos.size() - 1) {
						setPlayVideo(scos.get(j + 1));
					} else if (j == scos.size() - 1 && i == dirs.size() - 1) {
						iv_play.setImageResource(R.drawable.btn_play_blue);
					} else if (j == scos.size() - 1 && dirs.get(i + 1).getmScorms().isEmpty()) {
						setPlayVideo(dirs.get(i + 1).getmScorm());
					} else if (j == scos.size() - 1 && i != dirs.size() - 1) {
						setPlayVideo(dirs.get(i + 1).getmScorms().get(0));
					}
					return;
				}
			}
		}
	}

	/**
	 * Network code 1 plays at once, code 2 asks first, and any other code plays only downloaded
	 * items.
	 */
	private void setPlayVideo(final Scorm scorm) {
		if (netWorkUtil.isMPNetwork() == 1) {
			PlayVideo(scorm);
			indexScoID = scorm.getCourse_sco_id();
		} else if (netWorkUtil.isMPNetwork() == 2) {
			Builder builder = new Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PlayVideo(scorm);
							indexScoID = scorm.getCourse_sco_id();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							iv_play.setImageResource(R.drawable.btn_play_blue);
						}
					});
			builder.create().show();
		} else {
			if (dbHelper.isDownloadHave(scorm.getCourse_sco_id())) {
				// Back to the item last loaded, so PlayVideo saves its record, not a skipped one's.
				indexScoID = scoID;
				PlayVideo(scorm);
				indexScoID = scorm.getCourse_sco_id();
			} else {
				// Moves past an item that cannot be played offline and recurses; the walk ends at
				// a playable download or at the end of the list, where the icon is reset.
				indexScoID = scorm.getCourse_sco_id();
				nextSpeech();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only single-video courses save here, and only after a progress tick has set a non-zero
		// duration.
		if(mCourse != null && mCourse.getCourseware_type() == CourseType.SINGLEVIDEO){
			if(duration != 0){
				// scoID: the item last loaded; indexScoID may rest on an item skipped offline.
				dbHelper.updateScormJL(scromcurrent_time,DateUtil.getCurrentTime(), scoID, user_course_id);
				dbHelper.updateSingleLearnTimes(scoID, user_course_id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared progress timer so no tick reaches a destroyed activity.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	class poponDismissListener implements OnDismissListener {
		/**
		 * Clearing flag lets the controller auto-hide again; 789 hides it immediately.
		 */
		public void onDismiss() {
			flag = false;
			handler.sendEmptyMessage(789);
		}
	}


	/**
	 * The hook timer's callback acts as a press of the play button, so ongoing playback is paused;
	 * when stopped, it starts playback with the usual network checks.
	 */
	public void onTimerChange(HookType hookType) {
		onClick(iv_play);
	}
}
