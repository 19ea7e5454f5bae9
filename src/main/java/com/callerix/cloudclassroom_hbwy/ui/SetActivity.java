/*
 * Lets the user log out, open the about, change-password and video-clarity screens, clear cached
 * data, and replace their avatar. The avatar flow runs through activity results. Tapping the round
 * image opens a popup. The camera choice writes to a timestamped file and sends it to the system
 * crop screen, whose result is decoded, rotated, re-saved into the clip file and uploaded. The
 * gallery choice asks the picker to crop into the clip file and uploads that file directly.
 * setPopUpload must run in onCreate, because it creates the popup and the two file paths that both
 * flows share.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.tools.BitmapCompress;
import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.set_tcdl)
	ImageView iv_exit;
	@ViewInject(R.id.set_xgmm)
	ImageView btn_change_password;
	@ViewInject(R.id.set_spxzqxd)
	ImageView btn_video_clarity;
	@ViewInject(R.id.set_qlhc)
	ImageView btn_cache;
	@ViewInject(R.id.set_gybrj)
	ImageView btn_about;
	@ViewInject(R.id.roundImage_two_border)
	CircularImage iv_head_portrait;
	@ViewInject(R.id.top_view)
	View top_view;
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	/**
	 * Camera output target, set once in setPopUpload from a timestamp, so every capture in one
	 * activity instance overwrites the same file.
	 */
	private File sdcardTempFile; // 图片
	/**
	 * Fixed-name crop output shared by both avatar flows; saveimage overwrites it and uploadImage
	 * sends it.
	 */
	private File sdcardCLIPFile; // 图片
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1; // 拍照图片
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2; // 本地图片
	public static final int SELECT_PIC_BY_CLIP_PHOTO = 3; // 剪辑结束后的图片
	private String picPath, fileName;
	/**
	 * Square crop edge in pixels, used as both outputX and outputY with a 1:1 aspect, giving a
	 * 300x300 avatar.
	 */
	private int crop = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ViewUtils.inject(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		bitmapUtils.display(iv_head_portrait, ImageScal.getImageUrl(avatar));
		// Must come before any popup click or activity result, since menuWindow, sdcardTempFile
		// and sdcardCLIPFile are only assigned here.
		setPopUpload();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so an abandoned capture or crop leaves the
		// avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// The camera wrote to sdcardTempFile through EXTRA_OUTPUT, so cropping starts from
				// that file instead of from the returned intent.
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
				break;
			case SELECT_PIC_BY_CLIP_PHOTO:
				// startPhotoZoom sets return-data, so the crop screen puts a bitmap under "data";
				// a null bitmap discards the clip file and warns the user. The bitmap itself is
				// not used, because saveimage re-reads the file.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						sdcardCLIPFile.delete();
						Toast.makeText(SetActivity.this, "选择文件不正确!", Toast.LENGTH_LONG).show();
					} else {
						saveimage();
					}
				}
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				// The picker was told to write its 1:1 crop to fileName, so that file is uploaded
				// without the rotate and recompress step.
				uploadImage(fileName);
				break;
			}
		}
	}

	@OnClick( { R.id.set_tcdl, R.id.set_gybrj, R.id.set_xgmm, R.id.set_spxzqxd, R.id.set_qlhc, R.id.iv_back, R.id.roundImage_two_border })
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.set_tcdl:
			loginout();
			break;
		case R.id.set_gybrj:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.set_xgmm:
			intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.set_spxzqxd:
			intent = new Intent(ctx, VideoClarityActivity.class);
			// Request code 0 has no case in onActivityResult, so whatever that screen returns is
			// ignored here.
			startActivityForResult(intent, 0);
			break;
		case R.id.set_qlhc:
			bitmapUtils.clearMemoryCache();
			bitmapUtils.clearCache();
			bitmapUtils.clearDiskCache();
			// Deletes every database file whose name contains "CloudClassRoom" except the current
			// user's. For user_id 42, "42_CloudClassRoom.db" and its "-journal" file are kept, and
			// "7_CloudClassRoom.db" is removed.
			File dir = new File(getApplicationInfo().dataDir + "/databases");
			File[] fes = dir.listFiles();
			for (int i = 0; i < fes.length; i++) {
				// The name is the last path segment, e.g. ".../databases/7_CloudClassRoom.db"
				// gives "7_CloudClassRoom.db".
				String[] pathParts = fes[i].getAbsolutePath().split("/");
				String fileName = pathParts[pathParts.length - 1];

				if (fileName.indexOf("CloudClassRoom") != -1
						&& !fileName.equals(user_id + "_CloudClassRoom.db")
						&& !fileName.equals(user_id + "_CloudClassRoom.db-journal")) {
					fes[i].delete();
				}
			}

			// Course JSON directories are named by course number; a directory survives only if its
			// name matches a course_no returned by getCourseList(4, 0, null).
			File[] jsonFiles = new File(MyApplication.getUserJsonDir()).listFiles();
			List<DownCourse> dClist = dbHelper.getCourseList(4, 0, null);
			List<String> dClistString = new ArrayList<String>();
			for (int i = 0; i < dClist.size(); i++) {
				dClistString.add(dClist.get(i).getCourse_no());
			}
			for (int i = 0; i < jsonFiles.length; i++) {
				if (jsonFiles[i].isDirectory()) {
					String[] pathParts = jsonFiles[i].getAbsolutePath().split("/");
					String fileName = pathParts[pathParts.length - 1];
					if (!dClistString.contains(fileName)) {
						FileUtil.delete(jsonFiles[i]);
					}
				}
			}

			// In the root folder, only subdirectories named exactly user_id are kept; plain files
			// at that level are left alone.
			File[] fs = MyApplication.rootFile.listFiles();
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].isDirectory()) {
					String[] pathParts = fs[i].getAbsolutePath().split("/");
					String fileName = pathParts[pathParts.length - 1];
					if (!fileName.equals(user_id)) {
						FileUtil.delete(fs[i]);
					}
				}
			}
			UIs.showToast(this, "缓存清除完毕!", Toast.LENGTH_SHORT);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.roundImage_two_border:
			// top_view is shown while the popup is open and hidden again by poponDismissListener.
			top_view.setVisibility(View.VISIBLE);
			menuWindow.showAtLocation(top_view, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	// 删除文件
	public static void deleteFilesByDirectory(File directory) {
		// Only direct children are deleted; File.delete fails on a non-empty subdirectory, so
		// nested content stays.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	private void setPopUpload() {
		menuWindow = new SelectPicPopupWindow(SetActivity.this, itemsOnClick);// 实例化上传框
		menuWindow.setOnDismissListener(new poponDismissListener());// poponwindow销毁监听
		// The timestamp is taken once per onCreate, which gives each activity instance its own
		// camera file name.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		String filename = timeStampFormat.format(new Date());
		picPath = MyApplication.getImgDir() + "/pic_" + filename + ".jpg";
		fileName = MyApplication.getImgDir() + "/tmp_pic_icon.jpg";
		sdcardTempFile = new File(picPath);
		// Parent folders are created here because the camera and the crop screen write to these
		// paths and do not create missing directories.
		if (!sdcardTempFile.getParentFile().exists()) {
			sdcardTempFile.getParentFile().mkdirs();
		}
		sdcardCLIPFile = new File(fileName);
		if (!sdcardCLIPFile.getParentFile().exists()) {
			sdcardCLIPFile.getParentFile().mkdirs();
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissing first fires onDismiss, which hides top_view for every button, including
			// cancel.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				startActivityForResult(intentCame, SELECT_PIC_BY_TACK_PHOTO);
				break;
			case R.id.btn_pick_photo:
				// 相册获取
				Intent intetPic = new Intent(Intent.ACTION_PICK);
				intetPic.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
				// Together with the crop extras, this asks the picker to save a 300x300 square
				// crop into sdcardCLIPFile, which SELECT_PIC_BY_PICK_PHOTO then uploads.
				intetPic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));// 指定输出图径
				intetPic.putExtra("crop", "true");
				intetPic.putExtra("aspectX", 1);
				intetPic.putExtra("aspectY", 1);
				intetPic.putExtra("outputX", crop);
				intetPic.putExtra("outputY", crop);
				startActivityForResult(intetPic, SELECT_PIC_BY_PICK_PHOTO);
				break;
			case R.id.btn_cancel:
				break;
			default:
				break;
			}
		}
	};

	// poponwindow销毁监听
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			top_view.setVisibility(View.GONE);
		}
	}

	private void saveimage() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 300x300 crop decodes to 150x150, a
			// quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(sdcardCLIPFile.getPath(), options);
			int degree = BitmapCompress.readPictureDegree(sdcardCLIPFile.getPath());
			// Rotates by the degree BitmapCompress reads from the file, so the re-saved JPEG is
			// upright before it overwrites the clip file.
			bitmap = BitmapCompress.rotaingImageView(degree, bitmap);
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(sdcardCLIPFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
				out.flush();
				out.close();
				uploadImage(sdcardCLIPFile.getAbsolutePath());
			} else {
				Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any decode, rotate or write exception ends the flow with the same toast, and nothing
			// is uploaded.
			Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
		}
	}

	private void uploadImage(String picPath) {
		// The dialog is cancelable, and both callbacks dismiss it before they handle the reply.
		final ProgressDialog m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true); // 旋转进度条
		m_Dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// Sent as a multipart body together with user_id; the server reply is handled as JSON in
		// onSuccess.
		params.addBodyParameter("image", new File(picPath), "image/pjpeg");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://training.example/tm/device/upload_avatar.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String upload = responseInfo.result;
				m_Dialog.dismiss();
				if (FileUtil.isJson(upload)) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(upload);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					disposeImage(jsonObject);
				} else {
					UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				m_Dialog.dismiss();
				UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
			}
		});
	}

	private void disposeImage(JSONObject jsonObject) {
		// Only status 1 counts as success; optString gives an empty string when "avatar" is
		// missing.
		int loginstatus = jsonObject.optInt("status");
		String imageUrl = jsonObject.optString("avatar");
		if (loginstatus == 1) {
			UIs.showToast(SetActivity.this, "上传成功", Toast.LENGTH_SHORT);
			// Updates the logged-in user held by MyApplication, then persists the whole login
			// object as Gson JSON through Encrypt.saveUserInfo. A save exception is swallowed, so
			// the new image is still displayed.
			MyApplication.MUserLogin.getUser().setAvatar(imageUrl);
			Gson gson = new Gson();
			String userinfo = gson.toJson(MyApplication.MUserLogin);
			try {
				Encrypt.saveUserInfo(context, userinfo);
			} catch (Exception e) {
			}
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
			bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
			bitmapUtils.display(iv_head_portrait, ImageScal.getImageUrl(imageUrl));
		} else {
			UIs.showToast(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
		}
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop); // 输出图片大小
		intent.putExtra("outputY", crop);
		// return-data puts the cropped bitmap in the result extras, which onActivityResult checks.
		// EXTRA_OUTPUT also writes it to sdcardCLIPFile, which saveimage reads.
		intent.putExtra("return-data", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
		intent.putExtra("outputFormat", "jpg");// 返回格式
		startActivityForResult(intent, SELECT_PIC_BY_CLIP_PHOTO);
	}
}
