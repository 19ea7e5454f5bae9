/*
 * Plays course sections through the course detail screen, the single video screen and the PDF
 * reader. It checks that study time is stored locally and later reaches the portal server, and it
 * covers the idle prompt, clarity choice, a failed stream and moving into chapters that have no
 * sections. The @Before hook puts every test on Wi-Fi. The helpers read the shadow VideoView's
 * state and URI and call its completion and error listeners directly, and waitFor polls because
 * playback and timing move asynchronously. Tests change PortalServer.state() before login so that
 * the course data the app fetches already includes the changes; course 303 with user course 9001
 * is the fixture most tests share.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.tools.CourseHookTimer;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.MuPDFActivity;
import com.callerix.cloudclassroom_hbwy.ui.SetActivity;
import com.callerix.cloudclassroom_hbwy.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_hbwy.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_hbwy.ui.VideoClarityActivity;
import com.callerix.stubserver.PortalData;
import com.callerix.stubserver.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.callerix.cloudclassroom_hbwy.CourseDetailTest.enrol;
import static com.callerix.cloudclassroom_hbwy.CourseDetailTest.list;
import static com.callerix.cloudclassroom_hbwy.CourseDetailTest.open;
import static com.callerix.cloudclassroom_hbwy.CourseDetailTest.text;
import static com.callerix.cloudclassroom_hbwy.CourseDetailTest.texts;
import static com.callerix.cloudclassroom_hbwy.DownloadTest.NONE;
import static com.callerix.cloudclassroom_hbwy.DownloadTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 24-27 and 31: playing sections and recording study time, single video, anti-idle prompt, clarity, PDF. */
public class PlayerTest extends AppTest {

    /** The device is on Wi-Fi, so playing asks nothing about mobile data. */
    @Before
    public void onWifi() {
        // Both the Wi-Fi entry and the active network are set, so a check on either one sees a
        // connected network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    static VideoView video(android.app.Activity a) {
        return (VideoView) a.findViewById(R.id.mvideo);
    }

    static String playing(android.app.Activity a) {
        ShadowVideoView v = Shadows.shadowOf(video(a));
        // The URI is returned only in the START state, so a paused or stopped video reads as null
        // and waitPlaying keeps waiting.
        return v.getCurrentVideoState() == ShadowVideoView.START ? v.getVideoURIString() : null;
    }

    static void waitPlaying(final android.app.Activity a, final String end) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String uri = playing(a);
                // Matching on the URI's ending lets callers wait for a particular stream, e.g.
                // "/C303/s2/1.mp4" for section 2, while "/1.mp4" matches the normal stream of any
                // section but not a "1_L.mp4" stream.
                return uri != null && uri.endsWith(end);
            }
        });
    }

    /** Plays the section of the detail screen's outline whose row starts with the title. */
    static void playRow(CourseDetailOneActivity a, String title) {
        LinearLayout outline = (LinearLayout) a.findViewById(R.id.ll_list);
        for (int r = 0; r < outline.getChildCount(); r++) {
            // Every row whose text starts with the title gets clicked, not only the first one.
            if (texts(outline.getChildAt(r)).startsWith(title)) {
                outline.getChildAt(r).performClick();
            }
        }
    }

    static PortalData.Chapter emptyChapter(String id, String title) {
        PortalData.Chapter c = new PortalData.Chapter();
        c.id = id;
        c.title = title;
        return c;
    }

    /** Opens a section of course 303 (user course 9001) in the single video screen. */
    static SingleVideoActivity single(CourseDetailOneActivity detail, String scoId) {
        Intent i = new Intent(detail, SingleVideoActivity.class);
        // The section is looked up in the local scorm table for course 303 and user course 9001;
        // if no row matches, the "scrom" extra is never put.
        for (Scorm s : detail.dbHelper.getScormList(303, 9001)) {
            if (s.getCourse_sco_id().equals(scoId)) {
                i.putExtra("scrom", s);
            }
        }
        i.putExtra("course", detail.mCourse);
        i.putExtra("user_course_id", 9001);
        return start(SingleVideoActivity.class, i);
    }

    static void finishPlaying(android.app.Activity a) {
        // Calling the registered completion listener with null ends playback without a real media
        // player behind it.
        Shadows.shadowOf(video(a)).getOnCompletionListener().onCompletion(null);
    }

    /** The section shown is measured (ten minutes long) while it plays, then it ends. */
    static void playToTheEnd(android.app.Activity a) throws Exception {
        // 600000 ms is ten minutes; the wait for a seek bar maximum of 600 shows the screen has
        // read the duration in seconds before completion is fired.
        Shadows.shadowOf(video(a)).setDuration(600000);
        final SeekBar bar = (SeekBar) a.findViewById(R.id.sb_video_progress);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getMax() == 600;
            }
        });
        finishPlaying(a);
    }

    @Test
    public void playingRecordsStudyTimeAndTheSyncSendsIt() throws Exception {
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The 300 seconds already recorded on the server for section 1 must be in the
                // local table before play is tapped, because resuming starts from that point.
                return a.dbHelper.getScormTime("303_item_1", 9001) == 300;
            }
        });
        a.findViewById(R.id.bg_play).performClick();
        // resumes the section last learnt, where it was left
        waitPlaying(a, "/C303/s1/1.mp4");
        // The stored 300 seconds become a start position of 300000 ms.
        assertEquals(300000, video(a).getCurrentPosition());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Playing has to add at least 2 seconds of session time to the local record.
                return a.dbHelper.getSession_time(9001, "303_item_1") >= 2;
            }
        });
        // full screen, next and previous section, outline popup
        a.findViewById(R.id.iv_zoom).performClick();
        // The zoom button switches to landscape full screen, where the next and previous controls
        // are tapped.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.tv_full_speech).performClick();
        waitPlaying(a, "/C303/s2/1.mp4");
        a.findViewById(R.id.tv_full_before_speech).performClick();
        waitPlaying(a, "/C303/s1/1.mp4");
        // the outline popup lists the sections; choosing one plays it
        a.findViewById(R.id.iv_allcourse).performClick();
        ExpandableListView outline = (ExpandableListView) a.popupWindow.getContentView().findViewById(R.id.pop_list);
        // Group 0, child 1 is the second section of the first chapter in the outline popup.
        View item = outline.getExpandableListAdapter().getChildView(0, 1, true, null, outline);
        assertEquals("第二节 执法程序", texts(item).trim());
        item.performClick();
        waitPlaying(a, "/C303/s2/1.mp4");
        a.findViewById(R.id.iv_play).performClick();
        assertFalse(video(a).isPlaying());
        // leaving the screen sends the recorded seconds to the server
        final int before = enrol(9001).study.get("item_1").session_time;
        // The detail screen's lifecycle is ended through the controller that CourseDetailTest
        // holds, not through the activity reference.
        CourseDetailTest.detail.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enrol(9001).study.get("item_1").session_time >= before + 2;
            }
        });
    }

    @Test
    public void aSingleVideoPlaysAndRecordsTheSameWay() throws Exception {
        login("zhangsan", "123456");
        CourseDetailOneActivity detail = open(list(1, 0), 303);
        // second stays null if no section is named 303_item_2, and the intent then carries a null
        // extra.
        Scorm second = null;
        for (Scorm s : detail.dbHelper.getScormList(303, 9001)) {
            if (s.getCourse_sco_id().equals("303_item_2")) {
                second = s;
            }
        }
        Intent i = new Intent(detail, SingleVideoActivity.class);
        i.putExtra("scrom", second);
        i.putExtra("course", detail.mCourse);
        i.putExtra("user_course_id", 9001);
        final SingleVideoActivity a = start(SingleVideoActivity.class, i);
        assertEquals("第二节 执法程序", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        waitPlaying(a, "/C303/s2/1.mp4");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.dbHelper.getSession_time(9001, "303_item_2") >= 2;
            }
        });
        a.findViewById(R.id.iv_play).performClick();
        assertFalse(video(a).isPlaying());
    }

    @Test
    public void afterTheIdleIntervalThePlayerPausesAndAsks() throws Exception {
        // The portal's hang value is set before login, before any course data is fetched.
        PortalServer.state().hang = 1;
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        a.findViewById(R.id.bg_play).performClick();
        waitPlaying(a, "/1.mp4");
        // mCourseHookTimer is private, so it is read by reflection.
        Field f = CourseDetailOneActivity.class.getDeclaredField("mCourseHookTimer");
        f.setAccessible(true);
        CourseHookTimer hook = (CourseHookTimer) f.get(a);
        // a minute of played seconds, counted as the player's ticks count them
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        final CourseHookTimer ticks = hook;
        // The sixty increments run on a separate thread and are joined before the wait, so the
        // whole minute has been counted when polling starts.
        Thread player = new Thread() {
            public void run() {
                for (int s = 0; s < 60; s++) {
                    ticks.setCurrentHookTimer(ticks.getCurrentHookTimer() + 1);
                }
            }
        };
        player.start();
        player.join();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != shown;
            }
        });
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt must carry the hook message resource, and playback must be paused while it
        // shows.
        assertEquals(a.getString(R.string.message_hook_content), Shadows.shadowOf(ask).getMessage().toString());
        assertFalse(video(a).isPlaying());
        // Confirming the prompt must start playback again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video(a).isPlaying();
            }
        });
    }

    @Test
    public void clarityFromThePlayerAndFromSettingsChoosesTheStream() throws Exception {
        login("zhangsan", "123456");
        // Course 306 must first be enrolled; the button switching to the withdraw label shows that
        // enrolment finished.
        final CourseDetailOneActivity a = open(list(8, 701), 306);
        a.findViewById(R.id.tv).performClick();
        CourseDetailTest.waitText(a, R.id.tv, "退选该课程");
        a.findViewById(R.id.bg_play).performClick();
        waitPlaying(a, "/C306/s1/1.mp4");
        a.findViewById(R.id.iv_zoom).performClick();
        a.findViewById(R.id.tv_resolution).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_resolution).getVisibility());
        // rb01 stores 1 under "key" (2 is the default when nothing is stored) and switches the
        // current stream to the _L file.
        a.findViewById(R.id.rb01).performClick();
        assertEquals(1, a.sp.getInt("key", 2));
        assertTrue(Shadows.shadowOf(video(a)).getVideoURIString().endsWith("/C306/s1/1_L.mp4"));
        // the player names the low stream as Settings does
        assertEquals(a.getString(R.string.ui_clarity_low), ((TextView) a.findViewById(R.id.tv_resolution)).getText().toString());
        // settings: high clarity, used for the next section played
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.set_spxzqxd).performClick();
        VideoClarityActivity clarity = start(VideoClarityActivity.class, Shadows.shadowOf(set).getNextStartedActivity());
        clarity.findViewById(R.id.rb03).performClick();
        // Settings store 3 under the same key, and the next section played then uses the _H
        // stream.
        assertEquals(3, clarity.sp.getInt("key", 2));
        a.findViewById(R.id.tv_full_speech).performClick();
        waitPlaying(a, "/C306/s2/1_H.mp4");
    }

    @Test
    public void aPdfSectionPagesThrough() throws Exception {
        login("zhangsan", "123456");
        CourseDetailOneActivity detail = open(list(2, 0), 304);
        LinearLayout outline = (LinearLayout) detail.findViewById(R.id.ll_list);
        for (int r = 0; r < outline.getChildCount(); r++) {
            View row = outline.getChildAt(r);
            if (texts(row).startsWith("第一节 数字政府的内涵")) {
                row.performClick();
            }
        }
        // Tapping a document section starts the reading activity instead of playing a video.
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(StudyCourseActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<StudyCourseActivity> reader = Robolectric.buildActivity(StudyCourseActivity.class, next).setup();
        final StudyCourseActivity a = reader.get();
        final ViewPager pages = (ViewPager) a.findViewById(R.id.vp_pdf);
        // The pager has an adapter only once the document has loaded, so the page count is checked
        // after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        assertTrue(pages.getAdapter().getCount() > 1);
        pages.setCurrentItem(1);
        // The page label counts from 1: pager item 1 shows "2/N".
        assertEquals("2/" + pages.getAdapter().getCount(), ((TextView) a.findViewById(R.id.tv_page)).getText().toString());
        // MuPDFActivity only has to start and provide a content view.
        assertTrue(start(MuPDFActivity.class, null).findViewById(android.R.id.content) != null);
        // reading counts study time, which the next sync sends to the server
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // In this course the reading time is stored under user course 9005.
                return a.dbHelper.getSession_time(9005, "304_item_1") >= 2;
            }
        });
        // Both the reader and the detail screen are ended before polling, and read stays null
        // until the server holds a record for item_1.
        reader.pause().stop().destroy();
        CourseDetailTest.detail.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PortalData.Study read = enrol(9005).study.get("item_1");
                return read != null && read.session_time >= 2;
            }
        });
    }

    @Test
    public void playBeforeAnySectionDoesNothingAndAFailedStreamWaitsForTheUser() throws Exception {
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        a.onClick(a.findViewById(R.id.iv_play)); // what a tap runs; the click stand-in only logs a crash
        assertFalse(video(a).isPlaying());
        a.findViewById(R.id.bg_play).performClick();
        waitPlaying(a, "/1.mp4");
        // the stream fails: it is played again only when the user asks
        Shadows.shadowOf(video(a)).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(video(a).isPlaying());
        // Answering the newest dialog positively plays the same stream again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitPlaying(a, "/1.mp4");
    }

    @Test
    public void nextAndPreviousPlayAChapterThatHasNoSections() throws Exception {
        // The empty chapters go in at index 0 and at the end, so the outline starts and ends with
        // a chapter that has no sections.
        PortalServer.state().course(303).chapters.add(0, emptyChapter("ch_0", "引言"));
        PortalServer.state().course(303).chapters.add(emptyChapter("ch_2", "附录"));
        login("zhangsan", "123456");
        CourseDetailOneActivity a = open(list(1, 0), 303);
        playRow(a, "第二节 执法程序");
        waitPlaying(a, "/C303/s2/1.mp4");
        // Finishing the last section moves on to the trailing empty chapter, whose title the
        // full-screen header then shows.
        finishPlaying(a);
        assertEquals("附录", text(a, R.id.tv_full_title));
        playRow(a, "第一节 执法主体");
        waitPlaying(a, "/C303/s1/1.mp4");
        // Going back from the first section lands on the leading empty chapter.
        a.findViewById(R.id.tv_full_before_speech).performClick();
        assertEquals("引言", text(a, R.id.tv_full_title));
    }

    @Test
    public void aSingleVideoKeepsTheClarityOfTheSectionPlayingAndGoesOnIntoAChapterWithoutSections() throws Exception {
        // The course's definition and a trailing empty chapter are set on the portal before login,
        // so the app's copy of the course has both.
        PortalServer.state().course(303).definition = 1;
        PortalServer.state().course(303).chapters.add(emptyChapter("ch_2", "附录"));
        login("zhangsan", "123456");
        SingleVideoActivity a = single(open(list(1, 0), 303), "303_item_1");
        waitPlaying(a, "/C303/s1/1.mp4");
        finishPlaying(a);
        waitPlaying(a, "/C303/s2/1.mp4");
        // Choosing low clarity partway through section 2 switches the current URI to that
        // section's _L stream.
        a.findViewById(R.id.rb01).performClick();
        assertTrue(Shadows.shadowOf(video(a)).getVideoURIString().endsWith("/C303/s2/1_L.mp4"));
        finishPlaying(a);
        assertEquals("附录", text(a, R.id.tv_title));
    }

    @Test
    public void offlineTheFinishedSectionIsRecordedNotTheOneSkipped() throws Exception {
        PortalData.Sco third = new PortalData.Sco();
        third.id = "item_3";
        third.title = "第三节 执法监督";
        third.folder = "s3";
        // A third section is added to the first chapter on the portal, and only this section gets
        // a local download record.
        PortalServer.state().course(303).chapters.get(0).items.add(third);
        login("zhangsan", "123456");
        CourseDetailOneActivity detail = open(list(1, 0), 303);
        Download_Course saved = new Download_Course();
        saved.setCourse_sco_id("303_item_3");
        // The record with status 5 and a device path is what lets section 3 play offline in this
        // test.
        saved.setStatus(5);
        detail.dbHelper.saveDownloadCourse(saved);
        detail.dbHelper.updateDownloadCoursePath("303_item_3", "/sdcard/C303/s3/1.mp4");
        playRow(detail, "第一节 执法主体");
        waitPlaying(detail, "/C303/s1/1.mp4");
        // Connectivity is cut only after section 1 has started streaming.
        network(NONE);
        // section 1 finishes; 2 has no download and is skipped; 3 plays from the device
        finishPlaying(detail);
        waitPlaying(detail, "/sdcard/C303/s3/1.mp4");
        // Skipping section 2 must not add a learn count for it.
        assertEquals(0, detail.dbHelper.getLearn_times(9001, "303_item_2"));
        SingleVideoActivity a = single(detail, "303_item_1");
        // The count is read before finishing in the single screen, so the check expects exactly
        // one more.
        int learnt = detail.dbHelper.getLearn_times(9001, "303_item_1");
        finishPlaying(a);
        waitPlaying(a, "/sdcard/C303/s3/1.mp4");
        assertEquals(0, detail.dbHelper.getLearn_times(9001, "303_item_2"));
        assertEquals(learnt + 1, detail.dbHelper.getLearn_times(9001, "303_item_1"));
        // with nothing downloaded after it, leaving records the section played, not the last one skipped
        detail.dbHelper.updateDownloadCourseStatus("303_item_3", 4);
        detail.findViewById(R.id.tv_full_before_speech).performClick();
        int thirdLearnt = detail.dbHelper.getLearn_times(9001, "303_item_3");
        // A new single video screen is built from the same intent as the earlier one.
        ActivityController<SingleVideoActivity> again = Robolectric.buildActivity(SingleVideoActivity.class, a.getIntent()).setup();
        playToTheEnd(again.get());
        again.pause().stop().destroy();
        playToTheEnd(detail);
        CourseDetailTest.detail.pause().stop().destroy();
        // After both screens play to the end and are left, section 3's learn count must be
        // unchanged.
        assertEquals(thirdLearnt, detail.dbHelper.getLearn_times(9001, "303_item_3"));
    }
}
