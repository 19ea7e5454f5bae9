/*
 * Runs MyDbHelper against a real SQLite file under Robolectric. Each test stores a user id in the
 * "config" preferences and gets a fresh helper for it. It seeds rows with raw SQL and checks what
 * the helper's queries and updates return. Most tests start from the courses fixture: four
 * courses, their enrolments, one assignment and two sections of course 1. Upgrade tests lower the
 * stored schema version, close the connection and reopen, so the next getInstance runs the
 * helper's upgrade path.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The per-user database and the rules of MyDbHelper the course screens rest on. */
public class DatabaseTest extends AppTest {

    /**
     * Counts only the helper's own tables: android_metadata is added by Android and
     * sqlite_sequence by SQLite for AUTOINCREMENT, so leaving them out keeps the expected count at
     * 17.
     */
    private static final String TABLES = "SELECT COUNT(*) FROM sqlite_master WHERE type='table'"
            + " AND name NOT IN ('android_metadata','sqlite_sequence')";

    /**
     * Every test here uses this same Application, so the preferences below and the helper's
     * database files all live in its storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences config = app.getSharedPreferences("config", 0);

    private MyDbHelper open(String userId) {
        // Drops the cached helper, so the getInstance below builds one for the user id just stored
        // rather than returning the previous one.
        MyDbHelper.releaseInstance();
        config.edit().putString("user_id", userId).commit();
        return MyDbHelper.getInstance(app);
    }

    /**
     * Values are bound as execSQL arguments, while table and column names are spliced in as given.
     * At least one value is expected, since the placeholder string starts with a single "?".
     */
    private static void insert(MyDbHelper db, String table, String columns, Object... values) {
        // One "?" per value, so three values give "?,?,?".
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.length; i++) {
            marks.append(",?");
        }
        db.getDbUtils().getDatabase().execSQL("insert into " + table + " (" + columns + ") values (" + marks + ")", values);
    }

    /** 课程 1（10 分钟，两节 1_a、1_b）必修学习中、课程 2 选修、课程 3 已完成（2023）、课程 4 已删除；通知 7 含课程 2 和 3 */
    private static MyDbHelper courses(MyDbHelper db) {
        for (int id = 1; id <= 4; id++) {
            // Only id 4 gets deleted=1, so course 4 is enrolled but flagged deleted.
            insert(db, "course", "id,course_no,course_name,duration,deleted", id, "C" + id, "课程" + id, 10, id == 4 ? 1 : 0);
        }
        String uc = "course_id,user_course_id,type,status,progress,assign_id,assign_name,complete_year";
        // Course 1 has progress 0.2 and assignment 5. The list test reads these back as "1/5/101",
        // and the progress bar starts from the 0.2.
        insert(db, "user_course", uc, 1, 101, 0, 0, 0.2, 5, "年度必修", "");
        // Course 2 is the only row with type 1, and getCourseList(2, …) returns it alone.
        insert(db, "user_course", uc, 2, 102, 1, 0, 0, 0, null, "");
        // Status 1, progress 1 and complete_year "2023" are what the completed-course queries
        // match on.
        insert(db, "user_course", uc, 3, 103, 0, 1, 1, 0, "", "2023");
        insert(db, "user_course", uc, 4, 104, 0, 0, 0, 0, "", "");
        // Two rows share assign_id 7, one for course 2 and one for course 3.
        // getUnstudiedCourseList returns both.
        insert(db, "assign", "assign_id,assign_name,course_id", 7, "春季", 2);
        insert(db, "assign", "assign_id,assign_name,course_id", 7, "春季", 3);
        // Both sections belong to enrolment 101 of course 1, which the study-time test writes
        // against.
        insert(db, "scorm", "course_id,course_sco_id,sco_id,user_course_id,type", 1, "1_a", "1_a", 101, 2);
        insert(db, "scorm", "course_id,course_sco_id,sco_id,user_course_id,type", 1, "1_b", "1_b", 101, 2);
        return db;
    }

    /**
     * Turns each course into "id/assign_id/user_course_id", so a whole list compares as one
     * string, e.g. "1/5/101".
     */
    private static List<String> ids(List<DownCourse> list) {
        List<String> ids = new ArrayList<String>();
        for (DownCourse c : list) {
            ids.add(c.getId() + "/" + c.getAssign_id() + "/" + c.getUser_course_id());
        }
        return ids;
    }

    private static Scorm scorm(MyDbHelper db, String courseScoId) {
        // Reads the section list with the fixed arguments (1, 0) and picks the section by
        // course_sco_id. Gives null when none matches.
        for (Scorm s : db.getScormList(1, 0)) {
            if (s.getCourse_sco_id().equals(courseScoId)) {
                return s;
            }
        }
        return null;
    }

    /** J52: no user, no database; each user gets their own file at version 6; an older one is rebuilt with its rows. */
    @Test
    public void eachUserOpensOwnDatabaseAndAnOlderVersionKeepsItsRows() throws Exception {
        MyDbHelper.releaseInstance();
        config.edit().remove("user_id").commit();
        // With no user_id stored, getInstance gives null instead of opening any database.
        assertNull(MyDbHelper.getInstance(app));

        MyDbHelper db = open("11");
        SQLiteDatabase sql = db.getDbUtils().getDatabase();
        // The file name starts with the user id: "11" gives 11_CloudClassRoom.db in the app's
        // database directory.
        assertEquals(app.getDatabasePath("11_CloudClassRoom.db").getPath(), sql.getPath());
        assertEquals(6, sql.getVersion());
        assertEquals(17, DatabaseUtils.longForQuery(sql, TABLES, null));
        // Puts one row each into the collection, download and lesson-location stores, so the
        // upgrade has data to carry over.
        db.saveCollectCourse(303);
        Download_Course download = new Download_Course();
        download.setCourse_sco_id("303_item_1");
        download.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
        db.saveDownloadCourse(download);
        db.updateScormJL(300, "2024-05-01 10:00:00", "303_item_1", 9001);

        // 旧版本留下的数据库
        sql.setVersion(5);
        // The version was lowered to 5 just before, so closing and reopening makes the helper see
        // an older schema and upgrade it.
        db.getDbUtils().close();
        db = open("11");
        sql = db.getDbUtils().getDatabase();
        assertEquals(6, sql.getVersion());
        assertEquals(17, DatabaseUtils.longForQuery(sql, TABLES, null));
        // All three seeded rows come through the upgrade: the collection, the completed download
        // and lesson location 300.
        assertTrue(db.isCollectCourse(303));
        assertTrue(db.isDownloadHave("303_item_1"));
        assertEquals(300, db.getLesson_location(9001, "303_item_1"));
        // No temp_6_11 copy is left in the database directory once the upgrade is over.
        assertFalse(app.getDatabasePath("temp_6_11_CloudClassRoom.db").exists());

        db = open("12");
        assertEquals(app.getDatabasePath("12_CloudClassRoom.db").getPath(), db.getDbUtils().getDatabase().getPath());
        // User 12 gets a separate file, and user 11's collected course 303 is not visible there.
        assertFalse(db.isCollectCourse(303));
    }

    /** The course lists read assign_id and user_course_id from the trailing columns. */
    @Test
    public void courseListsCarryTheirAssignmentAndEnrolment() {
        MyDbHelper db = courses(open("11"));
        assertEquals("[1/5/101]", ids(db.getCourseList(1, -1, null)).toString());
        assertEquals("[2/0/102]", ids(db.getCourseList(2, -1, null)).toString());
        // complete_year 2023 matches course 3. Year 2024 matches nothing, so that list is empty.
        assertEquals("[3/0/103]", ids(db.getCourseList(3, 2023, null)).toString());
        assertTrue(db.getCourseList(3, 2024, null).isEmpty());
        assertEquals("[3/0/103]", ids(db.getCourseListYWC("2023")).toString());
        // Unstudied courses come from assignment 7 and carry user_course_id -1, shown as "/-1".
        assertEquals("[2/7/-1, 3/7/-1]", ids(db.getUnstudiedCourseList()).toString());

        // 两节都下载了：已下载列表里课程只出现一次
        for (String sco : new String[]{"1_a", "1_b"}) {
            Download_Course d = new Download_Course();
            d.setCourse_sco_id(sco);
            d.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
            db.saveDownloadCourse(d);
        }
        // Type 4 lists downloaded courses. With both of course 1's sections complete, course 1
        // still appears once, with assign 0 and enrolment -1.
        assertEquals("[1/0/-1]", ids(db.getCourseList(4, 0, null)).toString());
    }

    /** Study time lands in one scorm_sync row per section; the progress bar and progress updates follow it. */
    @Test
    public void studyTimeAndProgressUpdates() {
        MyDbHelper db = courses(open("11"));
        // Session time is overwritten, not added: 60 then 120 leaves 120, not 180.
        db.updateScoSessionTime(60, "1_a", 101);
        db.updateScoSessionTime(120, "1_a", 101);
        // Each updateLearnTimes call adds one, so two calls give 2.
        db.updateLearnTimes(scorm(db, "1_a"), 101);
        db.updateLearnTimes(scorm(db, "1_a"), 101);
        db.updateScormJL(300, "2024-05-01 10:00:00", "1_a", 101);
        db.updateCurrentStudyDuration("1_b", 180, 101);
        // Enrolment 999 has no user_course row. This write is kept out of the upload lists counted
        // below.
        db.updateScoSessionTime(50, "1_a", 999);
        assertEquals(120, db.getSession_time(101, "1_a"));
        assertEquals(2, db.getLearn_times(101, "1_a"));
        assertEquals(300, db.getScormTime("1_a", 101));
        // 用户课程已不存在的记录不再上传
        assertEquals(2, db.getScormSync().size());
        assertEquals(2, db.getScorm_sync().size());
        // Both sync rows belong to course 1, so one course id is reported.
        assertEquals(1, db.getCourseID().size());
        assertEquals(2, db.getInfo(1, 101).size());

        // 120 s plus 180 s is 5 of the course's 10 minutes, i.e. 0.5. Adding the stored 0.2 gives
        // 0.7, reported as 70.0.
        DownCourse course = db.getCourseList(1, -1, null).get(0);
        // (120 + 180) 秒 / 10 分钟 + 0.2
        assertEquals(70.0, db.getprogressBar(1, course, 101), 0);
        // setScoTime clears the learn count and the upload list but keeps lesson location 300. The
        // bar then shows only the stored 0.6, as 60.0.
        db.setCourseProgress(1, 0.6, 101);
        db.setScoTime(1, 101);
        assertEquals(0.6, db.getprogress(101), 1e-6);
        assertEquals(0, db.getLearn_times(101, "1_a"));
        assertTrue(db.getScormSync().isEmpty());
        assertEquals(300, db.getScormTime("1_a", 101));
        assertEquals(60.0, db.getprogressBar(1, course, 101), 0);

        // At progress 1 the course leaves the in-study list, and the bar reads 100.0.
        db.setCourseProgress(1, 1, 101);
        assertTrue(db.getCourseList(1, -1, null).isEmpty());
        assertEquals(100.0, db.getprogressBar(1, course, 101), 0);
    }

    /** Download statuses: queue, pause on network loss, completion, and removal with the last enrolment. */
    @Test
    public void downloadStatusChanges() {
        MyDbHelper db = courses(open("11"));
        // A section with no download row reports -1 and NO_DOWNLOAD.
        assertEquals(-1, db.check_Download_Status("1_a"));
        assertEquals(DownloadStatus.NO_DOWNLOAD, db.DownloadStatus("1_a"));
        Download_Course a = new Download_Course();
        a.setCourse_sco_id("1_a");
        a.setStatus(DownloadStatus.WAIT);
        a.setCreate_time("2024-05-01 10:00:00");
        db.saveDownloadCourse(a);
        Download_Course b = new Download_Course();
        b.setCourse_sco_id("1_b");
        b.setStatus(DownloadStatus.WAIT);
        b.setCreate_time("2024-05-01 09:00:00");
        db.saveDownloadCourse(b);
        assertTrue(db.isWaitDownload());
        // Waiting downloads come out oldest create_time first: 1_b (09:00) before 1_a (10:00).
        assertEquals("1_b", db.getWaitDownloadCourse().get(0).getCourse_sco_id());

        db.updateDownloadCourseStatus("1_a", DownloadStatus.DOWNLOADING);
        db.updateDownloadCourseStatus("1_b", DownloadStatus.INIT);
        // DOWNLOADING and INIT both count as active, and neither is waiting.
        assertEquals(2, db.getDownloadingCourseCount());
        assertFalse(db.isWaitDownload());
        // onPause sends every active download back to the waiting list: both rows here.
        db.onPause();
        assertEquals(0, db.getDownloadingCourseCount());
        assertEquals(2, db.getWaitDownloadCourse().size());

        db.updateDownloadCourseStatus("1_a", DownloadStatus.PAUSE);
        assertEquals(1, db.getPauseDownloadCourse().size());
        db.updateDownloadCourseStatus("1_a", DownloadStatus.DOWNLOAD_COMPLETE);
        assertTrue(db.isDownloadHave("1_a"));
        assertFalse(db.isDownloadHave("1_b"));
        // True once any section of course 1 is complete.
        assertTrue(db.getDownLoad(1));
        a.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
        // Saving a again under the same course_sco_id adds no third row.
        db.saveDownloadCourse(a);
        assertEquals(2, db.getAllDownloadCourse().size());

        // 退选后没有选课记录：下载记录随之删除
        db.unelectiveCourse(1, "C1", 101);
        assertTrue(db.getCourseList(1, -1, null).isEmpty());
        assertTrue(db.getAllDownloadCourse().isEmpty());
    }

    /** J52: a table the new version cannot read does not take the old file with it. */
    @Test
    public void anUpgradeThatCannotCopyATableKeepsTheOldDatabase() {
        MyDbHelper db = open("11");
        db.saveCollectCourse(303);
        // 旧版本留下的一行新版本读不出
        insert(db, "collect_course", "course_id", new byte[]{1});
        // Forces the upgrade over a table holding a row the new schema cannot copy. The readable
        // row 303 must still be collected afterwards.
        db.getDbUtils().getDatabase().setVersion(5);
        db.getDbUtils().close();
        db = open("11");
        assertTrue(db.isCollectCourse(303));
        assertFalse(app.getDatabasePath("temp_6_11_CloudClassRoom.db").exists());
    }

    /** Lookups of a row that is not there give nothing; chat and photo lookups need both the id and the room. */
    @Test
    public void lookupsOfMissingRowsGiveNothing() {
        MyDbHelper db = courses(open("11"));
        insert(db, "chat", "id,relation_id,user_id", 1, "r1", 7);
        insert(db, "photo", "id,relation_id", 1, "r1");
        // A chat row is found only when both its id and its relation_id match.
        assertTrue(db.getdelchat(1, "r1"));
        assertFalse(db.getdelchat(2, "r1"));
        assertEquals(1, db.getPhoto(1, "r1").getId());
        assertNull(db.getPhoto(1, "r2"));
        assertNull(db.getPhoto(2, "r1"));
        // An unknown user's avatar comes back as an empty string, not null.
        assertEquals("", db.getAvatar(8));
        assertNull(db.findUserCourseById(9));
        assertNull(db.findClassCourseById(1));
        assertNull(db.getCourse(9));
        // An enrolment with no row reads as progress 0.
        assertEquals(0, db.getprogress(999), 0);
        // 没有课节记录的节照样记下学习次数
        db.updateSingleLearnTimes("9_a", 101);
        assertEquals(1, db.getLearn_times(101, "9_a"));
    }

    /** Removing course 1's downloads, by dropping the course or in the download manager, keeps course 10's. */
    @Test
    public void removingACourseKeepsTheDownloadsOfOtherCourses() {
        MyDbHelper db = courses(open("11"));
        // 10_a shares the leading "1" with course 1's sections. The checks below require course
        // 1's removals to match the course id as a whole and leave 10_a alone.
        for (String sco : new String[]{"1_a", "10_a"}) {
            Download_Course d = new Download_Course();
            d.setCourse_sco_id(sco);
            d.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
            db.saveDownloadCourse(d);
        }
        db.unelectiveCourse(1, "C1", 101);
        assertFalse(db.isDownloadHave("1_a"));
        assertTrue(db.isDownloadHave("10_a"));

        Download_Course d = new Download_Course();
        d.setCourse_sco_id("1_b");
        d.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
        db.saveDownloadCourse(d);
        // Removal from the download manager, by course number and id, drops 1_b in the same way.
        db.deleteYCCourse("C1", 1);
        assertFalse(db.isDownloadHave("1_b"));
        assertTrue(db.isDownloadHave("10_a"));
    }
}
