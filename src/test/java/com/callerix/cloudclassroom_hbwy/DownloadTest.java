/*
 * Drives the app under Robolectric to check section downloads for offline study, the download
 * manager screen and the network-state watcher. Each test logs in, opens the learning centre and
 * then course 308's outline. It clicks the download buttons on the outline rows and polls the
 * download status in MyDbHelper until it reaches the expected value. Network state comes from
 * shadowed ConnectivityManager data set by network, announced by switchTo's broadcast. stall
 * points the HTTP proxy port at a local socket that never answers until closed. The @Before method
 * starts every test on Wi-Fi.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_hbwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.fragment.DirectoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 32, 33 and 49: downloading sections for offline study, managing downloads, the network watcher. */
public class DownloadTest extends AppTest {

    /**
     * The two sections of course 308, shown as outline rows 1 and 2.
     */
    static final String S1 = "308_item_1", S2 = "308_item_2";
    /**
     * The order matters: type >= WIFI covers both Wi-Fi cases.
     */
    static final int WIFI = 1, MOBILE = 0, NONE = -1, WIFI_ONLY = 2;

    @Before
    public void wifi() {
        network(WIFI);
    }

    /**
     * WIFI and WIFI_ONLY make Wi-Fi connected and active. MOBILE makes only mobile connected and
     * active. NONE leaves both disconnected with no active network. WIFI_ONLY also removes the
     * mobile network info altogether.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, type >= WIFI);
        NetworkInfo mobile = type == WIFI_ONLY ? null : info(ConnectivityManager.TYPE_MOBILE, type == MOBILE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(type >= WIFI ? wifi : type == MOBILE ? mobile : null);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    /**
     * The detailed and coarse states always agree, and the network is marked available either way.
     */
    private static NetworkInfo info(int type, boolean on) {
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Logs zhangsan in and opens the learning centre, which loads his courses and starts the network watcher. */
    static MainActivity enter() throws Exception {
        login("zhangsan", "123456");
        Intent centre = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        centre.putExtra("title", R.string.home_item03);
        MainActivity main = start(MainActivity.class, centre);
        // A known elective enrolment for course 308 shows the learning centre has finished loading
        // the user's courses.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db().getOptionalUserCourseId(308) > 0;
            }
        });
        return main;
    }

    /** Opens course 308 (an elective of zhangsan) as the elective list does; waits for its outline. */
    static CourseDetailOneActivity openCourse() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseDetailOneActivity.class);
        i.putExtra("course_id", 308);
        i.putExtra("courseType", 1);
        final CourseDetailOneActivity a = start(CourseDetailOneActivity.class, i);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes first because the fragment's view may not exist yet. The
                // outline is ready with three rows: one chapter and two sections.
                return outline(a) != null && outline(a).getChildCount() == 3;
            }
        });
        return a;
    }

    /** The outline rows: the chapter, then its sections 1 and 2. */
    static ViewGroup outline(CourseDetailOneActivity a) {
        // Returns the list inside the first DirectoryFragment that has a view, or null while it
        // has none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectoryFragment && f.getView() != null) {
                return (ViewGroup) f.getView().findViewById(R.id.ll_list);
            }
        }
        return null;
    }

    static void clickDownload(ViewGroup list, int row) {
        // Row 0 is the chapter, so the sections are clicked by rows 1 and 2.
        list.getChildAt(row).findViewById(R.id.fl_download).performClick();
    }

    static MyDbHelper db() {
        // getInstance is called each time, so the helper follows whichever user is logged in at
        // that moment.
        return MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static int status(String scoId) {
        // -1 means the section has no download row.
        return db().check_Download_Status(scoId);
    }

    static void waitForStatus(final String scoId, final int status) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(scoId) == status;
            }
        });
    }

    /** Until closed, the app's connections get no answer (a stalled network); closing breaks them. */
    static Closeable stall() throws IOException {
        // Kept so close can restore the proxy port.
        final String port = System.getProperty("http.proxyPort");
        // Port 0 takes any free port. Nothing accepts while stalled, so connections queue in the
        // backlog of 50 and get no reply.
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        return new Closeable() {
            public void close() throws IOException {
                // Waits at most 5 seconds for one queued connection before assuming none came.
                silent.setSoTimeout(5000);
                try {
                    silent.accept().close(); // a request still on its way meets the stall, not the server
                } catch (SocketTimeoutException none) {
                    // no request was made while stalled
                }
                // The port is restored before the socket closes, so later requests use the real
                // setting while queued ones are broken.
                System.setProperty("http.proxyPort", port);
                silent.close();
            }
        };
    }

    /**
     * Calls waitFor with a condition that is true at once, as a step that lets pending work settle
     * before the next check.
     */
    static void idle() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    static String statusText(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_status)).getText().toString();
    }

    static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView whose text matches exactly. The search stops only when
     * performClick returns true; a match with no click handler lets it go on to later views.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void downloadsSectionsInTurnThenPlaysThemOffline() throws Exception {
        enter();
        CourseDetailOneActivity detail = openCourse();
        ViewGroup list = outline(detail);
        // Section 1 starts at once (INIT) while section 2 waits behind it (WAIT).
        clickDownload(list, 1);
        clickDownload(list, 2);
        assertEquals(DownloadStatus.INIT, status(S1));
        assertEquals(DownloadStatus.WAIT, status(S2));
        assertEquals("等待下载", statusText(list, 2));
        waitForStatus(S1, DownloadStatus.DOWNLOAD_COMPLETE);
        waitForStatus(S2, DownloadStatus.DOWNLOAD_COMPLETE);
        Download_Course done = db().get_Download_Course(S1);
        assertEquals(100, (int) done.getProgress());
        File video = new File(done.getPath());
        // The video is stored under the user's COURSE/C308/s1 directory and is not empty. No
        // data.zip is left beside it.
        assertTrue(video.getPath(), video.getPath().endsWith("COURSE/C308/s1/1.mp4") && video.length() > 0);
        assertFalse(new File(video.getParentFile(), "data.zip").exists());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pb_download).getVisibility());
        detail.finish();

        // With no network at all, clicking section 1 plays the downloaded file by its path.
        network(NONE);
        detail = openCourse();
        outline(detail).getChildAt(1).performClick();
        VideoView player = (VideoView) detail.findViewById(R.id.mvideo);
        assertEquals(done.getPath(), Shadows.shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
    }

    @Test
    public void managerPausesResumesListsAndDeletesACourse() throws Exception {
        MainActivity centre = enter();
        ViewGroup list = outline(openCourse());
        clickDownload(list, 1);
        waitForStatus(S1, DownloadStatus.DOWNLOAD_COMPLETE);
        // Section 1 is already complete. Section 2's request now hangs, so it is still shown as
        // downloading when the manager opens.
        Closeable stalled = stall();
        clickDownload(list, 2);
        centre.findViewById(R.id.rl_xiazai).performClick();
        // The centre's click only records the intent, so the manager is started by hand from it.
        DownloadManagerActivity manager = start(DownloadManagerActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        ViewGroup rows = (ViewGroup) manager.findViewById(R.id.ll_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("第二节 调适方法", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("下载中", statusText(rows, 1));
        // A pause asked for while stalled takes effect once the stall breaks: the status is
        // WAIT_PAUSE and the row reads 已暂停.
        clickDownload(rows, 1);
        stalled.close();
        idle();
        assertEquals(DownloadStatus.WAIT_PAUSE, status(S2));
        assertEquals("已暂停", statusText(rows, 1));
        // A second click resumes section 2 through to completion.
        clickDownload(rows, 1);
        waitForStatus(S2, DownloadStatus.DOWNLOAD_COMPLETE);
        manager.findViewById(R.id.tv_downloaded).performClick();
        assertEquals(3, rows.getChildCount());

        Intent downloaded = new Intent(manager, CourseListActivity.class);
        downloaded.putExtra("type", 4);
        // Type 4 is the downloaded-course list, where course 308 appears once for its two
        // sections.
        CourseListActivity courses = start(CourseListActivity.class, downloaded);
        ListView lv = (ListView) courses.findViewById(R.id.delListView);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("领导干部心理健康", ((DownCourse) lv.getAdapter().getItem(0)).getCourse_name());

        // Deleting from row 0's dialog removes both sections' rows and the C308 folder, and leaves
        // the manager showing its empty view.
        rows.getChildAt(0).performClick();
        clickText(ShadowDialog.getLatestDialog(), "删除");
        assertEquals(-1, status(S1));
        assertEquals(-1, status(S2));
        assertFalse(new File(MyApplication.getUserDir(), "COURSE/C308").exists());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void aBrokenDownloadStaysResumable() throws Exception {
        enter();
        ViewGroup list = outline(openCourse());
        // The request hangs under the stall and fails when it breaks. The section ends up PAUSE,
        // and a click resumes it.
        Closeable stalled = stall();
        clickDownload(list, 1);
        stalled.close();
        waitForStatus(S1, DownloadStatus.PAUSE);
        assertEquals("已暂停", statusText(list, 1));
        clickDownload(list, 1);
        waitForStatus(S1, DownloadStatus.DOWNLOAD_COMPLETE);
    }

    /** Starts the network watcher MainActivity asked for. */
    static void startWatcher() {
        // All the work is in the condition: other started services are skipped until the watcher's
        // intent turns up.
        Intent service;
        while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(NetworkStateService.class.getName())) {
        }
        // Null means no NetworkStateService was ever started.
        assertNotNull(service);
        // create() runs only onCreate; no start command is delivered.
        Robolectric.buildService(NetworkStateService.class, service).create();
    }

    static void switchTo(int type) throws Exception {
        network(type);
        // The broadcast makes the watcher act on the network state just set.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void watcherPausesOnMobileDataAndResumesOnWifi() throws Exception {
        enter();
        startWatcher();
        ViewGroup list = outline(openCourse());
        Closeable stalled = stall();
        clickDownload(list, 1);
        clickDownload(list, 2);
        // Going to mobile data while both are active puts both back to WAIT and asks before using
        // mobile data.
        switchTo(MOBILE);
        stalled.close();
        idle();
        assertEquals(DownloadStatus.WAIT, status(S1));
        assertEquals(DownloadStatus.WAIT, status(S2));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("当前为非WiFi网络，继续下载将消耗流量，是否继续下载？",
                ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
        // Returning to Wi-Fi resumes both downloads without the dialog being answered.
        switchTo(WIFI);
        waitForStatus(S1, DownloadStatus.DOWNLOAD_COMPLETE);
        waitForStatus(S2, DownloadStatus.DOWNLOAD_COMPLETE);
    }

    @Test
    public void lostConnectionQueuesDownloadsAndAWifiOnlyDeviceResumesThem() throws Exception {
        enter();
        startWatcher();
        ViewGroup list = outline(openCourse());
        Closeable stalled = stall();
        clickDownload(list, 1);
        // Losing the connection puts the running download back to WAIT.
        switchTo(NONE);
        stalled.close();
        idle();
        assertEquals(DownloadStatus.WAIT, status(S1));
        // With Wi-Fi and no mobile network info, opening the manager with a null intent resumes
        // the waiting download.
        network(WIFI_ONLY);
        start(DownloadManagerActivity.class, null);
        waitForStatus(S1, DownloadStatus.DOWNLOAD_COMPLETE);
    }

    @Test
    public void playerAsksOnceOnMobileData() throws Exception {
        enter();
        startWatcher();
        CourseDetailOneActivity detail = openCourse();
        VideoView player = (VideoView) detail.findViewById(R.id.mvideo);
        detail.findViewById(R.id.bg_play).performClick();
        assertTrue(player.isPlaying());
        // The shadow reports the detail screen as the top task when the broadcast arrives.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(detail, CourseDetailOneActivity.class);
        Shadows.shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // Mobile data stops playback and asks. Choosing 继续播放 resumes it.
        switchTo(MOBILE);
        assertFalse(player.isPlaying());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前为非WiFi网络，继续播放将消耗流量，是否继续播放？",
                ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
        clickText(ask, "继续播放");
        assertTrue(player.isPlaying());
        // Pausing and playing again with the button does not ask a second time: the latest dialog
        // is still the first one.
        detail.findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        detail.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog() == ask);
    }
}
