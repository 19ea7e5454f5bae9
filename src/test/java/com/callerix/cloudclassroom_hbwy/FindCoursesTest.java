/*
 * Drives the course-finding screens under Robolectric and checks two things: what their lists
 * show, and which screen each tap starts with which extras. A few static helpers carry every test.
 * logIn and main open the main tabs after logging in. shows and count poll through waitFor until
 * an adapter reaches a size. rows and texts flatten adapter rows into "text|" strings for contains
 * checks. tap and started click a row and then remove the next started Intent from the activity's
 * shadow. Robolectric only records started activities, so each test starts the screen it goes on
 * to check itself, by passing the recorded intent to start or list.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.bean.Teacher;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.MicroActivity;
import com.callerix.cloudclassroom_hbwy.ui.SerachActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 13-18: recommendations, categories by year, micro-courses, search, course lists, high-level forum. */
public class FindCoursesTest extends AppTest {

    /** Logs in, dropping the start of the home page from the started screens. */
    static void logIn() throws Exception {
        assertTrue(login("zhangsan", "123456") != null);
        // Removing the intent the login queued keeps it from lingering and being taken later for
        // the screen a tap opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in and opens the main tabs on the given tab, as the home menu does. */
    static MainActivity main(int title) throws Exception {
        logIn();
        // The title extra is a string resource id passed as an int, the same value the home menu
        // puts in, not the resolved text.
        return start(MainActivity.class, new Intent().putExtra("title", title));
    }

    /** Waits until the list holds at least n items. */
    static AdapterView<?> shows(final View list, final int n) throws Exception {
        // Requiring a non-null adapter keeps the returned list usable by rows and tap, which call
        // getAdapter() directly. The check is at least n, so extra rows such as a list header do
        // not fail the wait; count is used where the exact size matters.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) list).getAdapter() != null && ((AdapterView<?>) list).getCount() >= n;
            }
        });
        return (AdapterView<?>) list;
    }

    /** The texts of every row of the list, as its adapter draws them. */
    static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for every adapter position, so rows
            // off screen are rendered too and no recycled view carries stale text. For the
            // category grid this yields "微课|\n政治理论|\n..." as asserted further down.
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The texts of all visible text views under v. */
    static String texts(View v) {
        // A hidden or gone view drops its whole subtree, so placeholder views the adapter hides
        // never match a contains check.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // Each TextView's text is followed by '|' and children are visited depth-first in
            // order. The trailing bar lets year match a cell exactly rather than by prefix.
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static Intent started(final Activity a) throws Exception {
        // Peeks until an intent appears, then removes it, so each call consumes exactly one
        // started intent. If nothing is ever started, the outcome rests on waitFor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static Intent tap(Activity a, AdapterView<?> list, int pos) throws Exception {
        // The click gets a freshly built row view rather than an attached child, so positions off
        // screen can be tapped. The listener receives the adapter's id for pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        return started(a);
    }

    static void assertOpens(Class<?> cls, Intent intent) {
        // Compares class names from the intent's component; an intent without a component would
        // throw here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Opens a course list as the app started it and waits for its rows. */
    static CourseListActivity list(Intent intent, int n) throws Exception {
        CourseListActivity list = start(CourseListActivity.class, intent);
        // Waits for at least n rows before letting outstanding requests finish, so the returned
        // list has settled after the second load.
        shows(list.findViewById(R.id.delListView), n);
        waitRequestsDone(); // onStart loads the list again
        return list;
    }

    @Test
    public void recommendTabShowsBannerCoursesSubjectsTeachers() throws Exception {
        // The recommend tab fills three grids independently, and each is awaited on its own before
        // counts are checked.
        MainActivity main = main(R.string.fm_recommend);
        AdapterView<?> courses = shows(main.findViewById(R.id.gv_course), 2);
        AdapterView<?> subjects = shows(main.findViewById(R.id.gv_subject), 2);
        AdapterView<?> teachers = shows(main.findViewById(R.id.gv_teacher), 3);
        assertEquals(2, courses.getCount());
        // Concatenating both grids lets one contains check cover subjects and teachers together.
        String shown = rows(subjects) + rows(teachers);
        assertTrue(shown, shown.contains("新时代党的建设") && shown.contains("依法行政"));
        assertTrue(shown, shown.contains("王建国") && shown.contains("李明") && shown.contains("陈立"));
        // 空讲师隐藏的格子复用给讲师时重新显示
        RecommendTeacherAdapter cells = new RecommendTeacherAdapter(main, Arrays.asList(null, (Teacher) teachers.getItemAtPosition(0)), 1);
        // getView(0) renders the null entry. Feeding that view back as convertView for position 1
        // forces reuse, so the name view must be made visible again.
        View cell = cells.getView(1, cells.getView(0, null, teachers), teachers);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_teacher_name).getVisibility());
        // 广告栏：当前一页是第一条（课程 301）
        ViewPager banner = main.findViewById(R.id.vp_banner);
        // The ViewPager keeps several pages attached; the one whose left edge equals the pager's
        // scrollX is the page currently showing, and only its image is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).findViewById(R.id.iv_hotinfo).performClick();
            }
        }
        assertEquals(301, started(main).getIntExtra("course_id", 0));

        Intent detail = tap(main, courses, 1);
        assertOpens(CourseDetailOneActivity.class, detail);
        assertEquals(305, detail.getIntExtra("course_id", 0));
        Intent subject = tap(main, subjects, 1);
        assertOpens(CourseListActivity.class, subject);
        assertEquals(8, subject.getIntExtra("type", 0));
        assertEquals(201, subject.getIntExtra("subject_id", 0));
        Intent teacher = tap(main, teachers, 1);
        assertEquals(11, teacher.getIntExtra("type", 0));
        assertEquals(52, teacher.getIntExtra("teacher_id", 0));
        // 李明's courses
        CourseListActivity list = list(teacher, 3);
        String rows = rows((AdapterView<?>) list.findViewById(R.id.delListView));
        assertTrue(rows, rows.contains("党史中的重要会议") && rows.contains("公文写作基础") && rows.contains("数字政府建设读本"));
        // a course under 30 days old carries the new badge on its cover; its row still shows its texts
        ViewGroup shownRows = list.findViewById(R.id.delListView);
        int badges = 0;
        // Only attached children are checked, meaning rows laid out on screen. Every one must give
        // the course name a positive width, badge or not, and exactly one of them may show the
        // badge.
        for (int i = 0; i < shownRows.getChildCount(); i++) {
            View row = shownRows.getChildAt(i);
            badges += row.findViewById(R.id.iv_type).getVisibility() == View.VISIBLE ? 1 : 0;
            assertTrue(row.findViewById(R.id.course_name).getWidth() > 0);
        }
        assertEquals(1, badges);
    }

    /** Waits until the list holds exactly n items. */
    static AdapterView<?> count(final AdapterView<?> list, final int n) throws Exception {
        // Exact equality is used after a filter shrinks a list; an at-least check would already
        // pass on the unfiltered rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == n;
            }
        });
        return list;
    }

    /** Taps the year cell of the strip whose text is the given one. */
    static View year(Activity a, String text) {
        // Scans the direct children of the year strip for the first cell whose visible text starts
        // with text followed by '|'. It clicks that cell and returns it so callers can check its
        // position. If no cell matches, it fails and lists the whole strip's texts.
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.hsv_content);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (texts(strip.getChildAt(i)).startsWith(text + "|")) {
                strip.getChildAt(i).performClick();
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no year " + text + " in " + texts(strip));
    }

    /** Taps a category and waits for its subjects. */
    static void pick(AdapterView<?> categories, int pos, final AdapterView<?> subjects, final String subject)
            throws Exception {
        // The click passes a null view, so the category handler must rely on position alone. The
        // wait keys on a subject name because the new subjects arrive asynchronously, and the old
        // list could otherwise satisfy later counts.
        categories.performItemClick(null, pos, pos);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(subjects).contains(subject);
            }
        });
    }

    @Test
    public void categoryTabFiltersSubjectsByYearAndOpensTheirCourses() throws Exception {
        logIn();
        // Built through a controller so the test can later drive the activity through pause, stop,
        // restart and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("title", R.string.home_item01)).setup();
        MainActivity main = c.get();
        AdapterView<?> categories = shows(main.findViewById(R.id.gv_category), 4);
        assertEquals("微课|\n政治理论|\n业务知识|\n高层讲坛|\n", rows(categories));
        // 第一类（微课）的专题随即载入；列表头占位置 0
        AdapterView<?> subjects = shows(main.findViewById(R.id.listView), 3);
        assertTrue(rows(subjects).contains("微课精选") && rows(subjects).contains("一分钟微课"));
        subjects.performItemClick(null, 0, 0); // 列表头不是专题
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        pick(categories, 2, subjects, "依法行政");
        // Position 1 is the first real subject, after the header at 0.
        Intent intent = tap(main, subjects, 1);
        assertOpens(CourseListActivity.class, intent);
        assertEquals(8, intent.getIntExtra("type", 0));
        assertEquals(201, intent.getIntExtra("subject_id", 0));
        String rows = rows(list(intent, 2).<AdapterView<?>>findViewById(R.id.delListView));
        assertTrue(rows, rows.contains("行政执法规范") && rows.contains("公文写作基础"));

        pick(categories, 1, subjects, "党史学习教育");
        // Three rows are the header plus two subjects.
        assertEquals(3, subjects.getCount());
        Subject first = (Subject) subjects.getItemAtPosition(1);
        assertEquals("新时代党的建设", first.getName());
        // The year cell text is derived from create_time: a value starting "2019-" gives the cell
        // "2019年".
        year(main, first.getCreate_time().substring(0, 4) + "年");
        // Two rows means the header plus the one subject from that year, and that subject keeps
        // position 1.
        count(subjects, 2);
        assertEquals(first, subjects.getItemAtPosition(1));
        year(main, "所有年份");
        count(subjects, 3);

        // 选了年份，打开课程列表再回来：年份栏、标签与筛选一起回到所有年份
        String y = first.getCreate_time().substring(0, 4) + "年";
        year(main, y);
        count(subjects, 2);
        // The started intent is consumed but never launched; only the lifecycle round trip below
        // matters.
        tap(main, subjects, 1);
        // After coming back from the opened list, the subjects must be unfiltered again: three
        // rows.
        c.pause().stop().restart().resume();
        count(subjects, 3);
        // 选了年份再点没有年份栏的高层讲坛：它的专题不按那一年筛选
        year(main, y);
        count(subjects, 2);
        pick(categories, 3, subjects, "高层讲坛");
        // The forum category keeps all three rows even though a year was chosen before switching
        // to it.
        assertEquals(3, subjects.getCount());
    }

    @Test
    public void microCoursesOpenTheirCourseLists() throws Exception {
        logIn();
        // user_id is passed as a string extra.
        MicroActivity micro = start(MicroActivity.class, new Intent().putExtra("user_id", "11"));
        AdapterView<?> subjects = shows(micro.findViewById(R.id.listView), 2);
        assertEquals(2, subjects.getCount());
        assertTrue(rows(subjects).contains("微课精选") && rows(subjects).contains("一分钟微课"));
        // Unlike the category tab, this list has no header: it holds exactly two subjects and
        // position 0 is already a subject.
        Intent intent = tap(micro, subjects, 0);
        assertEquals(8, intent.getIntExtra("type", 0));
        assertEquals(901, intent.getIntExtra("subject_id", 0));
        String rows = rows(list(intent, 2).<AdapterView<?>>findViewById(R.id.delListView));
        assertTrue(rows, rows.contains("一分钟看懂新发展理念") && rows.contains("公文写作基础"));
    }

    @Test
    public void searchShowsMatchingCoursesAndRefusesEmptyText() throws Exception {
        MainActivity main = main(R.string.home_item01);
        ((SearchView) main.findViewById(R.id.search)).setQuery("建设", true);
        Intent intent = started(main);
        assertOpens(SerachActivity.class, intent);
        // Robolectric does not launch started activities, so the recorded intent is started by
        // hand.
        SerachActivity search = start(SerachActivity.class, intent);
        AdapterView<?> found = shows(search.findViewById(R.id.lv_course), 2);
        String rows = rows(found);
        assertTrue(rows, rows.contains("新时代党的建设总要求") && rows.contains("数字政府建设读本"));
        Intent detail = tap(search, found, 1);
        assertOpens(CourseDetailOneActivity.class, detail);
        // The detail screen's course_id must equal the id of the Course behind the tapped row.
        assertEquals(((Course) found.getItemAtPosition(1)).getId(), detail.getIntExtra("course_id", 0));

        // 搜索图标打开空的搜索页；空文本不搜索
        main.findViewById(R.id.iv_search).performClick();
        // Tapping the icon starts the search page with no query, and tv_search is then tapped with
        // an empty box.
        SerachActivity empty = start(SerachActivity.class, started(main));
        empty.findViewById(R.id.tv_search).performClick();
        assertEquals(main.getString(R.string.ui_search_empty), toastText());
        assertEquals(0, ((AdapterView<?>) empty.findViewById(R.id.lv_course)).getCount());
    }

    @Test
    public void newHotChannelAndSubjectListsWithPeriodAndMonthPickers() throws Exception {
        MainActivity main = main(R.string.fm_recommend);
        main.findViewById(R.id.tv_hot).performClick();
        String hot = rows(list(started(main), 2).<AdapterView<?>>findViewById(R.id.delListView));
        assertTrue(hot, hot.contains("新时代党的建设总要求") && hot.contains("行政执法规范"));
        main.findViewById(R.id.tv_channel).performClick();
        // The channel list is awaited at three rows and then checked to have exactly three.
        AdapterView<?> channel = list(started(main), 3).findViewById(R.id.delListView);
        assertEquals(3, channel.getCount());
        // A subject list is opened from a hand-built intent rather than from a tap.
        String subject = rows(list(new Intent().putExtra("type", 10).putExtra("subject_id", 202)
                .putExtra("courseid", 308), 2).<AdapterView<?>>findViewById(R.id.delListView));
        assertTrue(subject, subject.contains("数字政府建设读本") && subject.contains("领导干部心理健康"));

        main.findViewById(R.id.tv_new).performClick();
        Intent intent = started(main);
        // The new-courses list is opened with type 5, and its first window holds four courses.
        assertEquals(5, intent.getIntExtra("type", 0));
        CourseListActivity list = list(intent, 4);
        AdapterView<?> rows = count(list.<AdapterView<?>>findViewById(R.id.delListView), 4); // 30 天内
        ((AdapterView<?>) list.findViewById(R.id.times_riqi)).performItemClick(null, 2, 2); // 90 天
        // Widening the period to position 2 grows the list to six rows.
        count(rows, 6);
        // 年月选择：选出 90 天内课程最多的那个月
        java.util.Map<String, Integer> months = new java.util.HashMap<String, Integer>();
        String month = null;
        // Tallies the first seven characters (year-month) of each row's create_time. Strictly
        // greater means ties keep the month seen first: for rows in months A, A, B, B, B, A leads
        // until B's third row makes it 3 against 2.
        for (int i = 0; i < 6; i++) {
            String m = ((Course) rows.getItemAtPosition(i)).getCreate_time().substring(0, 7);
            months.put(m, months.containsKey(m) ? months.get(m) + 1 : 1);
            if (month == null || months.get(m) > months.get(month)) {
                month = m;
            }
        }
        // btn_select switches from the period picker to the year and month picker; a second press
        // switches back.
        list.findViewById(R.id.btn_select).performClick();
        java.util.Calendar now = java.util.Calendar.getInstance();
        int y = Integer.parseInt(month.substring(0, 4)), m = Integer.parseInt(month.substring(5));
        // When the chosen month lies outside the current year, position 1 of the year list is
        // tapped, the entry the test takes for that other year.
        if (y != now.get(java.util.Calendar.YEAR)) {
            ((AdapterView<?>) list.findViewById(R.id.times_year)).performItemClick(null, 1, 1);
        }
        // Month positions count back from the current month in the current year, or from 12 in the
        // other year. With now in month 5, target month 3 gives position 2; in the other year,
        // target month 11 gives position 1.
        int pos = (y == now.get(java.util.Calendar.YEAR) ? now.get(java.util.Calendar.MONTH) + 1 : 12) - m;
        ((AdapterView<?>) list.findViewById(R.id.times_month)).performItemClick(null, pos, pos);
        // The filtered list must hold exactly that month's tally, and every row must start with
        // the month.
        count(rows, months.get(month));
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(((Course) rows.getItemAtPosition(i)).getCreate_time().startsWith(month));
        }
        list.findViewById(R.id.btn_select).performClick(); // 回到期间选择：30 天
        count(rows, 4);
        Intent detail = tap(list, rows, 0);
        assertOpens(CourseDetailOneActivity.class, detail);
        // After returning to the 30-day window, row 0 opens course 305.
        assertEquals(305, detail.getIntExtra("course_id", 0));
    }

    @Test
    public void forumSubjectListsItsCoursesByYear() throws Exception {
        MainActivity main = main(R.string.home_item01);
        AdapterView<?> categories = shows(main.findViewById(R.id.gv_category), 4);
        AdapterView<?> subjects = shows(main.findViewById(R.id.listView), 3);
        pick(categories, 3, subjects, "高层讲坛（本期）");
        // The main screen's year strip is gone for the forum category.
        assertEquals(View.GONE, main.findViewById(R.id.hsv_view).getVisibility());
        // Position 2 is the second subject after the header; it opens a list of type 12 for
        // subject 702.
        Intent intent = tap(main, subjects, 2);
        assertEquals(12, intent.getIntExtra("type", 0));
        assertEquals(702, intent.getIntExtra("subject_id", 0));
        CourseListActivity list = list(intent, 2);
        AdapterView<?> rows = list.findViewById(R.id.delListView);
        assertEquals(2, rows.getCount());
        // Row 1 is the older of the two forum courses, and its year drives the filter below.
        Course old = (Course) rows.getItemAtPosition(1);
        assertEquals("高层讲坛：宏观经济形势", old.getCourse_name());
        View cell = year(list, old.getCreate_time().substring(0, 4) + "年");
        count(rows, 1);
        // 选中的年份滚到左起第二格
        HorizontalScrollView strip = list.findViewById(R.id.hsv_view);
        // Idling the main looper for a second lets the strip's scroll animation run, and
        // computeScroll applies the pending offset. The selected cell's left edge then sits
        // exactly one cell width past scrollX, which puts it second from the left when the cells
        // share a width.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        strip.computeScroll();
        assertEquals(cell.getWidth(), cell.getLeft() - strip.getScrollX());
        assertEquals(old.getId(), ((Course) rows.getItemAtPosition(0)).getId());
        // "全部" clears the year filter, bringing back both rows.
        year(list, "全部");
        count(rows, 2);
    }
}
