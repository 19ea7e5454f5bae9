/*
 * Drives the app's background work against the server state in PortalServer.state() and checks
 * what it leaves behind. The effects are read from three places: the local database through
 * MyDbHelper, the application's shared preferences, and the requests the server recorded. Most
 * tests log in and call startMain, so that the enrolment download has filled user_course. Each
 * then triggers one path: push tags and notices, the study-record sync when a course detail
 * closes, the local data upload, or crash reporting. Every trigger is followed by a waitFor
 * condition before the assertions read the result.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.callerix.cloudclassroom_hbwy.bean.User_Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.stubserver.PortalData;
import com.callerix.stubserver.PortalServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Background parts: push notices and tags, learning-record sync, data upload, crash reports, enrolled courses. */
public class BackgroundTest extends AppTest {

    /**
     * The Robolectric application that every helper uses. Preferences, broadcasts and the database
     * helper are all reached through it, so the tests see what the app itself wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the helper up again on each call instead of caching it in a field, so every check goes
     * through MyDbHelper.getInstance with the same application.
     */
    private MyDbHelper db() {
        return MyDbHelper.getInstance(app);
    }

    /**
     * Returns only once user_course holds at least one row. Later steps read course 303 or
     * enrolment 9001 from the database, and they depend on that download having landed.
     */
    private void startMain() throws Exception {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !db().getUserCourseList().isEmpty();
            }
        });
    }

    /**
     * Reads the string set stored under "tags" in the tpush_tags preferences. A missing key gives
     * an empty set. The copy into a TreeSet makes the comparison with an expected set independent
     * of order.
     */
    private Set<String> pushTags() {
        return new TreeSet<String>(app.getSharedPreferences("tpush_tags", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>()));
    }

    /** J54: the main screen downloads the enrolments into user_course and course. */
    @Test
    public void mainScreenStoresEnrolledCourses() throws Exception {
        // This login is user 11 on the server, as the user_11 push tag and the 11_303 note key in
        // the other tests show.
        login("zhangsan", "123456");
        startMain();
        Set<Integer> ids = new TreeSet<Integer>(), enrolled = new TreeSet<Integer>();
        for (User_Course uc : db().getUserCourseList()) {
            ids.add(uc.getUser_course_id());
        }
        // Collects the server's enrolment ids for user 11 so they can be compared with the local
        // ones.
        for (PortalData.Enrol e : PortalServer.state().enrols) {
            if (e.user_id == 11) {
                enrolled.add(e.id);
            }
        }
        // Exact set equality, so the local table has neither lost nor gained an enrolment compared
        // with the server.
        assertEquals(enrolled, ids);
        // A spot check on known ids on top of the equality, since two empty sets would also be
        // equal.
        assertTrue(ids.containsAll(Arrays.asList(9001, 9002, 9003, 9004, 9005, 9006, 9009)));
        assertEquals("行政执法规范", db().findCourseById(303).getCourse_name());
        // 必修学习中（type 0，status 0）
        assertEquals(2, db().getCourseList(1, -1, null).size());
    }

    /** J46: tags follow notice!register.do at each main-screen start; a shown push fetches the notices. */
    @Test
    public void pushTagsFollowTheServerAndNoticesArriveWithAPush() throws Exception {
        login("zhangsan", "123456");
        startMain();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four tags are expected: one per class the user belongs to (1, 2 and 3) and one
                // for the user id.
                return pushTags().size() == 4;
            }
        });
        assertEquals(new TreeSet<String>(Arrays.asList("class_1", "class_2", "class_3", "user_11")), pushTags());

        // Takes user 11 out of class 3 on the server and starts the main screen again. The class_3
        // tag must then disappear, so tags are replaced and not only added.
        PortalServer.state().clazz(3).member_ids.remove(Integer.valueOf(11));
        startMain();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pushTags().size() == 3;
            }
        });
        assertFalse(pushTags().contains("class_3"));

        // A one-element array, because the anonymous receiver can only capture a final local. It
        // counts the UPDATE_LISTVIEW broadcasts that signal the notice list was refreshed.
        final int[] refreshed = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter("com.callerix.training.activity.UPDATE_LISTVIEW"));
        // A push broadcast limited to the app's own package, with a title and content extra. Only
        // after it is handled do the notices get fetched.
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
        push.putExtra("title", "通知").putExtra("content", "有新通知");
        app.sendBroadcast(push);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refreshed[0] > 0;
            }
        });
        // Notices 501, 502 and 503 are stored. Notice n-503 is flagged new, since getIntNewNotice
        // returns 1. The table holds exactly three rows.
        assertTrue(db().isNoticeWith(501) && db().isNoticeWith(502) && db().isNoticeWith(503));
        assertEquals(1, db().getIntNewNotice("n-503"));
        assertEquals(3, db().getNoticeInfo().size());
    }

    /** J50: closing the course detail uploads the studied time and stores the progress the server returns. */
    @Test
    public void closingTheCourseDetailSyncsTheStudyRecord() throws Exception {
        login("zhangsan", "123456");
        startMain();
        // Built with buildActivity instead of start so the test keeps the controller and can later
        // drive pause, stop and destroy itself.
        ActivityController<CourseDetailOneActivity> detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                new Intent(app, CourseDetailOneActivity.class).putExtra("course_id", 303)).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The SCORM items of course 303 must exist locally first, because the session-time
                // update below writes to the row 303_item_1 of enrolment 9001.
                return !db().getScormList(303, 0).isEmpty();
            }
        });
        // 播放计时器每秒写入的本节学习时长：学完剩下的 15 分钟
        db().updateScoSessionTime(900, "303_item_1", 9001);
        // With 900 s of unsent time, item_1 is the single entry waiting in the sync queue.
        assertEquals(1, db().getScormSync().size());
        // Leaving the screen is the trigger for the upload. The calls follow the lifecycle order
        // pause, stop, destroy.
        detail.pause().stop().destroy();
        // The server's study record for item_1 of enrolment 9001. Later uploads change the fields
        // of this object, which is why it is read again after each sync.
        final PortalData.Study study = PortalServer.state().enrolment(9001).study.get("item_1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db().getprogress(9001) == 1;
            }
        });
        // 1200 = 300 s already on the server for item_1 (the value CourseDetailTest merges) + 900
        // s uploaded. The local time and the sync queue are cleared once the upload is sent.
        assertEquals(1200, study.session_time);
        assertEquals(0, db().getSession_time(9001, "303_item_1"));
        assertTrue(db().getScormSync().isEmpty());
        // 已完成：离开必修学习中列表
        assertEquals(1, db().getCourseList(1, -1, null).size());
        // 同步返回时本次上传已完成：结果为 ok，本地学习时长已清零
        db().updateScoSessionTime(60, "303_item_1", 9001);
        // Calls the sync directly for 60 more seconds. The server total going from 1200 to 1260
        // shows that each upload is added to the server's time rather than replacing it.
        assertEquals("ok", NetWorkUtil.getInstance(app).syncStudyRecord(db(),
                MyApplication.MUserLogin.getUser().getUuid(), "11"));
        assertEquals(0, db().getSession_time(9001, "303_item_1"));
        assertEquals(1260, study.session_time);
    }

    /** J51: when check_submit.do answers 1, the course detail uploads its local data, then loads the course. */
    @Test
    public void courseDetailUploadsLocalDataWhenAsked() throws Exception {
        // A second login, user 14 going by the expected database file name and the user_id in the
        // saved JSON. For this user the test expects check_submit to ask for an upload.
        login("zhaoliu", "654321");
        final CourseDetailOneActivity detail = start(CourseDetailOneActivity.class,
                new Intent(app, CourseDetailOneActivity.class).putExtra("course_id", 303));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for two effects together: the first uploaded archive in errorLogs and the
                // course 303 row stored locally.
                return !PortalServer.state().errorLogs.isEmpty() && db().findCourseById(303) != null;
            }
        });
        Set<String> entries = new TreeSet<String>();
        // Reads the entry names of the first uploaded zip. It must hold exactly the user's
        // database file (prefixed with user id 14), config.xml and sync_course_json.txt.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(PortalServer.state().errorLogs.get(0)));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            entries.add(e.getName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("14_CloudClassRoom.db", "config.xml", "sync_course_json.txt")),
                entries);
        // The sync_course_json value in the config preferences must name user 14, so the stored
        // course JSON belongs to the user who is logged in.
        assertTrue(app.getSharedPreferences("config", 0).getString("sync_course_json", "").contains("\"user_id\":\"14\""));
        // The detail screen stays open after uploading instead of finishing.
        assertFalse(detail.isFinishing());
    }

    /** J53: an uncaught exception's trace goes to exception!push.do. */
    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        // Taken before the crash so the polls read the same list the server appends reports to.
        final List<String> reported = PortalServer.state().exceptions;
        // Thrown on its own thread, so it reaches the thread's uncaught-exception handling instead
        // of failing the JUnit test thread.
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("课程加载失败");
            }
        });
        crashing.start();
        // join returns only after the thread has died, and the uncaught-exception handler runs on
        // that thread before it dies. Polling therefore begins after the report has been started.
        crashing.join();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !reported.isEmpty();
            }
        });
        assertTrue(reported.get(0).contains("IllegalStateException: 课程加载失败"));
        // The trace must name the test class, since the throwing Runnable is an anonymous class
        // inside BackgroundTest.
        assertTrue(reported.get(0).contains("BackgroundTest"));
    }
}
