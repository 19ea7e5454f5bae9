/*
 * Drives the learning centre from login through the home page into the main screen, then checks
 * its counters, the course lists it opens and the study record. The static helpers chain together:
 * learnCenter reaches the main screen, list taps an entry and starts the course list that the tap
 * launched, rows turns each adapter row into a name-plus-progress string, and join formats those
 * strings for comparison. offline marks every network as disconnected, so later steps read from
 * local tables or the cache. Each check polls with waitFor because the screens fill in their data
 * asynchronously.
 */
package com.callerix.cloudclassroom_hbwy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.adapter.AssignAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.HomePageActivity;
import com.callerix.cloudclassroom_hbwy.ui.LocalWebActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.StudyFilesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs 34-38: the learning centre's counters, course lists and study record. */
public class LearnCenterTest extends AppTest {

    /** 登录后从首页“学习中心”进入主界面的学习中心页 */
    static ActivityController<MainActivity> learnCenter() throws Exception {
        HomePageActivity home = HomeTest.home();
        // The intent from the home page tap is started directly, and the title check confirms that
        // it led to the learning centre.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, HomeTest.tap(home, 2)).setup();
        assertEquals("学习中心", ((TextView) c.get().findViewById(R.id.tv_title)).getText().toString());
        return c;
    }

    /** 点学习中心的一项，打开它启动的课程列表，等列表显示出 n 门课 */
    static CourseListActivity list(MainActivity main, int entry, final int n) throws Exception {
        main.findViewById(entry).performClick();
        // The click only records the intended start; getNextStartedActivity returns that intent so
        // the list activity can be built from it.
        final CourseListActivity list = start(CourseListActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        // The wait requires exactly n rows, so a list that is still loading or that holds extra
        // courses does not pass.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).length == n;
            }
        });
        waitRequestsDone(); // onStart loads the list again
        return list;
    }

    static CourseListAdapter adapter(CourseListActivity list) {
        return (CourseListAdapter) ((ListView) list.findViewById(R.id.delListView)).getAdapter();
    }

    /** 每行显示的“课程名 进度” */
    static String[] rows(CourseListActivity list) {
        CourseListAdapter a = adapter(list);
        String[] rows = new String[a.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter inflate a fresh row each time, so each string
            // reflects that row's data and not a recycled view.
            View v = a.getView(i, null, (ViewGroup) list.findViewById(R.id.delListView));
            View progress = v.findViewById(R.id.ll_bottom);
            // Progress is appended only when the bottom block is visible, e.g. "行政执法规范 25.0%" for
            // a video course but just "数字政府建设读本" for one whose progress is hidden.
            rows[i] = text(v, R.id.course_name) + (progress.getVisibility() == View.VISIBLE ? " " + text(v, R.id.tv_progress) : "");
        }
        return rows;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String join(String[] a) {
        // Arrays.toString yields the "[a, b]" form that the assertions spell out.
        return java.util.Arrays.toString(a);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // One disconnected Wi-Fi info is used for the active network, Wi-Fi and mobile alike, so
        // any of these connectivity queries sees no connection.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(cm).setActiveNetworkInfo(off);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
    }

    @Test
    public void countersComeFromTheServerAndOfflineFromTheLocalTables() throws Exception {
        final ActivityController<MainActivity> c = learnCenter();
        final TextView unstudied = (TextView) c.get().findViewById(R.id.tv_unstudiedbixiu);
        final TextView studying = (TextView) c.get().findViewById(R.id.tv_bixiu);
        // The counters arrive asynchronously, so the unselected count is checked only after the
        // studying count has reached 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return studying.getText().toString().equals("正在学习必修课程 (2)");
            }
        });
        assertEquals("本年度未选必修课程 (2)", unstudied.getText().toString());

        // 断网：未选必修数取自本地批次表（尚未打开过该列表，为0），在学必修数取自本地选课表
        offline();
        // Clearing the label first makes the later wait accept only a value written after going
        // offline, not the one left over from the online load.
        studying.setText("");
        // On each poll the activity cycles through pause and resume, so the counters are read
        // again while offline.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                c.pause().resume(); // 选课表由主界面的 user_course!all.do 写入，可能还在路上
                return studying.getText().toString().equals("正在学习必修课程 (2)");
            }
        });
        assertEquals("本年度未选必修课程 (0)", unstudied.getText().toString());
    }

    @Test
    public void unstudiedRequiredCoursesByAssignment() throws Exception {
        MainActivity main = learnCenter().get();
        CourseListActivity list = list(main, R.id.rl_unstudiedbixiu, 2);
        assertEquals("[新时代党的建设总要求, 高层讲坛：宏观经济形势]", join(rows(list)));

        // The batch label opens a popup, which is then the newest popup window recorded by
        // Robolectric.
        list.findViewById(R.id.tv_pici).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView assigns = (ListView) popup.getContentView().findViewById(R.id.assign_list);
        assertEquals(2, assigns.getCount());
        assertEquals("本年度第二批必修课程", text(assigns.getAdapter().getView(1, null, assigns), R.id.tv_assign_name));
        // 同名批次为蓝色；复用这一行的其他批次恢复原色
        AssignAdapter named = new AssignAdapter(list, list.dbHelper.getAssignNameList(), "本年度第二批必修课程");
        TextView reused = (TextView) named.getView(0, named.getView(1, null, assigns), assigns).findViewById(R.id.tv_assign_name);
        assertEquals(list.getResources().getColor(R.color.text_dark), reused.getCurrentTextColor());
        // Choosing row 1 closes the popup and narrows the list from two courses to the one in that
        // batch.
        assigns.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("[高层讲坛：宏观经济形势]", join(rows(list)));
    }

    @Test
    public void requiredAndElectiveCoursesInProgressWithProgress() throws Exception {
        MainActivity main = learnCenter().get();
        // 303 已在服务器学了 5 分钟（共 20 分钟）；304 是文档课，不显示进度
        assertEquals("[公文写作基础 0.0%, 行政执法规范 25.0%]", join(rows(list(main, R.id.rl_bixiu, 2))));
        assertEquals("[数字政府建设读本, 领导干部心理健康 0.0%]", join(rows(list(main, R.id.rl_xuanxiu, 2))));
    }

    @Test
    public void completedCoursesByYear() throws Exception {
        MainActivity main = learnCenter().get();
        final CourseListActivity list = list(main, R.id.rl_yiwancheng, 2);
        assertEquals("[一分钟看懂新发展理念 100.0%, 党史中的重要会议 100.0%]", join(rows(list)));
        // The year tabs are children of hsv_content; the test expects child 2 to give an empty
        // list and child 1 a single course.
        final ViewGroup years = (ViewGroup) list.findViewById(R.id.hsv_content);
        years.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).length == 0;
            }
        });
        years.getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).length == 1;
            }
        });
        assertEquals("[党史中的重要会议 100.0%]", join(rows(list)));
    }

    @Test
    public void studyRecordPageAndPerYearFigures() throws Exception {
        MainActivity main = learnCenter().get();
        main.findViewById(R.id.rl_studyfiles).performClick();
        // The study record entry opens a web page at the portal's user_record.do address with
        // user_id 11.
        assertEquals(HomeTest.PORTAL + "user_record.do?user_id=11", HomeTest.loadedUrl(Shadows.shadowOf(main).getNextStartedActivity()));

        // The per-year figures screen is started on its own with a plain intent.
        final StudyFilesActivity files = start(StudyFilesActivity.class, new Intent(main, StudyFilesActivity.class));
        final int[] ids = {R.id.tv_item01, R.id.tv_item02, R.id.tv_item03, R.id.tv_item04, R.id.tv_item05, R.id.tv_item06, R.id.tv_item07};
        final String[] figures = new String[ids.length];
        final Callable<Boolean> read = new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < ids.length; i++) {
                    figures[i] = text(files.getWindow().getDecorView(), ids[i]);
                }
                // The figures count as loaded once the first one is non-empty.
                return !figures[0].isEmpty();
            }
        };
        waitFor(read);
        // 年计划50；网上0.5（305）、班级1.5（302）、项目8、学历4、其他2；未完成34
        assertEquals("[50.0, 0.5, 1.5, 8.0, 4.0, 2.0, 34.0]", join(figures));
        ((ViewGroup) files.findViewById(R.id.hsv_content)).getChildAt(2).performClick();
        // After switching year, the wait also needs the last figure to read 50.0, so the previous
        // year's 34.0 still on screen is not mistaken for the new values.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read.call() && figures[6].equals("50.0");
            }
        });
        assertEquals("[50.0, 0.0, 0.0, 0.0, 0.0, 0.0, 50.0]", join(figures));

        // 断网打开学习档案：只读缓存
        offline();
        LocalWebActivity records = start(LocalWebActivity.class, new Intent().putExtra("name", main.getString(R.string.studyfiles)));
        // Offline, the local web screen's WebView is set to LOAD_CACHE_ONLY, so the record can
        // only come from the cache.
        assertEquals(WebSettings.LOAD_CACHE_ONLY, ((WebView) records.findViewById(R.id.mWebView)).getSettings().getCacheMode());
    }
}
