/*
 * Class photo album shown as a grid: photos are fetched as raw JSON objects into a list that the
 * inner adapter reads directly, and notifyDataSetChanged follows each reload. Likes, deletions and
 * uploads post to the server and, on success, call getPhotos again instead of editing the list
 * locally. Uploading picks an image with the system picker, copies it to a fixed file in the app
 * image folder and sends that file as multipart. The delete control appears only on photos whose
 * user_id matches the logged-in user.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册: 查看照片、点赞、删除自己的照片、上传照片
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult checks to recognise the picker's reply.
	 */
	private static final int PICK_PHOTO = 1;
	private String relation_id;// 班级编号
	/**
	 * Raw photo objects read by PhotoAdapter by position; the keys used are id, url, realname,
	 * zan_count, zan and user_id.
	 */
	private List<JSONObject> photos = new ArrayList<JSONObject>();
	private PhotoAdapter adapter;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		relation_id = getIntent().getStringExtra("uuid");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_upload).setOnClickListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		adapter = new PhotoAdapter();
		((GridView) findViewById(R.id.gv_photo)).setAdapter(adapter);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		getPhotos();
	}

	// --获取照片列表
	private void getPhotos() {
		// Without network the grid keeps what it already shows and only a toast appears.
		if (!netWorkUtil.isNetworkAvailable()) {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", relation_id);
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.portal.example/tm/device/photo.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list is cleared before parsing, so a non-JSON reply or a missing "photo"
				// array leaves an empty grid and shows the empty hint.
				photos.clear();
				if (FileUtil.isJson(responseInfo.result)) {
					try {
						JSONArray array = new JSONObject(responseInfo.result).optJSONArray("photo");
						// The null check in the loop condition covers replies without a "photo"
						// array; a bad element ends the loop through JSONException, and the photos
						// added before it are kept.
						for (int i = 0; array != null && i < array.length(); i++) {
							photos.add(array.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
				tv_empty.setVisibility(photos.size() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
		});
	}

	/**
	 * 点赞(delete=false, 返回status为1的JSON)或删除照片(返回"1")
	 */
	private void photoAction(final String photoId, final boolean delete) {
		// The dialog shown here is dismissed in onPostExecute, whether the action succeeded or
		// not.
		showDialog();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return delete ? netWorkUtil.deletePhoto(photoId, user_id, relation_id)
							: netWorkUtil.clickFavour(photoId, user_id, relation_id);
				} catch (Exception e) {
					// Any exception becomes "0", which fails both success checks in onPostExecute
					// and so leads to the error toast.
					return "0";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dismissDialog();
				if (delete ? "1".equals(result) : isOk(result)) {
					// On success the whole list is reloaded, so the like count and icon come back
					// from the server instead of being changed locally.
					getPhotos();
				} else {
					UIs.showToast(ctx, R.string.ui_operate_err, Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	// --上传照片
	private void upload(File file) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", relation_id);
		params.addBodyParameter("user_id", user_id);
		// The file is sent as the multipart part "image" with a JPEG content type, whatever format
		// the picked image had.
		params.addBodyParameter("image", file, "image/jpeg");
		showDialog();
		// Both callbacks dismiss the dialog shown just above.
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.portal.example/tm/device/photo!upload.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				if (isOk(responseInfo.result)) {
					UIs.showToast(ctx, R.string.ui_upload_ok, Toast.LENGTH_SHORT);
					getPhotos();
				} else {
					UIs.showToast(ctx, R.string.ui_upload_err, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				UIs.showToast(ctx, R.string.ui_upload_err, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * True only for a JSON reply whose status is 1; a missing status reads as 0 through optInt,
	 * and a reply that isJson rejects returns false before any parsing.
	 */
	private static boolean isOk(String result) {
		try {
			return FileUtil.isJson(result) && new JSONObject(result).optInt("status") == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a reply without a content URI, is ignored.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// 复制选中的图片再上传
			File file = new File(MyApplication.getImgDir(), "photo_upload.jpg");
			try {
				// Creates the image folder on first use; the result is not checked, so a failure
				// shows up as an exception when the output stream opens.
				file.getParentFile().mkdirs();
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				upload(file);
			} catch (Exception e) {
				UIs.showToast(ctx, R.string.ui_upload_err, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_upload:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		}
	}

	/**
	 * Adapter over the activity's photos list; the item id is just the position.
	 */
	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so each field, listener and the delete visibility below is
				// set again for every position.
				convertView = mInflater.inflate(R.layout.item_photo, parent, false);
			}
			final JSONObject photo = photos.get(position);
			// photoId is captured as final, so the listeners made for this row act on the photo
			// shown in it now.
			final String photoId = photo.optString("id");
			bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_photo), ImageScal.getImageUrl(photo.optString("url")));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(photo.optString("realname"));
			((TextView) convertView.findViewById(R.id.tv_zan)).setText(photo.optInt("zan_count") + "");
			((ImageView) convertView.findViewById(R.id.iv_zan)).setImageResource(
					photo.optInt("zan") == 1 ? R.drawable.ico_ding_down : R.drawable.ico_ding_up);
			// The like area calls photoAction without delete; the icon above shows the pressed
			// state when zan equals 1.
			convertView.findViewById(R.id.ll_zan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoAction(photoId, false);
				}
			});
			// 只能删除自己上传的照片
			View tv_delete = convertView.findViewById(R.id.tv_delete);
			// Compares the uploader id with the logged-in user id as strings, so both must have
			// the same text form to match.
			tv_delete.setVisibility(user_id.equals(photo.optString("user_id")) ? View.VISIBLE : View.GONE);
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only from the positive button of this confirmation dialog.
					UIs.callDialogMsgPosNeg(ctx, R.string.ui_photo_delete, R.string.ui_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									photoAction(photoId, true);
								}
							}, null);
				}
			});
			return convertView;
		}
	}
}
