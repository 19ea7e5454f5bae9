/*
 * Android Application subclass that prepares process-wide state at startup: it installs MultiDex,
 * initializes the crash handler, picks a storage root and caches display metrics. The root is
 * external storage when it is mounted and present, and the app's private files directory
 * otherwise. Static fields hold state that screens read and write directly, such as the logged-in
 * user, the current course, handlers and String-keyed maps of progress bars, icons and download
 * handlers. The directory helpers build rootFile/<user>/COURSE/<courseId>/<courseType>, creating
 * each level on demand, and they depend on onCreate having already set rootFile and context.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Login;
import com.callerix.cloudclassroom_hbwy.bean.Title_Manifest;
import com.callerix.cloudclassroom_hbwy.receiver.ConnectionChangeReceiver;
import com.callerix.cloudclassroom_hbwy.tools.CrashHandler;
import com.callerix.cloudclassroom_hbwy.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {


	private List<Title_Manifest> group = new ArrayList<Title_Manifest>();
	private HashMap<String, List<Title_Manifest>> child = new HashMap<String, List<Title_Manifest>>();
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    /**
     * These maps are static, so an entry stays until it is removed, even after the screen that put
     * it there is gone; the "_r" maps are a separate set from the unsuffixed ones.
     */
    public static Map<String,RoundProgressBar> pbMaps_r = new HashMap<String,RoundProgressBar>();
    public static Map<String,ImageView> ivMaps_r = new HashMap<String,ImageView>();
    public static Map<String,HttpHandler<File>> downloadHandlers_r = new HashMap<String,HttpHandler<File>>();
    public static Map<String,RoundProgressBar> pbMaps = new HashMap<String,RoundProgressBar>();
    public static Map<String,ImageView> ivMaps = new HashMap<String,ImageView>();
    public static Map<String,HttpHandler<File>> downloadHandlers = new HashMap<String,HttpHandler<File>>();
    /**
     * Each call returns the same mutable LayoutParams instance, so a change made by one caller is
     * seen by all the others.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public static String Course_name;
    public static int userCourseID;
    public static Course mCourse;


	public static final String DIRNAME ="CloudClassRoom";
	public static Login MUserLogin;
	public static String user_id;
	public static File rootFile;
	public static MyApplication instance;
	public static boolean IsGPRS = false;
	public static int mark =0;
	private static Handler handler = null;
	private static Handler studyhandler = null;//我的课程
	public static TabHost onlyTabHost;//底部导航页没有进入  TabHost
	public static Context context;
	public static DisplayMetrics metrics;
	
	private ConnectionChangeReceiver myReceiver;
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded when onCreate runs.
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {

		super.onCreate();

		// These are set before anything else because the storage fallback below calls
		// getInstance(), and getContext() throws while context is still null.
		instance=this;
		context = getApplicationContext();
		
    CrashHandler.getInstance().init(getApplicationContext());

		// 获取APP根目录：SD卡可用时放在SD卡中，否则放在应用私有目录中
		
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		// Both conditions must hold, the storage state reporting MOUNTED and the directory
		// existing; if either fails, the code falls back to private storage.
		boolean flag = android.os.Environment.getExternalStorageDirectory()
				.exists();
		if (sdCardExist&&flag) {
			File path = Environment.getExternalStorageDirectory();
			rootFile = new File(path, DIRNAME);
			if (!rootFile.exists()) 
				rootFile.mkdirs();
		} else {
			// getInstance() returns this object here, because instance was assigned at the start
			// of onCreate.
			File filesDir = MyApplication.getInstance().getFilesDir();
			rootFile = new File(filesDir, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}
		// getWidth() and getHeight() read from these metrics and throw a NullPointerException if
		// called before onCreate has set them.
		metrics = getResources().getDisplayMetrics();
	}
	/**
	 * getContext() throws when context is null, whereas getAppContext() simply returns null.
	 */
	public static Context getContext() {
		if(context!=null){

		return context;
		}else{
			throw new RuntimeException("context is null");
		}
	}
	 
	 private void unregisterReceiver()
	  {
	    unregisterReceiver(this.myReceiver);
	  }
	 
	public static MyApplication getInstance() {
		if (instance==null) {
			instance = new MyApplication();
		}
		return instance;
	}
	
	/**
	 * json存储位置
	 */
	public static String getJsonDir(){
		// The Json folder here sits directly under rootFile and is shared by all users, unlike the
		// one from getUserJsonDir().
		File file = new File(rootFile, "Json");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

    public static String getUserDir(){
        // The user id is reread from the "config" preferences on each call and falls back to "no"
        // when none is saved, so files go to rootFile/no; the local user_id shadows the static
        // field, so that field is never consulted here.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id","no");
        File file = new File(rootFile, user_id);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUserJsonDir(){
        File file = new File(getUserDir(), "Json");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * 课程存储位置
     */
    public static String getUserCourseDir(){
		// For a stored user id of 7, this resolves to rootFile/7/COURSE.
		File file = new File(getUserDir(), "COURSE");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

    public static String getCourseDir(String courseId){
        File file = new File(getUserCourseDir(), courseId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

	public static String getCoursePathDir(String courseId,String courseType){
        File file = new File(getCourseDir(courseId), courseType);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
	
	/**
	 * Only the parent folders are created, not the file; for example courseId "12" with courseType
	 * "3" gives rootFile/<user>/COURSE/12/3/data.zip.
	 */
	public static String getDataSavePath(String courseId,String courseType){
		File file = new File(getCoursePathDir(courseId, courseType),"data.zip");
		return file.getAbsolutePath();
	}
	
	public static String getResourceDir(){
		File file = new File(getUserDir(), "resource");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public static String getImgDir(){
		File file = new File(getUserDir(), "img");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static Context getAppContext() {
		return context;
	}

    public static int getWidth(){
        return metrics.widthPixels;
    }
    public static int getHeight(){
        return  metrics.heightPixels;
    }
    
	public List<Title_Manifest> getGroup() {
		return group;
	}

	public void setGroup(List<Title_Manifest> group) {
		this.group = group;
	}

	public HashMap<String, List<Title_Manifest>> getChild() {
		return child;
	}

	public void setChild(HashMap<String, List<Title_Manifest>> child) {
		this.child = child;
	}


	public static Handler getHandler() {
		return handler;
	}

	/**
	 * setHandler() is an instance method but writes the static field, so the last handler set
	 * replaces the earlier one for every caller of getHandler().
	 */
	public void setHandler(Handler handler) {
		MyApplication.handler = handler;
	}
	/**
	 * Looks up this package's own info and returns its versionName; if the lookup throws, it
	 * returns a fixed text that says the version is unknown, rather than null.
	 */
	public String getVersion() {
		try {
			
			PackageManager manager = this.getPackageManager();  
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
		    String version = info.versionName;
		    return version;
		} catch (Exception e) {
			e.printStackTrace();
		    return "版本号未知";
		}
		
	}

	public static String getCourse_name() {
		return Course_name;
	}

	public static void setCourse_name(String course_name) {
		Course_name = course_name;
	}
	public static int getUserCourseID() {
		return userCourseID;
	}

	public static void setUserCourseID(int userCourseID) {
		MyApplication.userCourseID = userCourseID;
	}
	public static Course getmCourse() {
		return mCourse;
	}
	public static void setmCourse(Course mCourse) {
		MyApplication.mCourse = mCourse;
	}
	public static Handler getStudyhandler() {
		return studyhandler;
	}

	public static void setStudyhandler(Handler studyhandler) {
		MyApplication.studyhandler = studyhandler;
	}

	public static int getMark() {
		return mark;
	}

	public static void setMark(int mark) {
		MyApplication.mark = mark;
	}
	public static boolean isIsGPRS() {
		return IsGPRS;
	}

	public static void setIsGPRS(boolean isGPRS) {
		IsGPRS = isGPRS;
	}
}
