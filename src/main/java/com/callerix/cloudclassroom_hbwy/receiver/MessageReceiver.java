/*
 * Handles callbacks from the push SDK's base receiver. Most handlers only check their arguments
 * and build status text. The notification-shown callback does the real work. It POSTs the user id
 * as class_id to the notice endpoint and saves the response as notice.json in the user's JSON
 * directory. It then parses that file into the database through Parse and MyDbHelper, and
 * broadcasts the UPDATE_LISTVIEW intent so a listening screen can reload. A static helper reports
 * whether another package's activity is on top of the current task.
 */
package com.callerix.cloudclassroom_hbwy.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.Parse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * Broadcast sent after notices are parsed. Its action string must match the one a receiver
	 * registers for, or nothing refreshes.
	 */
	private Intent intent = new Intent("com.callerix.training.activity.UPDATE_LISTVIEW");

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		// A null context ends the callback before the error code is looked at.
		if (context == null) {
			return;
		}
		if (errorCode != 0) {
			String text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content is optional. Null or empty content skips parsing, and a malformed payload
        // is only logged.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "key" is missing and when it holds JSON null, so
                // getString only runs for a present value.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
            return;
        }
        String text = "";
        // Error code 0 means success, and only that branch reads the token.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
            return;
        }
	}
	
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        NetWorkUtil netWorkUtil = NetWorkUtil.getInstance(context);
        RequestParams params = new RequestParams();
        // class_id is taken from the static MyApplication.user_id, so it reflects whoever is
        // signed in when the notification appears.
        params.addBodyParameter("class_id", MyApplication.user_id);
        // The file name is fixed, and autoResume is false in the call below, so each download
        // replaces the previous notice.json before it is parsed.
        final String target = MyApplication.getUserJsonDir() + "/notice.json";
        // The download is asynchronous: this method returns at once and the callback runs later.
        // target is final so the callback can read it.
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,"http://www.training.example/tm/device/notice.do", target, params, false, new RequestCallBack<File>() {
            private MyDbHelper dbHelper;

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The shared database helper is fetched inside the callback, just before parsing
                // writes the notices into it.
                dbHelper = MyDbHelper.getInstance(context);
                Parse parse = new Parse(context);
                parse.parseNotice(target,dbHelper);
                // The broadcast is sent only after parsing returns, so listeners see the new rows.
                // On failure the file is not parsed and no broadcast is sent.
                context.sendBroadcast(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Checks only the top activity of the most recent task. Returns true when it belongs to
     * another package, and false when it is this app's or when no task is returned.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * 设置标签回调
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		String text = "";
        if (context == null) {
            return;
        }
        // Code 0 means the tag operation succeeded; any other code is included in the message.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
	}
	/**
	 * 删除标签回调
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
	}

}
