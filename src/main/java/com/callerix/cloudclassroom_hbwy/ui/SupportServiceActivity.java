/*
 * Support menu: three entries open LocalWebActivity with a page name taken from string resources,
 * and the fourth opens ConsultingOLActivity.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;

/**
 * 支持服务: 常见问题、操作指南、联系我们、在线咨询
 */
public class SupportServiceActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_service);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.home_item09);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// All four entries share this activity's onClick, which tells them apart by view id.
		findViewById(R.id.tv_changjianwenti).setOnClickListener(this);
		findViewById(R.id.tv_caozuozhinan).setOnClickListener(this);
		findViewById(R.id.tv_lianxiwomen).setOnClickListener(this);
		findViewById(R.id.tv_zaixianzixun).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_changjianwenti:
			openWeb(R.string.tv_changjianwenti);
			break;
		case R.id.tv_caozuozhinan:
			openWeb(R.string.tv_caozuozhinan);
			break;
		case R.id.tv_lianxiwomen:
			openWeb(R.string.tv_lianxiwomen);
			break;
		case R.id.tv_zaixianzixun:
			startActivity(new Intent(ctx, ConsultingOLActivity.class));
			break;
		}
	}

	// LocalWebActivity按name打开对应页面
	private void openWeb(int name) {
		Intent intent = new Intent(ctx, LocalWebActivity.class);
		// The resource id is resolved to its text here, so LocalWebActivity receives the string
		// itself in the "name" extra.
		intent.putExtra("name", getString(name));
		startActivity(intent);
	}
}
