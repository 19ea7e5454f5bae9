/*
 * Shared base for the app's screens. onCreate sets up per-screen helpers: app-wide singletons, the
 * "config" preferences, the user database, the download manager and the loading dialog. When
 * getLayoutId returns a nonzero layout, it also inflates that layout, binds views with ButterKnife
 * and calls initViewData. The stored login is decrypted into the user fields (user_id, uuid,
 * clientid and others) in onCreate and again in every onStart, and those fields feed the
 * online-status request, learning-record sync and logout. When a user database exists, onStart
 * resumes waiting downloads, runs a silent version check and record sync when the screen
 * conditions allow, then checks login status, which may log the user out. A version check can lead
 * to an update dialog, then an APK download whose signature is compared with the installed
 * package, then an install intent.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Login;
import com.callerix.cloudclassroom_hbwy.bean.UserStatus;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_hbwy.receiver.ConnectionChangeReceiver;
import com.callerix.cloudclassroom_hbwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hbwy.tools.AppManager;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.DesUtil;
import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.tools.Parse;
import com.callerix.cloudclassroom_hbwy.tools.SPUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetResultBean;
import com.callerix.cloudclassroom_hbwy.utils.XutilsUtil.NetXutils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class BaseActivity extends FragmentActivity implements NetXutils.NetCallBack {
    public AppManager appManager;
    public MyApplication app;
    public Dialog dialog_loading;
    public DesUtil des;
    public String user_id;
    public String system_uuid;
    public BitmapUtils bitmapUtils;
    public SPUtil spUtil;
    public NetWorkUtil netWorkUtil;
    public Context context;
    public Context appContext;
    public Activity ctx;
    public DownloadCourseManager downloadManager;
    public DbUtils dbUtil;
    public MyDbHelper dbHelper;
    public int mWidth;
    public int mHeight;
    public FragmentManager mFragmentManager;
    public LayoutInflater mInflater;
    public SharedPreferences sp;
    public Parse parse;// 解析
    public String uuid;// 用户编号
    public String status;// 用户状态

    public String realname;

    public String avatar;

    public String is_class_teacher;

    /**
     * Client id from the stored login; isLoginStatus compares it with the id the server returns to
     * detect the same account in use on another client.
     */
    public String clientid;

    private ConnectionChangeReceiver myReceiver;

    public TextView tvTitleBar;// 标题(由BaseActivity_ViewBinding绑定)
    public InterfacesBean interfacesBean = new InterfacesBean();// 注册、找回密码接口地址
    /**
     * Set only when getLayoutId() returned a layout and ButterKnife bound it; onDestroy unbinds
     * only when it is non-null.
     */
    private Unbinder unbinder;

    /**
     * 注册、短信验证码、找回密码的接口地址
     */
    public static class InterfacesBean {
        public String register = "http://www.classroom.example/tm/device/register.do";
        public String register_sms = "http://www.classroom.example/tm/device/register_sms.do";
        public String get_sms = "http://www.classroom.example/tm/device/get_sms.do";
        public String password_getback = "http://www.classroom.example/tm/device/password_getback.do";
    }

    /**
     * 页面布局; 返回0时由子类自己setContentView
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * 布局绑定后初始化页面
     */
    public void initViewData() {
    }

    /**
     * Both default NetXutils callbacks only close the loading dialog, so a subclass that overrides
     * them without calling super leaves the dialog showing.
     */
    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        dismissDialog();
    }

    @Override
    public void onNetError(NetResultBean.ResultError e) {
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ctx = this;
        appContext = getApplicationContext();
        if (context == null || ctx == null || appContext == null) {
            Intent intent = getBaseContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(
                            getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        appManager = AppManager.getAppManager();
        // Registers this screen with AppManager; onDestroy removes it again through
        // finishActivity.
        appManager.addActivity(this);
        app = (MyApplication) getApplication();
        mWidth = app.getWidth();
        mHeight = app.getHeight();
        mInflater = getLayoutInflater();
        mFragmentManager = getSupportFragmentManager();
        // All preferences read by this class come from the private "config" file; user_id starts
        // as "no" here and is replaced when isUserActivated finds a stored login.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        user_id = sp.getString("user_id", "no");
        netWorkUtil = NetWorkUtil.getInstance(context);
        parse = new Parse(ctx);
        // 获取数据库
        dbHelper = MyDbHelper.getInstance(context);
        // dbHelper may be null, and onStart treats that as "no user database", so dbUtil then
        // stays null as well.
        if (dbHelper != null) {
            dbUtil = dbHelper.getDbUtils();
        }
        // 初始化下载管理器
        downloadManager = DownloadCourseService.getDownloadManager(ctx);
        // 初始化BitmapUtils
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        //用户激活
        isUserActivated();

        spUtil = new SPUtil(ctx);
        // dialog
        dialog_loading = new Dialog(this, R.style.mydialog);
        dialog_loading.setContentView(R.layout.dialog_loading);
        dialog_loading.setCancelable(true);
        dialog_loading.setCanceledOnTouchOutside(false);

        dismissDialog();
        // 监听dialogloading的的消失
        dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Layout binding comes last so initViewData sees every field above set. A subclass
        // returning 0 calls setContentView itself and gets no ButterKnife binding, so unbinder
        // stays null.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            unbinder = ButterKnife.bind(this);
            initViewData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dbHelper == null) {
            // 未登录(如找回密码页面): 没有用户数据库,不做下载、同步和在线状态检查
            return;
        }
        // Reloads the user fields each time the screen becomes visible, so a login or logout saved
        // while this screen was hidden is picked up.
        isUserActivated();
        // Waiting downloads are restarted only when isMPNetwork returns 1; the download manager is
        // fetched again first so onNewDownLoad runs on the current instance.
        if (netWorkUtil.isMPNetwork() == 1) {
            // 初始化下载管理器
            downloadManager = DownloadCourseService.getDownloadManager(ctx);
            if (dbHelper.isWaitDownload()) {
                downloadManager.onNewDownLoad();
            }
        }
        // Each of these checks looks only at the top activity of the most recent task, by full
        // class name.
        boolean isCourseDetailOneActivity = isForeground(this, "com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity");
        boolean isStudyCourseActivity = isForeground(this, "com.callerix.cloudclassroom_hbwy.ui.StudyCourseActivity");
        boolean isWebVideoActivity = isForeground(this, "com.callerix.cloudclassroom_hbwy.ui.WebVideoActivity");
        boolean isDownloadManagerActivity = isForeground(this, "com.callerix.cloudclassroom_hbwy.ui.DownloadManagerActivity");
        // The silent version check and record sync are skipped while the app process is in the
        // background or one of the four course, study, video or download screens is on top.
        if (!(isBackground(this) || isCourseDetailOneActivity || isStudyCourseActivity || isWebVideoActivity||isDownloadManagerActivity)) {
            if (netWorkUtil.isNetworkAvailable()) {
                // Type 0 is the automatic check: no loading dialog, no "latest version" toast and
                // no error dialog, only the update dialog when one is needed.
                setVersion(0);
                // The sync task starts only when there are SCORM records waiting to be uploaded,
                // and only with the network available.
                if (dbHelper.getScormSync().size() > 0) {
                    new NetWorkUtil.SyncLearningRecordTask(dbHelper, uuid, user_id, null).execute();
                }
            }
        }
        // Runs on every onStart that has a user database, whatever the foreground checks decided,
        // and with no follow-up action.
        isLoginStatus(null);
    }

    /**
     * 查询在线状态
     * 1、判断与其他客户端登录是否同一个账号
     * 2、账号是否被禁
     */
    public void isLoginStatus(final Runnable runnable) {
        // Without a network nothing is sent and the runnable is never run, so callers cannot rely
        // on it being called.
        if (netWorkUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id);
            params.addBodyParameter("version", "1");
            netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/user_status.do", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    synchronized (SetActivity.class) {
                        String str = responseInfo.result;
                        // A body that is not JSON is treated like a failed request: the runnable
                        // runs and the session is kept.
                        if (FileUtil.isJson(str)) {
                            UserStatus status = new Gson().fromJson(str, UserStatus.class);
                            String status_1 = status.getStatus();
                            String clientid1 = status.getClientid();
                            String message = status.getMessage();
                            // A status other than "0" keeps the session unless both client ids are
                            // non-empty and differ. For example, local "A" and server "B" toasts,
                            // deletes the stored user info and logs out, while an empty server id
                            // runs the runnable. A null or "0" status shows the server's message
                            // and logs out.
                            if (status_1 != null && !status_1.equals("0")) {
                                if (!TextUtils.isEmpty(clientid) && !TextUtils.isEmpty(clientid1) && !clientid1.equals(clientid)) {
                                    UIs.showToast(ctx, ctx.getString(R.string.login_status), Toast.LENGTH_LONG);
                                    Encrypt.deleteUserInfo(ctx);
                                    loginout();
                                } else {
                                    if (runnable != null) runnable.run();
                                }
                            } else {
                                UIs.showToast(ctx, message, Toast.LENGTH_LONG);
                                Encrypt.deleteUserInfo(ctx);
                                loginout();
                            }
                        } else {
                            if (runnable != null) runnable.run();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request keeps the session and still runs the runnable, so the
                    // caller's next step is not blocked by a network error.
                    if (runnable != null) runnable.run();
                }
            });
        }
    }

    /**
     * Ends the session. It keeps only username and password in "config", pauses running downloads,
     * stops NetworkStateService, opens LoginActivity and finishes this screen.
     */
    protected void loginout() {
        dismissDialog();
        // Saved before the preference files are removed so they can be written back below; missing
        // values become "no".
        String username_sp = sp.getString("username", "no");
        String password_sp = sp.getString("password", "no");

        File sharedPre = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
        SetActivity.deleteFilesByDirectory(sharedPre);

        // 内存中的配置一并清空，只保留用户名和密码
        SharedPreferences.Editor sp_editor = sp.edit().clear();
        Encrypt.deleteUserInfo(ctx);
        sp_editor.putString("username", username_sp);
        sp_editor.putString("password", password_sp);
        sp_editor.commit();

        // 暂停下载中的课程,并保存下载进度
        if (dbHelper.isDownLoading()) {
            List<Download_Course> downloadList = dbHelper.getINTODownloadCourse();
            HttpHandler<File> handler;
            for (int i = 0; i < downloadList.size(); i++) {
                String course_sco_id = downloadList.get(i).getCourse_sco_id();
                // Only downloads with a live handler in DownloadCourseManager.downloadHandlers are
                // cancelled; PauseDownload then marks the rows in the database whether or not a
                // handler existed.
                if ((handler = DownloadCourseManager.downloadHandlers.get(course_sco_id)) != null) {
                    handler.cancel();
                }
            }
            //更改数据库中下载状态
            dbHelper.PauseDownload();
        }
        stopService(new Intent(ctx, NetworkStateService.class));
        Intent intent = new Intent(ctx, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task;
        // finish() closes this screen in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from AppManager, which onCreate added it to.
        appManager.finishActivity(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * 激活用户
     */
    private void isUserActivated() {
        // Empty stored info leaves every user field unchanged, so user_id keeps the value read
        // from the preferences.
        String str = Encrypt.getUserInfo(context);
        if (!TextUtils.isEmpty(str)) {
            // A decrypt or parse failure is only printed; fields assigned before the failing line
            // keep their new values.
            try {
                String data = Encrypt.decrypt("YOUR_USER_INFO_KEY", str);
                MyApplication.MUserLogin = new Gson().fromJson(data, Login.class);
                system_uuid = MyApplication.MUserLogin.getSystem_uuid();
                // Numeric id and status become strings by concatenation; MyApplication.user_id
                // mirrors the same value in a static field.
                user_id = MyApplication.MUserLogin.getUser().getId() + "";
                uuid = MyApplication.MUserLogin.getUser().getUuid();
                status = MyApplication.MUserLogin.getUser().getStatus() + "";
                realname = MyApplication.MUserLogin.getUser().getRealname();
                avatar = MyApplication.MUserLogin.getUser().getAvatar();
                is_class_teacher = MyApplication.MUserLogin.getIs_class_teacher();
                clientid= MyApplication.MUserLogin.getUser().getClientid();
                MyApplication.user_id = user_id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断app是否在后台运行
     */
    public static boolean isBackground(Context context) {
        // Finds this app's process by package name and returns true only when its importance
        // equals IMPORTANCE_BACKGROUND. Foreground, visible, service or any other importance, or
        // no matching process, returns false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    /*
                     BACKGROUND=400 EMPTY=500 FOREGROUND=100
					 GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
					 */
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        Log.i("后台", appProcess.processName);
                        return true;
                    } else {
                        Log.i("前台", appProcess.processName);
                        return false;
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
    }

    /**
     * Returns true when className equals the top activity of the first task from
     * getRunningTasks(1); a null context or empty name returns false without querying.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null
                || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * 版本检查
     */
    public void setVersion(final int type) {
        // Type 1 is a manual check. It shows the loading dialog with a "checking" text, and later
        // either a "latest version" toast or a connection error dialog. Type 0 stays silent unless
        // an update exists.
        if (type == 1) {
            ((TextView) dialog_loading.findViewById(R.id.tv_content))
                    .setText("检测中,请稍后....");
            showDialog();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("version", FileUtil.getVersion());
        params.addBodyParameter("device", "2");
        netWorkUtil.getHttp().send(
                HttpRequest.HttpMethod.POST,
                "http://www.classroom.example/tm/device/version_check.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (type == 1) {
                            dismissDialog();
                        }
                        // A reply of "1:text" shows the part between the first and second colon
                        // (for example "1:fixes" gives "fixes"). A plain "1" shows
                        // R.string.is_update. Any other reply means no update.
                        if (result.startsWith("1:")) {
                            showDialog(result.split(":")[1], type);
                        } else if (result.equals("1")) {
                            String msg = ctx.getResources().getString(
                                    R.string.is_update);
                            showDialog(msg, type);
                        } else {
                            if (type == 1) {
                                UIs.showToast(ctx,
                                        R.string.version_is_lastest,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are reported only for manual checks; an automatic check fails
                        // silently.
                        if (type == 1) {
                            dismissDialog();
                            UIs.callDialogMsgPositiveButton(
                                    BaseActivity.this,
                                    R.string.dialog_connect_server_err,
                                    null);
                        }
                    }
                });
    }

    /**
     * Posted to the UI thread and skipped when the activity is finishing, so a late reply does not
     * open a dialog on a closing screen. The dialog is not cancelable, so only its two buttons
     * close it.
     */
    void showDialog(final String msg, final int type) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BaseActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("更新");
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    // type,0表示自动检查,1表示手动检测
                    builder.setPositiveButton("立即升级",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    downFile(type);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        });
    }

    void downFile(final int type) {
        // Non-cancelable horizontal progress dialog; onLoading keeps its max and progress in step
        // with the download, and both callbacks close it.
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The APK is saved as new.apk in the external cache directory, the same path
        // isSignedLikeThisApp and update read afterwards.
        netWorkUtil
                .getHttp()
                .download(
                        HttpRequest.HttpMethod.GET,
                        "http://www.classroom.example/tm/app/CloudClassRoom.apk",
                        MyApplication.getContext().getExternalCacheDir()
                                + "/new.apk", null,
                        new RequestCallBack<File>() {

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                // The max is updated only when the reported total changes, then
                                // progress is set to the bytes received so far.
                                if (progressDialog.getMax() != total) {
                                    progressDialog.setMax((int) total);
                                }
                                progressDialog.setProgress((int) current);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                progressDialog.cancel();
                                File apk = new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk");
                                // The installer is started only for an archive that passes
                                // isSignedLikeThisApp; otherwise the file is deleted and the
                                // download error toast is shown.
                                if (isSignedLikeThisApp(apk)) {
                                    update();
                                } else {
                                    apk.delete();
                                    UIs.showToast(ctx, R.string.download_err,
                                            Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                progressDialog.cancel();
                                UIs.showToast(ctx, R.string.download_err,
                                        Toast.LENGTH_SHORT);
                            }
                        });
    }


    /**
     * Accepts the APK only when it exists as a file, parses, declares this app's package name and
     * carries at least one signature. Its signature array must also equal the installed package's
     * element by element, in the same order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Checking isShowing keeps repeated calls from showing the dialog twice; dismissDialog mirrors
     * this.
     */
    public void showDialog() {
        if (dialog_loading != null && !dialog_loading.isShowing()) {
            dialog_loading.show();
        }
    }

    public void dismissDialog() {
        if (dialog_loading != null && dialog_loading.isShowing()) {
            dialog_loading.dismiss();
        }
    }


    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
        } else {
            intent.setDataAndType(Uri.fromFile(new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk")),
                    "application/vnd.android.package-archive");
        }
        ctx.startActivity(intent);
        // The process ends right after the installer is started, so no code after an update() call
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    void fileUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(MyApplication.getContext().getExternalCacheDir()
                + "/new.apk");
        if (file != null) {
            intent.setDataAndType(
                    Uri.parse("file://" + file.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Opens the installer on new.apk through a file URI from this activity's context, without a
     * new task and without ending the process.
     */
    void uriUpdate() {
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        i.setDataAndType(
                Uri.fromFile(new File(
                        MyApplication.getContext().getExternalCacheDir()
                                + "/new.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * 隐藏输入法
     *
     * @param context
     * @param view
     * @return
     */
    public static Boolean hideInputMethod(Context context, View view) {
        // Returns what hideSoftInputFromWindow reports, or false when the input method service is
        // missing; view must not be null.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }


    /*
     * 比较点击位置与当前输入框的区域，点击在输入框以外时返回true，用于隐藏软键盘。
	 */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText counts; other views or null return false. The event point is compared
        // with the field's window bounds, and edge points count as outside: with left 100 and
        // width 200, x 150 returns false and x 100 returns true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 重写dispatchTouchEvent，按下时若点击在输入框以外则隐藏软键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Short-circuiting means hideInputMethod is called only with a non-null EditText. When
            // the keyboard was actually hidden, the down event is consumed and does not reach the
            // views.
            if (isShouldHideInput(v, ev) && hideInputMethod(this, v)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
