/*
 * Counts continuous playback seconds and, once they reach a server-set limit in minutes, pauses
 * playback through the listener and asks whether to continue. The constructor starts an
 * asynchronous download of the limit. Callers then report a running seconds count through
 * setCurrentHookTimer, and each one-second step schedules a check on the UI thread. When the limit
 * is reached the counter is zeroed, the listener gets TYPE_PAUSE, and a non-cancelable dialog
 * offers to resume with TYPE_PLYAR.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONObject;

public class CourseHookTimer {
    private Activity activity;
    /**
     * Limit in minutes from the server. It stays 0 until a response is parsed, and 0 disables the
     * check.
     */
    private int hookTimer;
    private NetWorkUtil netWorkUtil;
    /**
     * Playback seconds counted since the last reset.
     */
    private int currentHookTimer;
    /**
     * True after a -1 report, until the next one-second step.
     */
    private boolean isCompleate;

    public CourseHookTimer(Activity activity, NetWorkUtil netWorkUtil, OnHookCall onHookCall) {
        this.activity = activity;
        this.netWorkUtil = netWorkUtil;
        this.onHookCall = onHookCall;
        getHookTime();
    }

    void getHookTime() {
        final String hookDir = MyApplication.getUserJsonDir() + "/hookTime.json";
        // Asynchronous, so until it finishes hookTimer stays 0 and no pause can fire.
        netWorkUtil.getHttp().download("http://www.training.example/tm/device/stat!getOnhook.do", hookDir, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                parseHookTime(hookDir);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed download still parses hookDir, so a file left by an earlier download
                // can still supply the limit.
                parseHookTime(hookDir);
            }
        });
    }

    void parseHookTime(String path) {
        try {
            String content = FileUtil.ReadTxtFile(path);
            if (FileUtil.isJson(content)) {
                JSONObject jsonObject = new JSONObject(content);
                // Only status 1 replaces the limit; other statuses leave it unchanged.
                if (jsonObject.getInt("status") == 1) {
                    hookTimer = jsonObject.getInt("Hang");
                }
            }
        } catch (Exception e) {
            // unreadable or malformed file: keep the previous hook time
        }
    }

    private synchronized void refreshHookTimer() {
        // Example: with hookTimer 30, the check passes once the counter reaches 1800 seconds
        // (1800/60 = 30). Integer division makes 1799 give 29, so it keeps waiting.
        if (hookTimer > 0 && (currentHookTimer / 60) >= hookTimer) {
            // After this reset, setCurrentHookTimer only accepts a report of 1 (or 0), so callers
            // must restart their count for timing to resume.
            currentHookTimer = 0;
            callHookM(HookType.TYPE_PAUSE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.message_hook_content)).setCancelable(false);
            // Declining only closes the dialog. No callback follows the earlier TYPE_PAUSE.
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callHookM(HookType.TYPE_PLYAR);
                }
            });
            builder.show();
        }
    }

    public int getCurrentHookTimer() {
        return currentHookTimer;
    }

    public synchronized void setCurrentHookTimer(int currentHookTimer) {
        // -1 is a sentinel that marks completion and leaves the counter unchanged.
        if (currentHookTimer == -1) {
            isCompleate = true;
        } else {
            // Only a step of exactly one second advances the counter; 0 resets it while nothing
            // plays. Other jumps and repeats leave it unchanged.
            if (currentHookTimer == 0) {
                this.currentHookTimer = 0;
            } else if (currentHookTimer - this.currentHookTimer == 1) {
                isCompleate = false;
                // If the caller is already on the UI thread, the check runs at once and sees the
                // count before the assignment below. From another thread it is posted and runs
                // later. Example: stored 41 and report 42 schedule a check and store 42; report 45
                // is ignored.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshHookTimer();
                    }
                });
                this.currentHookTimer = currentHookTimer;
            } else if (isCompleate) {
            }
        }
    }

    /**
     * TYPE_PAUSE is sent when the limit is reached, and TYPE_PLYAR when the user chooses to
     * continue.
     */
    public enum HookType {
        TYPE_PLYAR, TYPE_PAUSE;
    }

    public interface OnHookCall {
        void onTimerChange(HookType hookType);
    }

    public void setOnHookCall(OnHookCall onHookCall) {
        this.onHookCall = onHookCall;
    }

    /**
     * With no listener set, hook events are dropped.
     */
    void callHookM(HookType type) {
        if (onHookCall != null) {
            onHookCall.onTimerChange(type);
        }
    }

    private OnHookCall onHookCall;
}
