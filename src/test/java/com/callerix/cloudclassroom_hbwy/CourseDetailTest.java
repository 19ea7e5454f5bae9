/*
 * Exercises the course list and course detail screens against PortalServer data. It covers opening
 * courses, enrolling, dropping by button, swipe and edit mode, likes, favourites, notes, comments
 * and the exam entry. list opens CourseListActivity for a list type and subject and waits for
 * rows; position and row then locate a course in it. open taps that row and builds the detail
 * screen from the started intent, keeping its controller in the static detail field. Assertions
 * check the screen, the server state (through enrol or PortalServer.state()) and the local
 * database through dbHelper.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.LocalWebActivity;
import com.callerix.stubserver.PortalData;
import com.callerix.stubserver.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 19-23 and 28-30: course details, enrol and drop, like and collect, notes, ratings, exam. */
public class CourseDetailTest extends AppTest {

    /** Opens a course list as the learning centre or a subject cell does and waits for its rows. */
    static CourseListActivity list(int type, int subject) throws Exception {
        // type picks the list (the tests use 1, 2, 3, 8 and 13) and subject_id narrows it, with 0
        // where no subject is passed.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
        i.putExtra("type", type);
        i.putExtra("subject_id", subject);
        i.putExtra("name", "课程");
        final CourseListActivity list = start(CourseListActivity.class, i);
        final ListView lv = (ListView) list.findViewById(R.id.delListView);
        // Waits for at least one row, so this helper cannot open a list that is expected to be
        // empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        // The rows may be rebuilt after the first load, so the helper waits for requests to finish
        // before anything is read.
        waitRequestsDone(); // onStart loads the list again
        return list;
    }

    /**
     * Scans the adapter items for a DownCourse with that id and skips other item types. -1 means
     * the course is not listed.
     */
    static int position(CourseListActivity list, int courseId) {
        ListView lv = (ListView) list.findViewById(R.id.delListView);
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            Object o = lv.getAdapter().getItem(p);
            if (o instanceof DownCourse && ((DownCourse) o).getId() == courseId) {
                return p;
            }
        }
        return -1;
    }

    static View row(CourseListActivity list, int courseId) {
        ListView lv = (ListView) list.findViewById(R.id.delListView);
        // Idles the main looper for 100 ms so the list has laid out its children before one is
        // picked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Child views are indexed from the first visible position, so the adapter position is
        // offset by it. A course that is off screen or not listed gives an index outside the
        // children, and getChildAt returns null.
        return lv.getChildAt(position(list, courseId) - lv.getFirstVisiblePosition());
    }

    /** The last detail screen opened, to end it as leaving it does. */
    static ActivityController<CourseDetailOneActivity> detail;

    /** Taps the course's row and opens the detail screen the tap starts; waits for its tabs. */
    static CourseDetailOneActivity open(CourseListActivity list, int courseId) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.delListView);
        int p = position(list, courseId);
        // The click starts the detail intent. The test builds that activity itself so it keeps the
        // controller.
        lv.performItemClick(null, p, p);
        detail = Robolectric.buildActivity(CourseDetailOneActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity()).setup();
        final CourseDetailOneActivity a = detail.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view pager getting an adapter marks the detail tabs as ready.
                return a.mPageVp.getAdapter() != null;
            }
        });
        return a;
    }

    /**
     * Collects the text of every TextView under v, depth first, one per line. Unlike
     * ClassesTest.texts, it ignores visibility.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds the server enrolment with that id. It returns null once the enrolment has been
     * dropped, which the drop tests assert.
     */
    static PortalData.Enrol enrol(int userCourseId) {
        for (PortalData.Enrol e : PortalServer.state().enrols) {
            if (e.id == userCourseId) {
                return e;
            }
        }
        return null;
    }

    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toastText());
            }
        });
    }

    static void waitText(final android.app.Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a, id));
            }
        });
    }

    @Test
    public void detailsShowHeaderSectionsTabsAndTheServerStudyRecord() throws Exception {
        login("zhangsan", "123456");
        // Course 303 from the type 1 list, with enrolment 9001 of user 11.
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        assertEquals("行政执法规范", text(a, R.id.tv_other_course_name));
        assertEquals("4人选课", text(a, R.id.person_other_num));
        assertEquals("(1)", text(a, R.id.tv_other_num));
        // The detail opens on page 1, the outline. Tapping the intro tab moves to page 0.
        assertEquals(1, a.mPageVp.getCurrentItem());
        String outline = texts(a.findViewById(R.id.ll_list));
        assertTrue(outline, outline.contains("第一章 执法程序") && outline.contains("第一节 执法主体")
                && outline.contains("第二节 执法程序"));
        a.findViewById(R.id.id_intro_tv).performClick();
        assertEquals(0, a.mPageVp.getCurrentItem());
        assertTrue(texts(a.mPageVp).contains("讲解行政执法的基本规范。"));
        // the server's study record (item_1 at 300 s) is merged into the local one
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.dbHelper.getScormTime("303_item_1", 9001) == 300;
            }
        });
    }

    @Test
    public void everyStudyRecordOfTheServerIsMerged() throws Exception {
        // A second server record, for item_2, dated now with lesson_location 120. That is the
        // value getScormTime must report for item_2 after the merge.
        PortalData.Study second = new PortalData.Study();
        second.last_learn_time = PortalData.now();
        second.lesson_location = 120;
        enrol(9001).study.put("item_2", second);
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        // neither section has a local record yet: the first one must not end the merge
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.dbHelper.getScormTime("303_item_1", 9001) == 300
                        && a.dbHelper.getScormTime("303_item_2", 9001) == 120;
            }
        });
    }

    @Test
    public void enrolTurnsTheButtonRaisesTheCountAndListsTheCourse() throws Exception {
        login("zhangsan", "123456");
        // Course 306 under subject 701, which nobody has joined yet: 0 enrolled.
        final CourseDetailOneActivity a = open(list(8, 701), 306);
        assertEquals("参加该课程", text(a, R.id.tv));
        assertEquals("0人选课", text(a, R.id.person_other_num));
        a.findViewById(R.id.tv).performClick();
        // After enrolling, the button offers to drop the course and the count rises from 0 to 1.
        waitText(a, R.id.tv, "退选该课程");
        assertEquals("1人选课", text(a, R.id.person_other_num));
        // A freshly opened type 2 list must now contain 306.
        assertTrue(position(list(2, 0), 306) >= 0);
    }

    @Test
    public void dropFromTheDetailScreen() throws Exception {
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(2, 0), 308);
        assertEquals("退选该课程", text(a, R.id.tv));
        a.findViewById(R.id.tv).performClick();
        // Dropping asks for confirmation first. Only the positive button goes ahead.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(a, R.id.tv, "参加该课程");
        // Enrolment 9004 is gone from the server, and no local enrolment row for course 308
        // remains.
        assertNull(enrol(9004));
        assertFalse(a.dbHelper.isUserCourseHave(308, -1, 0));
    }

    @Test
    public void dropBySwipe() throws Exception {
        login("zhangsan", "123456");
        final CourseListActivity list = list(2, 0);
        // swipe the row of 304 to the left, then tap the delete button it shows and confirm
        View r = row(list, 304);
        ListView lv = (ListView) list.findViewById(R.id.delListView);
        // Touches the row's vertical centre and moves from x 600 to x 300 within 100 ms, a
        // leftward swipe.
        float y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
        // The revealed delete action opens a dialog. clickText presses its button by the label 退选.
        r.findViewById(R.id.delete_action).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "退选");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return position(list, 304) < 0;
            }
        });
        assertNull(enrol(9005));
        // A value of 0 or less from getOptionalUserCourseId means there is no local enrolment for
        // course 304.
        assertFalse(list.dbHelper.getOptionalUserCourseId(304) > 0);
    }

    @Test
    public void dropSeveralAtOnceInEditMode() throws Exception {
        login("zhangsan", "123456");
        final CourseListActivity list = list(2, 0);
        final ListView lv = (ListView) list.findViewById(R.id.delListView);
        // Edit mode turns item clicks into selections. Both courses are selected, then removed
        // together by the delete button.
        list.findViewById(R.id.tv_edit).performClick();
        // Passes the on-screen row view with the click, so the selection is made against the real
        // row.
        lv.performItemClick(row(list, 308), position(list, 308), 0);
        lv.performItemClick(row(list, 304), position(list, 304), 0);
        list.findViewById(R.id.btn_deteleC).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An empty adapter shows both courses are gone, as these two were the list's only
                // rows.
                return lv.getAdapter().getCount() == 0;
            }
        });
        assertNull(enrol(9004));
        assertNull(enrol(9005));
        // each course's own enrolment is removed locally
        assertFalse(list.dbHelper.getOptionalUserCourseId(308) > 0);
        assertFalse(list.dbHelper.getOptionalUserCourseId(304) > 0);
    }

    /**
     * Searches depth first and clicks every TextView whose text equals the label. It does not stop
     * at the first match.
     */
    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    @Test
    public void likeFollowsTheServerAndIsRefusedTwice() throws Exception {
        login("zhangsan", "123456");
        CourseListActivity list = list(8, 101);
        final View r = row(list, 301);
        // Course 301 starts with 2 likes. After the tap, the row must show 3 and user 11 must be
        // in the server's likes for the first course.
        assertEquals("2", ((TextView) r.findViewById(R.id.tv_zan)).getText().toString());
        r.findViewById(R.id.ll_zan).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(((TextView) r.findViewById(R.id.tv_zan)).getText().toString());
            }
        });
        assertTrue(PortalServer.state().courses.get(0).likes.contains(11));
        // The second tap comes only after the count shows 3, and it is refused with a toast.
        r.findViewById(R.id.ll_zan).performClick();
        waitToast("您已经点过赞了！");
    }

    @Test
    public void collectListsTheCourseInFavouritesAndRemovesIt() throws Exception {
        login("zhangsan", "123456");
        CourseListActivity list = list(8, 101);
        // Collecting is checked right after the tap, without waiting, so it is stored locally at
        // once.
        row(list, 301).findViewById(R.id.iv_shoucang).performClick();
        assertTrue(list.dbHelper.isCollectCourse(301));
        // List type 13 shows the favourites, with 301 first.
        CourseListActivity favourites = list(13, 0);
        assertEquals(0, position(favourites, 301));
        // Tapping the same icon in the favourites list uncollects the course, and that list drops
        // it at once.
        row(favourites, 301).findViewById(R.id.iv_shoucang).performClick();
        assertFalse(list.dbHelper.isCollectCourse(301));
        assertEquals(-1, position(favourites, 301));
    }

    @Test
    public void notesShowTheSavedNoteAndSaveAnEdit() throws Exception {
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(1, 0), 303);
        a.findViewById(R.id.id_notes_tv).performClick();
        final EditText et = (EditText) a.findViewById(R.id.et_advise);
        // Waits for the server's saved note to appear in the editor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return et.getText().toString().equals("第一节要点：执法主体必须合法。");
            }
        });
        et.setText("执法主体、程序都要合法。");
        a.findViewById(R.id.tv_save).performClick();
        waitToast("笔记保存成功");
        // The server keys notes by user id and course id, here 11_303.
        assertEquals("执法主体、程序都要合法。", PortalServer.state().notes.get("11_303"));
    }

    @Test
    public void notesOfACourseNotEnrolledAreRefused() throws Exception {
        login("zhangsan", "123456");
        CourseDetailOneActivity a = open(list(8, 701), 306);
        a.findViewById(R.id.id_notes_tv).performClick();
        ((EditText) a.findViewById(R.id.et_advise)).setText("笔记");
        a.findViewById(R.id.tv_save).performClick();
        // Refused at once with a toast, since course 306 is not joined. No note is stored under
        // 11_306.
        assertEquals("请先参加该课程", toastText());
        assertNull(PortalServer.state().notes.get("11_306"));
    }

    @Test
    public void commentsAreListedAndSentWithStarsButNotEmpty() throws Exception {
        login("zhangsan", "123456");
        final CourseDetailOneActivity a = open(list(8, 101), 301);
        a.findViewById(R.id.id_evaluate_tv).performClick();
        final LinearLayout comments = (LinearLayout) a.findViewById(R.id.ll_comment);
        // Course 301 has two comments on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getChildCount() == 2;
            }
        });
        assertTrue(texts(comments).contains("讲得很透彻。"));
        // An empty comment is refused with a toast.
        a.findViewById(R.id.tv_send).performClick();
        assertEquals("评价内容不能为空！", toastText());
        ((RatingBar) a.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) a.findViewById(R.id.et_comment)).setText("条理清楚。");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getChildCount() == 3;
            }
        });
        assertTrue(texts(comments).contains("条理清楚。"));
        // The server's comment list spans all courses, which is why it holds 4 while course 301
        // shows 3 rows.
        assertEquals(4, PortalServer.state().comments.size());
    }

    @Test
    public void examOpensOnlyOnceTheCourseIsLearnt() throws Exception {
        login("zhangsan", "123456");
        CourseDetailOneActivity a = open(list(1, 0), 303);
        // Course 303 is not learnt yet, so the exam tap only shows a toast.
        a.findViewById(R.id.iv_exam).performClick();
        assertEquals("如需考试，请学完本课程！", toastText());
        // Course 302 from the type 3 list is learnt. Its exam opens LocalWebActivity named 课程考试,
        // carrying the detail screen's own enrolment id.
        CourseDetailOneActivity done = open(list(3, 0), 302);
        done.findViewById(R.id.iv_exam).performClick();
        Intent web = Shadows.shadowOf(done).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("课程考试", web.getStringExtra("name"));
        assertEquals(done.mUser_CourseID, web.getIntExtra("user_course_id", 0));
        assertTrue(done.mUser_CourseID > 0);
    }
}
