/*
 * Shows the About screen: sets the title, closes on the back arrow and fills tv_version by
 * formatting R.string.ui_version with app.getVersion().
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 关于本软件: 应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ui_about);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_version)).setText(String.format(getString(R.string.ui_version), app.getVersion()));
	}
}
