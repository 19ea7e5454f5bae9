/*
 * Installs itself as the default uncaught-exception handler. It uploads a text report built from
 * the user id, app version, device and stack trace, then hands the crash to the handler it
 * replaced.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.os.Build;

import com.callerix.cloudclassroom_hbwy.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常信息提交到服务器，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    /**
     * The handler in place before init; each crash is passed on to it after reporting.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this when already installed keeps a second init from storing this handler as
        // its own predecessor, which would recurse forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            final String info = getCrashInfo(ex);
            // 网络请求不能在主线程进行，另起线程提交，最多等待3秒
            Thread upload = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetWorkUtil.getInstance(context).putCatchException(info);
                }
            });
            upload.start();
            // Waits at most 3 seconds; if the upload is still running, the crash proceeds without
            // it.
            upload.join(3000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    private String getCrashInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("user_id=" + MyApplication.user_id);
        printWriter.println("version=" + FileUtil.getVersion());
        printWriter.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }
}
