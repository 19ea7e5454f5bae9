/*
 * Wraps the app's HTTP calls to one server: photo actions, exception and version reports, JSON
 * file downloads, connectivity checks and the two-step sync of local study records. A single
 * instance keeps the first Context it is given, and all calls share one static HttpUtils. Every
 * request is a blocking sendSync, so callers must stay off the UI thread; SyncLearningRecordTask
 * runs syncStudyRecord in the background and hands the result back to a callback. During a sync,
 * getSyncJson reads progress from MyDbHelper into Gson JSON, the upload is DES-encrypted, and the
 * decrypted reply writes progress back and wakes two activity handlers.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.bean.CourseData;
import com.callerix.cloudclassroom_hbwy.bean.CourseDataBean;
import com.callerix.cloudclassroom_hbwy.bean.CourseSco;
import com.callerix.cloudclassroom_hbwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_hbwy.bean.Scorm_data;
import com.callerix.cloudclassroom_hbwy.bean.StudySync;
import com.callerix.cloudclassroom_hbwy.bean.StudySyncBean;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络访问处理类
 */

public class NetWorkUtil {

    /**
     * Lazily created by getInstance and never replaced, so later callers get the object built with
     * the first Context.
     */
    private static NetWorkUtil instance;
    Context context;
    /**
     * Holds the outcome of the latest syncStudyRecord call: "ok" on success, otherwise null.
     */
    protected String sync_result;
    /**
     * Static and shared by every caller; the constructor creates it, and getHttp recreates it if
     * it is ever null.
     */
    private static HttpUtils httpUtils;

    /**
     * Keeps the Context only for ConnectivityManager lookups in the two network-state checks.
     */
    private NetWorkUtil(Context ctxs) {

        context = ctxs;
        httpUtils = new HttpUtils();
    }

    /**
     * The null check is not synchronized, and any Context passed after the first call is ignored.
     */
    public static NetWorkUtil getInstance(Context ctxs) {
        if (instance == null) {
            instance = new NetWorkUtil(ctxs);
        }
        return instance;
    }

    /**
     * All request methods go through here, so they all share the same client.
     */
    public HttpUtils getHttp() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * Posts the three ids as body fields and returns the response body as a string when the status
     * is 200, otherwise the string "0"; transport errors are thrown to the caller.
     */
    public String clickFavour(String photoId,
                              String userId, String relation_id) throws Exception {
        RequestParams params = new RequestParams();// 创建请求时的参数
        params.addBodyParameter("relation_id", "" + relation_id);
        params.addBodyParameter("user_id", "" + userId);
        params.addBodyParameter("photo_id", photoId);

        ResponseStream responseStream = getHttp().sendSync(
                HttpRequest.HttpMethod.POST,
                "http://www.portal.example/tm/device/photo!zan.do", params);
        // "0" is what the caller gets when the status is anything other than 200.
        String result = "0";
        if (responseStream.getStatusCode() == 200) {
            result = responseStream.readString();
        }
        return result;
    }

    /**
     * Has the same request shape and return rule as clickFavour but targets the delete endpoint:
     * body text on 200, "0" otherwise.
     */
    public String deletePhoto(String photoId,
                              String userId, String relation_id) throws Exception {
        RequestParams params = new RequestParams();// 创建请求时的参数
        params.addBodyParameter("relation_id", "" + relation_id);
        params.addBodyParameter("user_id", "" + userId);
        params.addBodyParameter("photo_id", photoId);

        ResponseStream responseStream = getHttp().sendSync(
                HttpRequest.HttpMethod.POST,
                "http://www.portal.example/tm/device/photo!delete.do", params);
        String result = "0";
        if (responseStream.getStatusCode() == 200) {
            result = responseStream.readString();
        }
        return result;
    }

    /**
     * ***********************************************
     * //说明 : 网络是否可用
     * <p/>
     * ***********************************************
     */
    public boolean isNetworkAvailable() {
        // Returns true when any of three sources reports CONNECTED: the active network first, then
        // Wi-Fi, then mobile. It returns false only when all three are null or not connected.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * ***********************************************
     * //说明 : 判断移动流量与wifi的网络连接
     * <p/>
     * // 返回 : 0 ==== 无网络连接
     * <p/>
     * ***********************************************
     */
    public int isMPNetwork() {
        // Result codes: 0 means nothing is connected, 1 means Wi-Fi is connected (or mobile is
        // connected while MyApplication.getMark() returns 1), and 2 means mobile is connected
        // otherwise.
        int result = 0;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // When either NetworkInfo is missing, the result is 1 only if Wi-Fi exists and is
        // connected; in every other case it stays 0.
        if (gprs == null || wifi == null) {
            if (wifi != null && wifi.isConnected()) {
                if (wifi.isConnected()) {
                    result = 1;
                } else {
                    result = 2;
                }
            }
        } else {
            // With both infos present and neither connected, the result is left at 0.
            if (!gprs.isConnected() && !wifi.isConnected()) {

            } else {
                if (wifi.isConnected()) {
                    result = 1;
                } else {
                    // Mobile-only connection: getMark() equal to 1 makes it report as 1, the same
                    // as Wi-Fi; any other mark gives 2.
                    if (MyApplication.getMark() == 1) {
                        result = 1;
                    } else {
                        result = 2;
                    }


                }
            }
        }
        return result;
    }


    /**
     * ***********************************************
     * //说明 : 提交所有异常信息
     * <p/>
     * ***********************************************
     */
    public void putCatchException(String str) {
        // Sends the text with device fixed to "2" and ignores the response. Network and IO
        // failures are only printed, so this method never throws checked exceptions.
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("exception", str);
        ps.addBodyParameter("device", "2");
        HttpUtils httpUtils = getHttp();
        try {
            ResponseStream resStream = httpUtils.sendSync(
                    HttpRequest.HttpMethod.POST,
                    "http://www.portal.example/tm/device/exception!push.do", ps);
            // The body is never read; the stream is closed right away to release the connection.
            resStream.close();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
   *
   * 检查版本更新
   * 传版本号给服务器，返回服务器的响应
   *
   */
    public String checkUpdateVersion(String VersionName) {
        // Returns the raw server body for the given version with device "2". Any HttpException or
        // IOException yields null, and the status code is not checked, so an error page body is
        // returned as it is.
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("version", VersionName);
        ps.addBodyParameter("device", "2");
        HttpUtils httpUtils = getHttp();
        try {

            ResponseStream resStream = httpUtils.sendSync(
                    HttpRequest.HttpMethod.POST,
                    "http://www.portal.example/tm/device/version_check.do", ps);
            String result;
            if ((result = resStream.readString()) != null) {
                return result;

            }
        } catch (HttpException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * description：获取文件，自己处理后续工作（同步）
     **/
    public Integer getFile(String filepath, String url, RequestParams params) {
        // Returns 1 only when the status is 200 and readFile has written the body to filepath. A
        // non-200 status or any exception returns 0 and leaves the file untouched.
        try {
            ResponseStream responseStream = getHttp().sendSync(
                    HttpRequest.HttpMethod.POST, url, params);
            int statusCode = responseStream.getStatusCode();
            // Only a 200 response is saved to disk; other responses are closed without writing.
            if (statusCode == 200) {
                responseStream.readFile(filepath);
                return 1;
            }
            responseStream.close();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * description：返回群组分类json
     **/
    public Integer downloadGroup(String userid) {
        // Overwrites group.json in the user JSON directory and returns getFile's 1 or 0.
        String filepath = MyApplication.getUserJsonDir() + "/group.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userid);
        return getFile(filepath, "http://www.portal.example/tm/device/group!list.do", params);
    }

    /**
     * description：返回群组用户信息
     * isgroup true 传group
     * false  传class
     **/
    public Integer downloadGroupUser(String id, String key, boolean isgroup) {
        String dir = MyApplication.getUserJsonDir();
        // The key becomes part of the file name, so a key such as "a/b" would place the file one
        // level down.
        String filepath = dir + "/" + key + "_user.json";
        // Rejects any key whose resolved file would not sit directly inside dir; for example "a/b"
        // or "../x" returns 0 without a request.
        if (!isDirectChild(dir, filepath)) {
            return 0;
        }
        if (!isgroup) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("class_id", id);
            return getFile(filepath, "http://www.portal.example/tm/device/clazz!user.do", params);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("group_id", id);
            return getFile(filepath, "http://www.portal.example/tm/device/group!user.do", params);
        }
    }

    /**
     * Canonicalises both paths, resolving ".." and symbolic links, and compares the file's parent
     * with the directory. An IOException during resolution counts as not a child.
     */
    private static boolean isDirectChild(String dir, String filepath) {
        try {
            // getParentFile can be null for a root path, which is handled on the next line as
            // false.
            File parent = new File(filepath).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(dir + "/").getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    public String syncStudyRecord(final MyDbHelper dbHelper, final String uuid, final String user_id) {
        // Cleared first so that every failure path, including exceptions, ends with null.
        sync_result = null;
        try {
            ResponseStream resStream = getHttp().sendSync(
                    HttpRequest.HttpMethod.POST, "http://www.portal.example/tm/device/datetime.do");
            int statusCode = resStream.getStatusCode();
            if (statusCode == 200) {

                // The server's datetime string is used both as the record timestamp and as input
                // to the digest built in getSyncJson.
                String datetime = resStream.readString();
                // Builds the upload from the current database state, so records changed after this
                // point are not included.
                String json = getSyncJson(dbHelper, datetime, uuid, user_id);
                Log.d("print", "A：" + json);
                RequestParams params = new RequestParams();
                try {
                    // If encryption throws, the error is only printed and the upload still goes
                    // out without a data field.
                    String s = DesUtil.encrypt(json);
                    Log.d("print", "AB：http://www.portal.example/tm/device/datetime.do?data=" + s);
                    params.addBodyParameter("data", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 上传在调用线程上同步完成，返回值才是本次同步的结果
                ResponseStream syncStream = getHttp().sendSync(HttpRequest.HttpMethod.POST,
                        "http://www.portal.example/tm/device/study_sync.do", params);
                Gson gson = new Gson();
                // The reply is DES-decrypted before Gson parsing; a null or malformed reply throws
                // and is caught below, leaving the result null.
                String reply = DesUtil.decrypt(syncStream.readString());
                CourseDataBean courseDataBean = gson.fromJson(
                        reply, CourseDataBean.class);
                int status = courseDataBean.getStatus();
                // Only status 1 counts as success; any other status leaves sync_result null and
                // the database unchanged.
                if (status == 1) {
                    Log.d("print", "B：" + reply);
                    sync_result = "ok";
                    // For each course the server returns, the local progress and sco time are
                    // overwritten, keyed by course_id and user_course_id.
                    List<CourseData> course = courseDataBean.getCourse();
                    if (course != null) {
                        for (int i = 0; i < course.size(); i++) {

                            dbHelper.setCourseProgress(
                                    course.get(i).getCourse_id(),
                                    course.get(i).getProgress(),
                                    course.get(i).getUser_course_id());
                            dbHelper.setScoTime(
                                    course.get(i).getCourse_id(),
                                    course.get(i).getUser_course_id());

                        }
                        // Both activity handlers get message 666 only when the reply carried a
                        // course list; null handlers are skipped.
                        if (CourseListActivity.mHandler != null)
                            CourseListActivity.mHandler.sendEmptyMessage(666);
                        if (ClassDetailActivity.mHandler != null)
                            ClassDetailActivity.mHandler
                                    .sendEmptyMessage(666);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sync_result;
    }


    /**
     * Builds a StudySyncBean with status 1 and returns it as JSON. It holds one CourseSco per row
     * from getCourseID, each with one Scorm_data per row from getInfo for that course and
     * user_course_id pair.
     */
    public static String getSyncJson(MyDbHelper dbHelper, String datetime,
                                     String deviceCode, String userCenterId) {

        List<Scorm_Sync> courseID = dbHelper.getCourseID();

        StudySync studySync = new StudySync();

        studySync.setDatatime(datetime);

        // The digest is the MD5 of datetime, then deviceCode, then the fixed "CloudStudy" suffix,
        // joined in that order.
        studySync.setDigest(MD5.toMd5(datetime + deviceCode + "CloudStudy"));
        studySync.setUser_id(userCenterId);

        List<CourseSco> course = new ArrayList<CourseSco>();

        // An empty course list still yields valid JSON with an empty course array.
        for (int i = 0; i < courseID.size(); i++) {
            CourseSco courseSco = new CourseSco();

            int course_id = courseID.get(i).getCourse_id();
            int user_course_id = courseID.get(i).getUser_course_id();
            courseSco.setCourse_id(course_id);
            courseSco.setUser_course_id(user_course_id);

            List<Scorm_Sync> info = dbHelper.getInfo(course_id, user_course_id);

            List<Scorm_data> scormDatas = new ArrayList<Scorm_data>();

            for (int j = 0; j < info.size(); j++) {
                // Strips the course prefix from the stored sco id; for course 12, "12_3" becomes
                // "3". replace removes every occurrence of the prefix, not just the leading one.
                String sco_id = dbHelper
                        .getScoID(info.get(j).getCourse_sco_id())
                        .replace(course_id + "_", "");

                String last_learn_time = info.get(j).getLast_learn_time();

                // A null or empty last_learn_time is replaced with the current time, so the field
                // is never blank in the upload.
                if (last_learn_time == null) {
                    last_learn_time = DateUtil.getCurrentTime();
                }

                if (TextUtils.isEmpty(last_learn_time)) {
                    last_learn_time = DateUtil.getCurrentTime();
                }

                int learn_times = info.get(j).getLearn_times();
                int lesson_location = info.get(j).getLesson_location();
                int session_time = info.get(j).getSession_time();

                Scorm_data scorm_data = new Scorm_data();
                scorm_data.setLast_learn_time(last_learn_time);
                scorm_data.setLearn_times(learn_times);
                scorm_data.setLesson_location(lesson_location);
                scorm_data.setSco_id(sco_id);
                scorm_data.setSession_time(session_time);
                scormDatas.add(scorm_data);
            }

            courseSco.setScorm_data(scormDatas);
            course.add(courseSco);
        }

        studySync.setCourse(course);

        StudySyncBean studySyncBean = new StudySyncBean();
        // The upload envelope always carries status 1.
        studySyncBean.setStatus(1);
        studySyncBean.setStudy_sync(studySync);

        Gson gson = new Gson();
        return gson.toJson(studySyncBean);
    }


    /**
     * description：同步下本地的学习记录到服务器
     **/
    public static class SyncLearningRecordTask extends
            AsyncTask<String, Integer, String> {


        /**
         * All four fields are set once in the constructor and used across the background and UI
         * thread steps.
         */
        private MyDbHelper dbHelper;
        private String uuid;
        private String user_id;
        private CallBackInterface call;

        /**
         * description：在回掉接口中处理后续的业务逻辑
         **/
        public static interface CallBackInterface {
            void onCall(String result);
        }

        /**
         * The callback may be null, in which case the result is dropped.
         */
        public SyncLearningRecordTask(MyDbHelper dbHelper, String uuid, String user_id, CallBackInterface call) {
            this.dbHelper = dbHelper;
            this.uuid = uuid;
            this.user_id = user_id;
            this.call = call;
        }

        /**
         * Runs the blocking sync off the UI thread and ignores the params varargs. The Context
         * comes from the helper's DbUtils configuration, but it only matters if this is the first
         * getInstance call.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = NetWorkUtil.getInstance(dbHelper.getDbUtils().getDaoConfig().getContext()).syncStudyRecord(dbHelper, uuid, user_id);
            return result;
        }

        /**
         * Runs on the UI thread and passes the callback "ok" or null, exactly as syncStudyRecord
         * returned it.
         */
        @Override
        protected void onPostExecute(String result) {
            if (call != null) {
                call.onCall(result);
            }
        }

    }


}
