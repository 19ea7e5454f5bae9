/*
 * Displays one classmate's name and avatar, taken from the GroupUser passed as the "Serializable"
 * extra; the loading and the failed states of the avatar share one placeholder image.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.GroupUser;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;

/**
 * 同学详情
 */
public class PersonDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		GroupUser user = (GroupUser) getIntent().getExtras().getSerializable("Serializable");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.ui_person_detail);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_name)).setText(user.getRealname());
		// The placeholders are configured before display is called, so the avatar view shows them
		// while the image loads or when it cannot be fetched.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
		bitmapUtils.display((ImageView) findViewById(R.id.iv_avatar), ImageScal.getImageUrl(user.getAvatar()));
	}
}
