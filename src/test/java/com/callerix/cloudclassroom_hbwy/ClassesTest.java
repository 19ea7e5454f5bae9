/*
 * Walks the class screens against the server data. It covers the class lists in MainActivity,
 * ClassDetailActivity with its header tabs and grid, the classmate, album and chat screens the
 * grid opens, and the LocalWebActivity class pages. Static helpers flatten a list into one text
 * string per row, build waitFor conditions on row counts, open class 1 for user 11, and tap a grid
 * item to get the intent it starts. Tests chain from screen to screen by handing that intent to
 * start or buildActivity. Where a screen reloads in onStart, the tests call waitRequestsDone and
 * idle the main looper before reading rows again.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.ui.ChatActivity;
import com.callerix.cloudclassroom_hbwy.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.GroupListActivity;
import com.callerix.cloudclassroom_hbwy.ui.LocalWebActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.PersonDetailActivity;
import com.callerix.cloudclassroom_hbwy.ui.PhotoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classes: class lists, class detail, classmates, photo album, chat, class web pages (jobs 39-43, 45). */
public class ClassesTest extends AppTest {

    /** The texts each row of a list shows, one string per row (headers included). */
    static List<String> rows(AdapterView<?> list) {
        // Builds each row with a fresh getView(i, null, list), so the text follows the adapter's
        // current data and not whichever views happen to be on screen. A list without an adapter
        // gives an empty result.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), b);
            rows.add(b.toString());
        }
        return rows;
    }

    /**
     * Walks depth first and appends each visible TextView's text followed by '|', so a row with a
     * name and a status reads "name|status|". Only the TextView's own visibility is checked, not
     * that of its parents.
     */
    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /**
     * A waitFor condition that holds once the adapter exists and reports exactly n items,
     * including header and footer rows.
     */
    static Callable<Boolean> count(final AdapterView<?> list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        };
    }

    /** Logs in and forgets the screen the login opened. */
    static void logIn(String user, String password) throws Exception {
        login(user, password);
        // Drops the intents queued during login, so the next getNextStartedActivity returns only
        // what the test itself caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** 张三 opens class 1 as the class list does. */
    static ClassDetailActivity openClass() throws Exception {
        logIn("zhangsan", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class);
        // The same class_id and name extras the class list puts on its intent, as
        // classListsAndEndedClassRefused checks, plus a uuid.
        intent.putExtra("class_id", "1").putExtra("name", "春季处级干部进修班").putExtra("uuid", "1");
        ClassDetailActivity detail = start(ClassDetailActivity.class, intent);
        ListView list = (ListView) detail.findViewById(R.id.list);
        waitFor(count(list, 3)); // header + 2 required courses
        waitRequestsDone(); // onStart asks again
        return detail;
    }

    /** Taps an item of the class grid; checks the window title it sets and returns the screen it opens. */
    static Intent fromGrid(ClassDetailActivity detail, int pos, String title) {
        ListView list = (ListView) detail.findViewById(R.id.list);
        // The grid sits in the list's header row, so it is taken from a new view for position 0.
        GridView grid = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gridview);
        grid.performItemClick(null, pos, pos);
        // The window title is set by the tap itself, so it is checked before the started intent is
        // fetched.
        assertEquals(title, detail.getTitle());
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void classListsAndEndedClassRefused() throws Exception {
        logIn("lisi", "123456");
        // The title extra opens the main screen on the class section. Building by hand keeps the
        // controller, which the test later uses to restart the screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("title", R.string.home_item02));
        try {
            MainActivity main = c.setup().get();
            final ListView list = (ListView) main.findViewById(R.id.list);
            // In the default view this user has one ongoing class.
            waitFor(count(list, 1));
            assertEquals("青年干部理论学习班|进行中|", rows(list).get(0));

            assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout01).getVisibility()); // 班主任可见
            main.findViewById(R.id.relativeLayout01).performClick(); // 我管理的班级
            waitFor(count(list, 2));
            assertEquals("秋季科级干部培训班|已结束|", rows(list).get(1));
            // Row 1 is the ended class. Tapping it shows a toast and starts nothing.
            list.performItemClick(null, 1, 1);
            assertEquals("该班已结束，不能进行学习", toastText());
            assertNull(shadowOf(main).getNextStartedActivity());

            // The all-classes view lists only the classes in progress, two of them, in the order
            // checked below.
            main.findViewById(R.id.relativeLayout03).performClick(); // 全部班级：进行中的班级
            waitFor(count(list, 2));
            assertEquals("[春季处级干部进修班|进行中|, 青年干部理论学习班|进行中|]", rows(list).toString());
            list.performItemClick(null, 0, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ClassDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1", next.getStringExtra("class_id"));
            assertEquals("春季处级干部进修班", next.getStringExtra("name"));

            // Simulates returning from the class screen. After the reload and an idle looper, the
            // list must still show all classes and not fall back to the default view.
            c.pause().stop().restart().resume(); // 从班级返回：仍是全部班级
            waitRequestsDone();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[春季处级干部进修班|进行中|, 青年干部理论学习班|进行中|]", rows(list).toString());
        } finally {
            // Runs even when an assertion fails, so the main screen does not stay alive into the
            // next test.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void classDetailShowsPeriodsAndCourses() throws Exception {
        ClassDetailActivity detail = openClass();
        assertEquals("春季处级干部进修班", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) detail.findViewById(R.id.list);
        List<String> rows = rows(list);
        // 需完成必修、选修，已完成必修、选修
        assertTrue(rows.get(0), rows.get(0).contains("需完成必修学时：|3.5|需完成选修学时：|0.5|已完成必修学时：|1.5|已完成选修学时：|0.0|"));
        assertTrue(rows.get(1).contains("新时代党的建设总要求"));
        assertTrue(rows.get(2).contains("党史中的重要会议"));

        // The tabs come from a fresh header view. Tab 1 lists the elective courses, which leaves
        // the header plus one course.
        TabLayout tabs = (TabLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        waitFor(count(list, 2));
        assertTrue(rows(list).get(1).contains("一分钟看懂新发展理念"));
        ClassDetailActivity.mHandler.sendEmptyMessage(666); // 从课程返回时 onStart 重新加载：仍是选修
        waitRequestsDone();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list).toString(), rows(list).get(1).contains("一分钟看懂新发展理念"));
        tabs.getTabAt(0).select();
        waitFor(count(list, 3));

        // Position 2 is the second required course. Its intent must carry course 302, courseType 2
        // and enrolment 9009.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseDetailOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(302, next.getIntExtra("course_id", 0));
        assertEquals(2, next.getIntExtra("courseType", 0));
        assertEquals(9009, next.getIntExtra("user_course_id", 0));
    }

    @Test
    public void classmatesFilterAndDetail() throws Exception {
        // Grid item 0 opens the classmate list, and the tap sets the title 同学名单.
        Intent next = fromGrid(openClass(), 0, "同学名单");
        GroupListActivity group = start(GroupListActivity.class, next);
        assertEquals("同学名单", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        final ListView users = (ListView) group.findViewById(R.id.lv_user);
        waitFor(count(users, 3));
        assertEquals("[张三|, 王五|, 赵六|]", rows(users).toString());

        ((EditText) group.findViewById(R.id.et_search)).setText("赵");
        waitFor(count(users, 1));
        // Clicks a view built by getView, so it is the row's own click listener that starts the
        // person screen.
        users.getAdapter().getView(0, null, users).performClick();
        PersonDetailActivity person = start(PersonDetailActivity.class, shadowOf(group).getNextStartedActivity());
        assertEquals("赵六", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void photoAlbumLikeDeleteUpload() throws Exception {
        Intent next = fromGrid(openClass(), 1, "班级相册");
        PhotoActivity album = start(PhotoActivity.class, next);
        final GridView grid = (GridView) album.findViewById(R.id.gv_photo);
        // Class 1 has three photos.
        waitFor(count(grid, 3));
        // 新照片在前：803 李四（2 赞）、802 赵六（0 赞）、801 张三（自己的，可删除）
        assertEquals("[李四|2|, 赵六|0|, 张三|1|删除|]", rows(grid).toString());

        // Likes the second photo, which has 0 likes, then re-reads the rows until that one shows
        // 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_zan).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(grid).get(1).equals("赵六|1|");
            }
        });

        // The third photo belongs to the user and is the only row with a delete label. It goes
        // only after the dialog's positive button is pressed.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(count(grid, 2));

        // Upload starts a picker. The test answers it with a content URI whose stream the shadow
        // content resolver serves as three bytes.
        album.findViewById(R.id.tv_upload).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(album.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(count(grid, 3));
        // The uploaded photo comes first, owned by the user, with 0 likes and a delete label.
        assertEquals("张三|0|删除|", rows(grid).get(0));
    }

    @Test
    public void chatInOrderSendOlderAndEmptyRefused() throws Exception {
        ClassDetailActivity detail = openClass();
        for (int i = 1; i <= 20; i++) { // 李四 posts 20 more messages to class 1
            // Posts from user 12 go straight to the server and do not pass through the app, so the
            // chat receives them as another member's messages.
            post("http://www.training-portal.example/tm/device/chat!submit.do", "relation_id=1&user_id=12&content=m" + i);
        }
        // The timer threads alive before the chat opens. After it closes, every timer thread left
        // must be one of these.
        final List<Thread> timers = timers();
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, fromGrid(detail, 2, "班级交流"));
        try {
            ChatActivity chat = c.setup().get();
            final PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list);
            final ListView list = pull.getRefreshableView();
            waitFor(count(list, 22)); // 最新 20 条，旧的在前（另有下拉刷新的头、尾两行）
            List<String> rows = rows(list);
            // Row 0 is the pull-to-refresh header. Rows 1 and 20 are therefore the oldest (m1) and
            // the newest (m20) of the 20 latest messages.
            assertTrue(rows.get(1), rows.get(1).endsWith("李四|m1|"));
            assertTrue(rows.get(20).endsWith("李四|m20|"));

            chat.findViewById(R.id.iv_send).performClick(); // 空消息不发送
            // The send progress view pd stays hidden, which shows that no send was started.
            assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());

            pullDown(pull); // 下拉加载更早的消息（已删除的 703 不在其中）
            // Three older messages arrive: 22 + 3 = 25 rows.
            waitFor(count(list, 25));
            assertTrue(rows(list).get(1).endsWith("李四|欢迎大家来到进修班！|"));
            assertTrue(rows(list).get(3).endsWith("赵六|请问心得什么时候交？|"));

            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
            chat.findViewById(R.id.iv_send).performClick();
            // Sending adds one row, giving 26. The new message sits at index 24, just above the
            // footer at 25.
            waitFor(count(list, 26));
            assertTrue(rows(list).get(24).endsWith("张三|明天见|"));
        } finally {
            c.pause().stop().destroy();
        }
        waitFor(new Callable<Boolean>() { // 关闭后轮询的计时线程结束
            public Boolean call() {
                return timers.containsAll(timers());
            }
        });
    }

    @Test
    public void chatFailureHidesProgress() throws Exception {
        // The chat intent is taken while the network still works, so opening the class itself
        // succeeds.
        Intent open = fromGrid(openClass(), 2, "班级交流");
        // The old port is kept and restored in finally, so later tests reach the server again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // 网络不通：连接被拒绝
        try {
            ChatActivity chat = start(ChatActivity.class, open);
            waitRequestsDone();
            shadowOf(Looper.getMainLooper()).idle();
            // After the failed load the loading dialog must not be left showing.
            assertFalse(chat.dialog_loading.isShowing());
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
            chat.findViewById(R.id.iv_send).performClick();
            waitRequestsDone();
            shadowOf(Looper.getMainLooper()).idle();
            // After the failed send the progress view pd is hidden again.
            assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void classPagesLoadWithClassId() throws Exception {
        logIn("zhangsan", "123456");
        // Each pair holds a page name and the server path the web view must load for it.
        String[][] pages = {{"班级评价", "clazz!appraise.do"}, {"查看班级评价", "clazz!detail.do"},
                {"教学评估", "evaluation.do"}, {"考试中心", "exam_user!classExam.do"}};
        for (String[] page : pages) {
            LocalWebActivity web = start(LocalWebActivity.class,
                    new Intent().putExtra("name", page[0]).putExtra("class_id", "3"));
            assertEquals(page[0], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            // The loaded URL takes class_id from the intent and user_id 11 from the logged-in
            // user.
            assertEquals("http://learning-portal.example/tm/device/" + page[1] + "?class_id=3&user_id=11",
                    shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        }
    }

    /** The user scrolls the list to its top and pulls it down. */
    static void pullDown(PullToRefreshListView pull) throws Exception {
        // Puts the first row at the top before the gesture, then idles so the scroll takes effect.
        pull.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // 按下，越过触摸阈值开始拖动，稍拉（下拉刷新），拉过头部（松开刷新），松开
        int[] ys = {100, 130, 134, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // The events are 20 ms apart at x = 100 and share the down time t, so together they
            // form one gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            pull.dispatchTouchEvent(e);
            // Returns each event to the pool once it has been dispatched.
            e.recycle();
        }
    }

    /** The threads of the app's timers. */
    static List<Thread> timers() {
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    /** A classmate's request straight to the server (through the proxy the server set). */
    static void post(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST carrying the form body.
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // The server must answer 200. The response stream is closed afterwards so the connection
        // is released.
        assertEquals(200, con.getResponseCode());
        con.getInputStream().close();
    }
}
