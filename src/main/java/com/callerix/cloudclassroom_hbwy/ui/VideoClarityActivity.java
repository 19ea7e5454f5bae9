/*
 * Lets the user choose a video clarity with radio buttons and stores the choice as the int "key"
 * in sp, which is read back to preselect a button on the next visit.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 视频清晰度: 1 流畅(1_L.mp4), 2 标清(1.mp4), 3 高清(1_H.mp4), 存入config的key,播放器按它选择视频
 */
public class VideoClarityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_clarity);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ui_video_clarity);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup rg_clarity = (RadioGroup) findViewById(R.id.rg_clarity);
		// A missing value defaults to 2, and any stored value other than 1 or 3 also selects rb02.
		int key = sp.getInt("key", 2);
		rg_clarity.check(key == 1 ? R.id.rb01 : key == 3 ? R.id.rb03 : R.id.rb02);
		rg_clarity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int key = checkedId == R.id.rb01 ? 1 : checkedId == R.id.rb03 ? 3 : 2;
				// commit writes the value synchronously; RESULT_OK is set on each change, even if
				// the user later returns to the original option.
				sp.edit().putInt("key", key).commit();
				setResult(RESULT_OK);
			}
		});
	}
}
