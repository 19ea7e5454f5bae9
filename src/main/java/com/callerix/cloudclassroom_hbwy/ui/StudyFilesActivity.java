/*
 * Shows the user's learning record for a chosen year. getYWCdate builds a horizontal strip of year
 * tabs from DateUtil.Arr_YearsDate and loads the first one at once. Selecting a tab points the
 * shared field userRecodJson at "<year>_user_record.json" in the user JSON folder. The app then
 * downloads that file by POST with user_id and year when the network is up, and otherwise reads
 * the cached copy. getUserLRecordJson parses the file with Gson into UserRecord and fills seven
 * text views when status is 1. The field must be set before each download, since the download
 * target and its callbacks read it.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.UserRecord;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class StudyFilesActivity extends BaseActivity implements View.OnClickListener {

	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	private ArrayList<View> view_list;
	private ImageView iv_back;
	@ViewInject(R.id.tv_item01)
	private TextView tv_item01;
	@ViewInject(R.id.tv_item02)
	private TextView tv_item02;
	@ViewInject(R.id.tv_item03)
	private TextView tv_item03;
	@ViewInject(R.id.tv_item04)
	private TextView tv_item04;
	@ViewInject(R.id.tv_item05)
	private TextView tv_item05;
	@ViewInject(R.id.tv_item06)
	private TextView tv_item06;
	@ViewInject(R.id.tv_item07)
	private TextView tv_item07;

	// 下载json地址
	private String url = "http://training.example/tm/device/user_record.do";
	// 本地json
	private String userRecodJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_files);
		ViewUtils.inject(this);
		findView();
		getYWCdate();
	}

	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
	}

	// 获取学习档案数据
	private void getYWCdate() {
		view_list = new ArrayList<View>();
		String[] cours_date = DateUtil.Arr_YearsDate();
		// The first year is treated as the current one and loaded immediately, matching the tab
		// that starts highlighted.
		userRecodJson = MyApplication.getUserJsonDir() + "/" + cours_date[0] + "_user_record.json";
		if (netWorkUtil.isNetworkAvailable()) {
			DownloadUserLRecordJson(cours_date[0]);
		} else {
			getFileJson(userRecodJson);
		}
		for (int i = 0; i < cours_date.length; i++) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate, null);// item_ywcdate

			final TextView tv = (TextView) view.findViewById(R.id.tv);
			final View line = view.findViewById(R.id.line);
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(cours_date[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(view);
			// Each tab takes a quarter of the screen width, e.g. 1080 px gives 270 px tabs, so
			// four fit on screen.
			int width = MyApplication.getWidth() / 4;
			hsv_content.addView(view, width, LinearLayout.LayoutParams.MATCH_PARENT);
			// Every tab starts in the unselected style, and only index 0 is then switched to the
			// checked style with its underline.
			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);
			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
			}

			// Final copy of the loop index so the click listener can use it to pick the year and
			// scroll offset.
			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int wh = (int) (MyApplication.getWidth() / 4 + 0.5f);
					// Scrolls so the tab left of the tapped one sits at the left edge. With 270 px
					// tabs, tapping index 3 scrolls to 540; index 0 gives a negative target.
					hsv_view.smoothScrollTo(wh * (j - 1), 0);
					// Resets every tab to unselected before highlighting the tapped one, so
					// exactly one tab is marked.
					for (View v1 : view_list) {
						TextView tv1 = (TextView) v1.findViewById(R.id.tv);
						View line1 = v1.findViewById(R.id.line);
						tv1.setTextAppearance(ctx, R.style.Variable_date_black);
						line1.setVisibility(View.GONE);
					}
					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					// Set before DownloadUserLRecordJson, because that method and its callbacks
					// use this field as the file path.
					userRecodJson = MyApplication.getUserJsonDir() + "/" + cours_date[j] + "_user_record.json";
					if (netWorkUtil.isNetworkAvailable()) {
						DownloadUserLRecordJson(cours_date[j]);
					} else {
						getFileJson(userRecodJson);
					}

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	protected void getFileJson(final String url) {
		// Checks that the cached text is JSON before handing off to getUserLRecordJson, which
		// reads the file again. A missing or invalid file shows the update-error toast.
		String userlearningrecord = FileUtil.ReadTxtFile(url);
		boolean isJson = FileUtil.isJson(userlearningrecord);
		if (isJson) {
			getUserLRecordJson(url);
		} else {
			UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
		}
	}

	protected void getUserLRecordJson(final String url) {
		String userlearningrecord = FileUtil.ReadTxtFile(url);
		boolean isJson = FileUtil.isJson(userlearningrecord);
		if (isJson) {
			Gson gson = new Gson();
			UserRecord userRecord = gson.fromJson(userlearningrecord, UserRecord.class);
			// status 1成功
			if (userRecord.getStatus() == 1) {
				tv_item01.setText(userRecord.getYearPlan());
				tv_item02.setText(userRecord.getOnline());
				tv_item03.setText(userRecord.getSubjectClass());
				tv_item04.setText(userRecord.getTrainingProject());
				tv_item05.setText(userRecord.getTrainingEducation());
				tv_item06.setText(userRecord.getTrainingOther());
				tv_item07.setText(userRecord.getUnfinishTotalPeriod());
			} else {
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		} else {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}

	}

	// 学习档案
	public void DownloadUserLRecordJson(String date) {
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("year", date);
		// Downloads without resuming and overwrites the cache file for that year; on success the
		// freshly written file is parsed.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, userRecodJson, params, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialog_loading.dismiss();
				getUserLRecordJson(userRecodJson);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				// If the request fails, an existing cached file is shown instead, so offline years
				// still display their last downloaded record.
				if (FileUtil.isExists(userRecodJson)) {
					getFileJson(userRecodJson);
				} else {
					UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
				}

			}
		});
	}
}
