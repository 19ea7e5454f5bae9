/*
 * Shows a course's comments from the server and lets the user post a new comment with a star
 * score. getComments fetches the list and showComments fills ll_comment and toggles the empty
 * text. A successful sendComment clears the input and fetches the list again. Both onCreateView
 * and showComments report the content height to the parent through postHeight, because the list
 * length changes the height. The parent's loading dialog is shown in onClick and dismissed in both
 * sendComment callbacks.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评价界面: 评价列表,打星并发表评价
 */
public class EvaluateFragment extends BaseFragment implements View.OnClickListener {
	// --父界面
	private CourseDetailOneActivity parentActivity;
	private RatingBar rb_score;
	private EditText et_comment;
	private LinearLayout ll_comment, ll_scroll;
	private TextView tv_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = (CourseDetailOneActivity) getActivity();
		View view = mInflater.inflate(R.layout.fragment_evaluate, null);
		rb_score = (RatingBar) view.findViewById(R.id.rb_score);
		et_comment = (EditText) view.findViewById(R.id.et_comment);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		ll_scroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		view.findViewById(R.id.tv_send).setOnClickListener(this);
		// 输入框自行处理滑动，父布局不拦截触摸事件
		et_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so it can scroll its
				// own text while the parent is kept from intercepting.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Without a network the request is skipped, and the list stays as inflated from the
		// layout.
		if (netWorkUtil.isNetworkAvailable()) {
			getComments();
		} else {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		postHeight();
		return view;
	}

	// --获取评价列表
	private void getComments() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("course_id", parentActivity.course_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.courseportal.example/tm/device/comment!list.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				showComments(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
		});
	}

	private void showComments(String result) {
		// A callback can arrive after the view is destroyed, and then getView is null and the
		// result is dropped. A non-JSON response leaves the current list untouched.
		if (getView() == null || !FileUtil.isJson(result)) {
			return;
		}
		ll_comment.removeAllViews();
		try {
			JSONArray comments = new JSONObject(result).optJSONArray("comment");
			// If the "comment" array is missing, the loop body never runs and the empty text is
			// shown.
			for (int i = 0; comments != null && i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				View item = mInflater.inflate(R.layout.item_comment, ll_comment, false);
				((TextView) item.findViewById(R.id.tv_name)).setText(c.optString("realname"));
				((TextView) item.findViewById(R.id.tv_time)).setText(c.optString("create_time"));
				((TextView) item.findViewById(R.id.tv_content)).setText(c.optString("content"));
				((RatingBar) item.findViewById(R.id.rb_item_score)).setRating(c.optInt("score"));
				ll_comment.addView(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a JSONException stops the loop part-way, the items already added stay, and the empty
		// text follows the child count.
		tv_empty.setVisibility(ll_comment.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		postHeight();
	}

	// 延迟把内容高度告知父界面
	private void postHeight() {
		// The first argument 3 identifies this tab to the parent. This runs again after comments
		// load, because the height changes.
		ll_scroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentActivity.setHeight(3, ll_scroll.getHeight());
			}
		}, 300);
	}

	// --发表评价
	private void sendComment(String content, int score) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", parentActivity.course_id);
		params.addBodyParameter("content", content);
		params.addBodyParameter("score", score + "");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.courseportal.example/tm/device/comment!send.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parentActivity.dialog_loading.dismiss();
				String message = null;
				// status stays 0 unless a JSON response carries one, so a non-JSON response is
				// treated as a failure.
				int status = 0;
				if (FileUtil.isJson(responseInfo.result)) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						status = jo.optInt("status");
						message = jo.optString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// optString returns an empty string for a missing key, so the fallback text is
				// then chosen from status.
				if (TextUtils.isEmpty(message)) {
					message = getString(status == 1 ? R.string.ui_comment_ok : R.string.ui_comment_err);
				}
				UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
				// Only status 1 clears the input and reloads the list, so the new comment appears.
				if (status == 1) {
					et_comment.setText("");
					getComments();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				parentActivity.dialog_loading.dismiss();
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_send) {
			String content = et_comment.getText().toString().trim();
			// The checks run in order: empty text, then a score below one star, then the network.
			// Each failed check only shows a toast, without the dialog.
			if (TextUtils.isEmpty(content)) {
				UIs.showToast(ctx, R.string.ui_comment_empty, Toast.LENGTH_SHORT);
			} else if (rb_score.getRating() < 1) {
				UIs.showToast(ctx, R.string.ui_comment_no_score, Toast.LENGTH_SHORT);
			} else if (!netWorkUtil.isNetworkAvailable()) {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			} else {
				parentActivity.dialog_loading.show();
				// The cast truncates, so 3.5 stars is sent as 3. Ratings below 1 were rejected
				// above, so the score is at least 1.
				sendComment(content, (int) rb_score.getRating());
			}
		}
	}
}
