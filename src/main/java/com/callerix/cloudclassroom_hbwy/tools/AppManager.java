/*
 * Keeps a static stack of the activities registered through addActivity so that AppExit can finish
 * all of them at once.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用中打开的Activity栈，用于统一关闭及退出应用
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Activity销毁时从栈中移除（在onDestroy中调用，此处不再finish，以免旋转屏幕重建时结束新界面）
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 退出应用：结束所有Activity
     */
    public void AppExit(Context context) {
        // Popping empties the stack as it goes, and activities already finishing are skipped
        // rather than finished twice.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The passed context is finished too, which covers a calling Activity that was never
        // registered.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
