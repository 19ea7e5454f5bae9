/*
 * Lets the user submit a typed consultation question: xUtils binds the views and the click method,
 * back closes the screen, and submit posts the trimmed text with the user id and toasts the
 * result.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_hbwy.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 在线咨询
 */
public class ConsultingOLActivity extends BaseActivity  {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_comment)
	private EditText et_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulting);
		// Must run after setContentView so the annotated fields and @OnClick method bind; tv_title
		// is used right after.
		ViewUtils.inject(this);
		tv_title.setText(R.string.tv_zaixianzixun);
	}

	@OnClick({R.id.iv_back,R.id.iv_sub})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_sub:
			// Trimming means input of only spaces counts as empty and sends no request.
			String string = et_comment.getText().toString().trim();
			if(!TextUtils.isEmpty(string))
				submitConsulting(string);
			else{
				ToastUtils.show(context, "咨询内容不能为空！");
			}
			break;

		default:
			break;
		}
	}

	private void submitConsulting(String string) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",user_id);
		params.addBodyParameter("question",string);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"http://www.training-portal.example/tm/device/refer.do", params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.show(context, "提交失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The server replies in plain text; only exactly "1" is success, which
						// clears the box; any other reply is shown as failure.
						if(arg0.result.equals("1")){
							et_comment.setText("");
							ToastUtils.show(context, "提交成功！");
						}else{
							ToastUtils.show(context, "提交失败！");
						}
					}
				});
	}

}
