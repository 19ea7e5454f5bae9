/*
 * Per-user SQLite storage for the classroom app, reached through a lazily built singleton that
 * opens a database named after the user_id kept in the "config" preferences and wraps it in an
 * xUtils DbUtils. Its methods read and write notices, courses and their user, class and favourite
 * links, chat and photo rows, downloadable resources, course sections, download queue rows whose
 * numeric status is moved between values, and per-section study records. Course lists are built
 * from shared SQL fragments and mapped by getListCourseList, which reads extra join columns by
 * position from the end of each row. Study progress comes from summing scorm_sync session times
 * over a course's sections. The scorm_sync update helpers change an existing row when
 * isHaveScormSync finds one and insert a new row otherwise. Many methods catch DbException, print
 * it and return an empty list, null, 0, -1 or false.
 */
package com.callerix.cloudclassroom_hbwy.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.bean.Assign;
import com.callerix.cloudclassroom_hbwy.bean.Channel;
import com.callerix.cloudclassroom_hbwy.bean.Chat;
import com.callerix.cloudclassroom_hbwy.bean.Class_Course;
import com.callerix.cloudclassroom_hbwy.bean.CollectCourse;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.DownCourse;
import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.bean.Download_resource;
import com.callerix.cloudclassroom_hbwy.bean.GroupList;
import com.callerix.cloudclassroom_hbwy.bean.MyMultimedia;
import com.callerix.cloudclassroom_hbwy.bean.Notice;
import com.callerix.cloudclassroom_hbwy.bean.NoticeInfo;
import com.callerix.cloudclassroom_hbwy.bean.Photo;
import com.callerix.cloudclassroom_hbwy.bean.Resource;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.bean.Scorm_Sync;
import com.callerix.cloudclassroom_hbwy.bean.User_Class;
import com.callerix.cloudclassroom_hbwy.bean.User_Course;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库辅助类(初次调用该类的实例,必须传递Context对象; 退出程序时将该类实例置空;)
 */
public class MyDbHelper {
    /**
     * The xUtils handle for the current user's database, which every query below goes through; it
     * stays null if building the database throws in the constructor.
     */
    private DbUtils dbUtils;
    private static final String DBNAME = "CloudClassRoom.db";// 数据库名称
    /**
     * Shared instance, volatile so the double-checked lock in getInstance publishes a fully built
     * helper; releaseInstance sets it back to null.
     */
    public static volatile MyDbHelper instance;
    /**
     * The "config" preferences, reassigned in both getInstance and the constructor; only its
     * user_id entry is read here.
     */
    private static SharedPreferences sp;
    /**
     * Common start of the course-list queries, a distinct select of every course column, to which
     * a column fragment and a from clause are appended.
     */
    String strsql = "select distinct course.*";
    /**
     * Three user_course columns added after course.* for list type 1; ifnull turns missing values
     * into 0, an empty name and -1, and getListCourseList reads them by position as the last three
     * columns, so their order here must stay assign_id, assign_name, user_course_id.
     */
    String strUserSql = ", ifnull(user_course.assign_id,0), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) ";
    /**
     * Two assign columns for list type -1, defaulting to 0 and an empty name; getListCourseList
     * reads them as the last two columns of each row.
     */
    String strAssignSql = ", ifnull(assign.assign_id,0), ifnull(assign.assign_name,'') ";

    /**
     * 初始化数据库辅助类(每个用户一个数据库)
     *
     * @param context
     */
    private MyDbHelper(Context context) {
        // Reads the same user_id key that getInstance has already checked before calling this
        // private constructor.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id", "no");
        try {
            // Opens or creates a file named from the user id, e.g. user 42 gives
            // 42_CloudClassRoom.db, at schema version 6, so each user id gets its own rows; the
            // listener passed in creates the tables for the 17 entity classes listed below.
            dbUtils = XutilsDbUpdateHelper.build(context, user_id + "_" + DBNAME, 6, new XutilsDbUpdateHelper.XutilsCreateTabListener() {
                @Override
                public void createTab(DbUtils dbUtils) throws Exception {
                    XutilsDbUpdateHelper.createTable(dbUtils, Notice.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, User_Course.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Course.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Channel.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Download_Course.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Resource.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Chat.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Class_Course.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, MyMultimedia.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Photo.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Scorm.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Scorm_Sync.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, User_Class.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Download_resource.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, Assign.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, NoticeInfo.class);
                    XutilsDbUpdateHelper.createTable(dbUtils, CollectCourse.class);
                }
            });
        } catch (Exception e) {
            // Failure is only printed, leaving dbUtils null for the life of this instance.
            e.printStackTrace();
        }
    }

    // 双重锁获取单例模式 必须传递Context
    public static MyDbHelper getInstance(Context context) {
        // Double-checked locking: the unsynchronized test skips the lock once an instance exists,
        // and the second test inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (MyDbHelper.class) {
                if (instance == null) {
                    sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String user_id = sp.getString("user_id", "no");
                    // With no user_id stored the default "no" comes back, no helper is built and
                    // the method returns null, so callers must handle null until a user id is
                    // saved.
                    if (!user_id.equals("no")) {
                        instance = new MyDbHelper(context);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Dropping the reference makes the next getInstance read user_id again, which is how a
     * different user's database file gets opened.
     */
    public static void releaseInstance() {
        instance = null;
    }

    public DbUtils getDbUtils() {
        return this.dbUtils;
    }

    /**
     * 判断是否存在此推送
     *
     * @param id
     * @return
     */
    public boolean isNoticeWith(int id) {
        Notice mNotice = null;
        try {
            // True when a notice row with this id exists; a query failure reads as absent.
            mNotice = dbUtils.findFirst(Selector.from(Notice.class).where(
                    "id", "=", id));
            if (mNotice != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据收到的通知ID将其数据库中的内容更改
     *
     * @param notice
     */
    public void updateIsContent(Notice notice) {
        // Values are bound in placeholder order: content, create_time, then the id used by the
        // where clause. SQL errors are not caught in this method.
        Object args[] = {notice.getContent(), notice.getCreate_time(),
                notice.getId()};
        dbUtils.getDatabase().execSQL(
                "update notice set content=?,create_time=? where id=?", args);// 执行拼装好的sql语句
    }

    /**
     * 获取通知列表
     *
     * @return
     */
    public List<Notice> getNoticeList(String uuid) {
        List<Notice> list = new ArrayList<Notice>();
        try {
            // Notices for the uuid, largest id first because the second orderBy argument asks for
            // descending order; on failure the empty list created above is returned.
            list = dbUtils.findAll(Selector.from(Notice.class)
                    .where("uuid", "=", uuid).orderBy("id", true));
            return list;
        } catch (DbException e) {
            e.printStackTrace();
            return list;
        }
    }

    public String getAvatar(int user_id) {
        List<Chat> chats;
        // The inner query keeps one chat row per user_id and avatar pair; the outer filter narrows
        // that to the requested user, and the avatar of the first resulting row is returned, or an
        // empty string when none match or the query fails.
        String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id="
                + user_id;
        try {
            chats = dbUtils.findAll(Chat.class, sql);
            if (chats.size() > 0) {
                return chats.get(0).getAvatar();
            }
            return "";
        } catch (DbException e) {
            return "";
        }
    }

    public int getIntNewNotice(String uuid) {
        List<Notice> list = null;
        int size = 0;
        try {
            // Counts unread notices (is_read equal to 0) of this uuid by loading the matching
            // rows; updateIsRead is what takes a notice out of this count. Returns 0 when the
            // query fails.
            list = dbUtils.findAll(Selector.from(Notice.class).where("is_read", "=", "0")
                    .and("uuid", "=", uuid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null) {
            size = list.size();
            if (size > 0) {
                return size; // 有新通知
            }
        }
        return size;
    }

    public void saveCollectCourse(int course_id) {
        CollectCourse collectCourse = new CollectCourse();
        collectCourse.setCourse_id(course_id);
        // The collect time is stored so the favourites list of getCourseList flag 13 can sort
        // newest first.
        String currentTime = DateUtil.getCurrentTime();
        collectCourse.setCollect_time(currentTime);
        try {
            // Saving only when isCollectCourse finds no row keeps one collect_course row per
            // course for calls through this method; a repeated call does nothing.
            if (!isCollectCourse(course_id)) {
                dbUtils.save(collectCourse);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteCollectCourse(int course_id) {
        try {
            // Removes every collect_course row for the course; no match is not an error.
            dbUtils.delete(CollectCourse.class, WhereBuilder.b("course_id", "=", course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程ID号判断是否已收藏
     *
     * @return
     */
    public boolean isCollectCourse(int course_id) {
        CollectCourse collectCourse = null;
        try {
            // True when any collect_course row has this course id; a failed query reads as not
            // collected.
            collectCourse = dbUtils.findFirst(Selector.from(CollectCourse.class)
                    .where("course_id", "=", course_id));
            if (collectCourse != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 根据通知ID获取其是否已经阅读
     */
    public int getIsRead(int id) {
        Notice notice = null;
        try {
            notice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 0 both for an unread notice and for an id with no row or a failed query, so callers
        // cannot tell those cases apart.
        return notice == null ? 0 : notice.getIs_read();
    }

    /**
     * 将已经阅读的通知保存在数据库中 根据id
     */
    public void updateIsRead(int id) {
        // Sets is_read to 1, which removes the notice from the count of getIntNewNotice.
        String sql = "update notice set is_read = 1 where id = '" + id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程ID号判断是否存在于数据库中
     *
     * @return
     */
    public boolean isCourseHave(int id) {
        Course mCourse = null;
        try {
            // Matches any course row with this id, including rows whose deleted flag is set,
            // unlike findCourseById.
            mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", id));

            if (mCourse != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据课程 ID 删除课程
     *
     * @return
     */
    public boolean deleteCourseById(int id) {
        // Allows xUtils to wrap the delete in a transaction.
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.delete(Course.class, WhereBuilder.b("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getPhotoSize(String relation_id) {
        try {
            // Number of photo rows for the relation_id, found by loading them all; 0 on failure.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).
                    where("relation_id", "=", relation_id));
            if (list != null) {
                return list.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据ID号查课程
     *
     * @param id 课程ID
     */
    public Course findCourseById(int id) {
        try {
            // Only a row whose deleted flag is 0 is returned; a deleted or missing course gives
            // null.
            List<Course> list = dbUtils.findAll(Selector.from(Course.class)
                    .where("id", "=", id).and("deleted", "=", 0));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getMaxPhotoId(String relation_id) {
        int id = 0;
        try {
            // Descending id order puts the largest id for the relation first; with no photos or a
            // failed query the result is 0.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true));
            if (list != null) {
                if (list.size() > 0) {
                    id = list.get(0).getId();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 聊天室播放消息的
     *
     * @return
     */
    public ArrayList<GroupList> getGroupList() {
        ArrayList<GroupList> groupList = new ArrayList<GroupList>();
        try {
            // Copies the rows into a fresh ArrayList, so the caller gets a non-null list, empty
            // when nothing is found or the query fails.
            List<GroupList> found = dbUtils.findAll(Selector.from(GroupList.class));
            if (found != null) {
                groupList.addAll(found);
            }
        } catch (DbException e) {

            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * 课件列表
     *
     * @param relation_id
     * @return
     */
    public List<Resource> getResource(String relation_id, boolean isDown) {
        List<Resource> list = new ArrayList<>();
        try {
            // isDown true returns every resource of the relation; false returns only resources
            // whose download_resource row is in status 3, newest create_time first.
            if (isDown) {
                list = dbUtils.findAll(Selector.from(Resource.class).where("relation_id",
                        "=", relation_id));
            } else {
                // sqlEscapeString adds the quotes around the relation id, so it is compared as a
                // string literal.
                String sql = "select resource.* from resource inner join download_resource on download_resource.resource_id=resource.id where download_resource.status = 3 and resource.relation_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(relation_id)) + " order by resource.create_time desc";
                list = dbUtils.findAll(Resource.class, sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取课程列表
     *
     * @return
     */
    public List<Course> getCourseList() {
        List<Course> list = new ArrayList<Course>();
        try {
            // All course rows, deleted ones included, in table order.
            list = dbUtils.findAll(Selector.from(Course.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 课件列表
     *
     * @param category
     * @return
     */
    public List<Resource> getResources(String category) {
        List<Resource> resource = null;
        try {
            // Unlike most list getters here, this returns null rather than an empty list when the
            // query throws.
            resource = dbUtils.findAll(Selector.from(Resource.class).where("category",
                    "=", category));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resource;
    }

    public Photo getPhoto(int start, String relation_id) {
        try {
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id)
                    .and("id", "==", start));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取图片
     *
     * @param start_index 查询条数
     * @param relation_id
     * @return
     */
    public List<Photo> getPhotos(int start_index, String relation_id) {
        try {
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true)
                    .limit(start_index));
            if (list != null) {
                return list;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据课程ID号判断是否存在于用户课程中
     *
     * @return
     */
    public boolean isUserCourseHave(int course_id, int type, int assign_Id) {
        User_Course mCourse = null;
        try {
            // True when any user_course row has the course_id, whatever its type or assign.
            mCourse = dbUtils.findFirst(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id));

            if (mCourse != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getChatSize(String relation_id) {
        int size = 0;
        try {
            // Returns whether at least one chat row exists for the relation, not a count.
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("relation_id",
                    "=", relation_id));
            if (list != null) {
                size = list.size();
                return size > 0 ? true : false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 聊天
     *
     * @param start_index 查询条数
     * @param relation_id
     * @return
     */
    public List<Chat> getChats(int start_index, String relation_id) {
        try {
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true)
                    .limit(start_index));
            if (list != null) {
                return list;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void deleteChat(int delid) {
        try {
            // Deletes the chat row with this id; SQLite treats == the same as =.
            dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", delid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载分页
     *
     * @param relation_id
     * @return
     */
    public int getMaxChatId(String relation_id) {
        int id = 0;
        try {
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relation_id).orderBy("id", true));
            if (list.size() > 0 && list != null) {
                id = list.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    public boolean getdelchat(int msg_id, String relation_id) {
        try {
            // True when message msg_id still exists within that relation.
            List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("id", "==", msg_id)
                    .and("relation_id", "=", relation_id));
            if (list != null) {
                return list.size() > 0;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据课程ID号查找用户课程
     *
     * @return
     */
    public User_Course findUserCourseById(int course_id) {
        User_Course mCourse = null;
        try {
            // First user_course row for the course, of whichever type; null when none exists.
            List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mCourse;
    }

    /**
     * 根据zan_id查zan_count
     *
     * @param zan_id
     */
    public int getZanCount(int zan_id) {
        try {
            // Looks the photo up by id and returns its zan_count, 0 when it is missing.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("id",
                    "==", zan_id));
            if (list != null) {
                if (list.size() > 0)
                    return list.get(0).getZan_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置点赞个数
     *
     * @param id
     * @param zan
     * @param zan_count
     */
    public void setzan(int id, int zan, int zan_count) {
        Object[] args = {zan, zan_count, id};
        // Both the like state and the count are overwritten with the caller's values; nothing is
        // incremented here.
        dbUtils.getDatabase().execSQL("update photo set zan=?,zan_count=? where id=?", args);
    }

    /**
     * 获取用户课程列表
     *
     * @return
     */
    public List<User_Course> getUserCourseList() {
        List<User_Course> list = new ArrayList<User_Course>();
        try {
            // All user_course rows, largest id first.
            list = dbUtils.findAll(Selector.from(User_Course.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据ID号删除 用户  选修 - 必修 课程关系 库中的课程
     *
     * @param id
     * @return
     */
    public boolean deleteUserCourseById(int id) {
        try {
            // Removes every user_course row for the course, of any type. true comes back whenever
            // execSQL does not throw, even if no row matched.
            String sql = "delete from user_course where course_id=" + id;
            dbUtils.getDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据课程ID号判断是否存在于班级课程中
     *
     * @return
     */
    public boolean isClassCourseHave(int course_id) {
        Class_Course mCourse = null;
        try {
            // True when the course belongs to any class_course row.
            mCourse = dbUtils.findFirst(Selector.from(Class_Course.class)
                    .where("course_id", "=", course_id));

            if (mCourse != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据课程ID号查找班级课程
     *
     * @return
     */
    public Class_Course findClassCourseById(int course_id) {
        Class_Course mCourse = null;
        try {
            // First class_course row for the course, or null.
            List<Class_Course> list = dbUtils.findAll(Selector.from(Class_Course.class)
                    .where("course_id", "=", course_id));
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mCourse;
    }

    /**
     * 获取所有班级课程
     *
     * @return
     */
    public List<Class_Course> getClassCourse() {
        List<Class_Course> list = new ArrayList<Class_Course>();
        try {
            // All class_course rows, largest id first.
            list = dbUtils.findAll(Selector.from(Class_Course.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据课程ID号删除班级课程
     *
     * @param id
     * @return
     */
    public boolean deleteClassCourseById(int id) {
        try {
            // Removes the course from every class it is linked to; true unless execSQL throws.
            String sql = "delete from class_course where course_id=" + id;
            dbUtils.getDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one SQL text per flag and maps it through getListCourseList; class_id is reused as a
     * completion year prefix (flag 3), a category id (flags 8 and 10) or a class id (flag 9), and
     * lecturer only matters for flag 11.
     */
    public List<DownCourse> getCourseList(int flag, int class_id, String lecturer) {
        String sql = null;
        switch (flag) {
            case 1:// 选修
                // Flags 1 and 2 differ only in user_course.type, 0 or 1; both keep status 0 rows
                // and append strUserSql so each course carries its assign and user_course_id.
                sql = strsql + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id where user_course.status = 0 and user_course.type=0 and course.deleted = 0 order by user_course.elective_time desc";
                break;
            case 2:// 必修
                sql = strsql + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id where user_course.status = 0 and user_course.type=1 and course.deleted = 0 order by user_course.elective_time desc";
                break;
            case 3:// 必修已完成
                // Completed rows are those with status 1 whose complete_year text starts with
                // class_id, e.g. 7 gives like '7%'; user_course.type is not filtered here, unlike
                // getCourseListYWC.
                sql = strsql + strUserSql
                        + " from course inner join user_course on user_course.course_id= course.id where user_course.status = 1 and user_course.complete_year like '"
                        + class_id + "%' and course.deleted = 0 order by course.course_no";
                break;
            case 4:// 已下载
                // Same query as getDownCourseList.
                sql = strsql
                        + " from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where user_course.user_course_id=scorm.user_course_id and course.deleted = 0 order by download_course.[create_time] desc";
                break;
            case 5:// 最新课程
                // The returned string is compared as text with datetime(create_time), so it must
                // use the same date layout for the comparison to order correctly.
                String month = DateUtil.getBetweenTime(-30);
                sql = strsql
                        + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and datetime(create_time) > '"
                        + month + "' and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 6:// 最热课程
                sql = strsql
                        + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 2 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 7:// 精品批次
                sql = strsql
                        + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 3 and course.deleted = 0 ORDER BY channel.sn";
                break;
            case 8:// 专题课程
                // The four patterns match class_id as one item of the comma-separated category
                // text: for 5, '%,5,%' finds '3,5,7', '5,%' finds '5,7', '%,5' finds '3,5' and the
                // bare comparison finds '5', while '15,2' matches none of them.
                sql = strsql + " from course where (category like '%,"
                        + class_id
                        + ",%' or category like '"
                        + class_id
                        + ",%' or category like '%,"
                        + class_id + "' or category like " + class_id + ") and course.deleted = 0 order by course.course_no";
                break;
            case 9:// 班级课程
                sql = strsql
                        + " from course inner join user_course on user_course.course_id= course.id inner join class_course on class_course.course_id = course.id where class_course.class_id = "
                        + class_id + " and course.deleted = 0 order by course.course_no";
                break;
            case 10:// 专题下全部课程
                // Builds exactly the same text as flag 8.
                sql = strsql + " from course where (category like '%,"
                        + class_id
                        + ",%' or category like '"
                        + class_id
                        + ",%' or category like '%,"
                        + class_id
                        + "' or category like " + class_id + ") and course.deleted = 0 order by course.course_no";
                break;
            case 11:// 我的讲授
                // The lecturer is quoted by sqlEscapeString; String.valueOf turns a null lecturer
                // into the text null.
                sql = strsql + " from course where lecturer = " + DatabaseUtils.sqlEscapeString(String.valueOf(lecturer)) + " and course.deleted = 0 order by course.course_no";
                break;
            case 13:// 我的收藏
                // Favourites join collect_course, newest collect_time first; the course deleted
                // flag is not checked for this flag.
                sql = strsql + " from course inner join collect_course on collect_course.course_id= course.id order by collect_course.collect_time desc";
                break;

            // Any other flag, 12 included, leaves sql null before it is handed to
            // getListCourseList.
            default:
                break;
        }
        // Only flags 1 to 3 append strUserSql, so only they are mapped with type 1 to read its
        // three trailing columns; every other flag gets type 0 and default assign values.
        if (flag < 4 && flag > 0) {
            return getListCourseList(sql, 1);
        } else {
            return getListCourseList(sql, 0);
        }
    }

    //读取未读通知内的课程
    public List<DownCourse> getUnstudiedCourseList() {
        List<DownCourse> list = new ArrayList<>();
        // Only the first Assign row's assign_id is used, so the result covers one assign; with no
        // Assign rows an empty list is returned.
        List<Assign> assignList = getAssignList();
        if (assignList.size() > 0) {
            int assign_id = assignList.get(0).getAssign_id();
            String sql = strsql + strAssignSql
                    + " from course inner join assign on assign.course_id= course.id where assign.assign_id=" + assign_id + " and course.deleted = 0 order by course.course_no";
            // type -1 makes getListCourseList read the two strAssignSql columns at the end of each
            // row.
            return getListCourseList(sql, -1);
        }
        return list;
    }

    // 获取未读通知
    public List<Assign> getAssignList() {
        List<Assign> assignList = new ArrayList<>();
        try {
            // Every Assign row in table order; the empty list made above on failure.
            assignList = dbUtils.findAll(Assign.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return assignList;
    }

    // 根据通知名读取未读通知内的课程
    public List<DownCourse> getUnstudiedPCCourseList(String assignname) {
        List<DownCourse> list = new ArrayList<>();
        // Same as getUnstudiedCourseList, but the assign is picked by name and the query has no
        // order by.
        List<Assign> assignList = getAssignList(assignname);
        if (assignList.size() > 0) {
            int assign_id = assignList.get(0).getAssign_id();
            String sql = strsql + strAssignSql
                    + " from course inner join assign on assign.course_id= course.id where assign.assign_id=" + assign_id + " and course.deleted = 0";
            return getListCourseList(sql, -1);
        }
        return list;
    }

    // 根据通知名获取未读通知
    private List<Assign> getAssignList(String assign_name) {
        List<Assign> assignList = new ArrayList<>();
        try {
            // Assign rows whose assign_name equals the given name exactly.
            assignList = dbUtils.findAll(Selector.from(Assign.class).where("assign_name", "=", assign_name));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return assignList;
    }

    //获取未读通知人
    public List<Assign> getAssignNameList() {
        List<Assign> assignName = new ArrayList<>();
        try {
            // group by assign_id yields one Assign row per assign_id; on failure the empty list
            // created above comes back.
            assignName = dbUtils.findAll(Assign.class, "select * from assign  group by assign_id");
            int size = assignName.size();
            if (size > 0) {
                return assignName;
            }
        } catch (DbException e) {
            return assignName;
        }
        return assignName;
    }

    //已下载
    public List<DownCourse> getDownCourseList() {
        List<DownCourse> list = new ArrayList<DownCourse>();
        // A course appears only if one of its sections has a download_course row and that
        // section's user_course_id equals the joined user_course row's; distinct removes repeats
        // caused by several sections.
        String sql = strsql
                + " from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where user_course.user_course_id=scorm.user_course_id and course.deleted = 0 order by download_course.[create_time] desc";
        list = getListCourseList(sql, 0);
        return list;
    }

    /**
     * Runs any course query and turns each row into a DownCourse; type picks how trailing columns
     * are read: 1 for three strUserSql columns, -1 for two strAssignSql columns, any other value
     * for fixed defaults.
     */
    public List<DownCourse> getListCourseList(String sql, int type) {
        List<DownCourse> list = new ArrayList<DownCourse>();
        try {
            // Columns are looked up by name, so the query must return every course column read
            // below, which course.* provides.
            Cursor cursor = dbUtils.execQuery(sql);
            while (cursor.moveToNext()) {
                DownCourse course = new DownCourse();
                course.setId(cursor.getInt(cursor.getColumnIndex("id")));
                course.setCourse_no(cursor.getString(cursor
                        .getColumnIndex("course_no")));
                course.setCourse_name(cursor.getString(cursor
                        .getColumnIndex("course_name")));
                course.setCategory(cursor.getString(cursor
                        .getColumnIndex("category")));
                course.setCourse_introduction(cursor.getString(cursor
                        .getColumnIndex("course_introduction")));
                course.setLogo1(cursor
                        .getString(cursor.getColumnIndex("logo1")));
                course.setLogo2(cursor
                        .getString(cursor.getColumnIndex("logo2")));
                course.setCourse_type(cursor.getInt(cursor
                        .getColumnIndex("course_type")));
                course.setCourseware_type(cursor.getInt(cursor
                        .getColumnIndex("courseware_type")));
                course.setLecturer(cursor.getString(cursor
                        .getColumnIndex("lecturer")));
                course.setLecturer_avatar(cursor.getString(cursor
                        .getColumnIndex("lecturer_avatar")));
                course.setLecturer_introduction(cursor.getString(cursor
                        .getColumnIndex("lecturer_introduction")));
                course.setElective_count(cursor.getInt(cursor
                        .getColumnIndex("elective_count")));
                course.setComment_score(cursor.getDouble(cursor
                        .getColumnIndex("comment_score")));
                course.setComment_count(cursor.getInt(cursor
                        .getColumnIndex("comment_count")));
                course.setPeriod(cursor.getDouble(cursor
                        .getColumnIndex("period")));
                course.setCredit(cursor.getDouble(cursor
                        .getColumnIndex("credit")));
                course.setIs_test(cursor.getInt(cursor
                        .getColumnIndex("is_test")));
                course.setCreate_time(cursor.getString(cursor
                        .getColumnIndex("create_time")));
                course.setDeleted(cursor.getInt(cursor
                        .getColumnIndex("deleted")));
                course.setSn(cursor.getInt(cursor
                        .getColumnIndex("sn")));
                // Every mapped course starts with flag false.
                course.setFlag(false);
                course.setDefinition(cursor.getInt(cursor
                        .getColumnIndex("definition")));
                course.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                course.setClick_like(cursor.getInt(cursor.getColumnIndex("click_like")));
                if (type == 1) {
                    // The appended columns have names like ifnull(...), so they are read by
                    // position: with N course columns and three extras the row has N+3 columns,
                    // and indices N, N+1 and N+2 hold assign_id, assign_name and user_course_id.
                    int assign_id = cursor.getInt(cursor.getColumnCount() - 3);
                    String assign_name = cursor.getString(cursor.getColumnCount() - 2);
                    int user_course_id = cursor.getInt(cursor.getColumnCount() - 1);
                    course.setAssign_id(assign_id);
                    course.setAssign_name(assign_name);
                    course.setUser_course_id(user_course_id);
                } else if (type == -1) {
                    // Two trailing columns here: with N course columns, indices N and N+1 of N+2.
                    int assign_id = cursor.getInt(cursor.getColumnCount() - 2);
                    String assign_name = cursor.getString(cursor.getColumnCount() - 1);
                    course.setAssign_id(assign_id);
                    course.setAssign_name(assign_name);
                    course.setUser_course_id(-1);
                } else {
                    // Rows from queries without extra columns get assign_id 0, an empty name and
                    // user_course_id -1, the same values ifnull gives a course with no user_course
                    // data.
                    course.setAssign_id(0);
                    course.setAssign_name("");
                    course.setUser_course_id(-1);
                }
                list.add(course);
            }
            // The cursor is closed once every row has been read.
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<DownCourse> getCourseListYWC(String year) {
        // Completed courses of every type except 2 whose complete_year starts with year;
        // sqlEscapeString quotes the pattern, so year "7" becomes '7%'.
        String sql = strsql + strUserSql
                + " from course inner join user_course on user_course.course_id= course.id where user_course.complete_year like "
                + DatabaseUtils.sqlEscapeString(year + "%") + " and user_course.status = 1 and user_course.type<>2 and course.deleted = 0 order by course.course_no";
        return getListCourseList(sql, 1);
    }

    public List<DownCourse> getCourseListGCJT(String year, int category) {
        // Courses whose create_time starts with year and whose category equals the number exactly,
        // not the comma-list matching of getCourseList flag 8.
        String sql = strsql + " from course where course.create_time like "
                + DatabaseUtils.sqlEscapeString(year + "%") + " and category=" + category
                + " and course.deleted = 0 order by course.course_no";
        return getListCourseList(sql, 0);
    }

    /**
     * 设置课程点赞否
     *
     * @param id
     * @param click_like
     */
    public void setClickLike(int id, int click_like) {
        // click_like is overwritten with the given value for that course id.
        Object[] args = {click_like, id};
        dbUtils.getDatabase().execSQL(
                "update course set click_like = ? where id=?", args);
    }

    /**
     * 根据课程 id 获取课程点赞人数
     *
     * @param id
     */
    public int getClickLike(int id) {
        Course course;
        try {
            // Returns the stored click_like, or 0 when the course is missing or the query fails.
            course = dbUtils.findFirst(Course.class,
                    WhereBuilder.b("id", "=", id + ""));
            if (course != null) {
                return course.getClick_like();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //删除选修必修课程
    public void deleteAllUserCourse() {
        try {
            // Empties user_course of every type, while deleteUserCourse keeps types other than 0
            // and 1.
            dbUtils.deleteAll(User_Course.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除选修必修课程
     */
    public void deleteUserCourse() {
        dbUtils.configAllowTransaction(true);
        try {
            // Two deletes remove types 0 and 1; rows of any other type, such as type 2 that
            // getCourseListYWC filters out, stay.
            dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 0));
            dbUtils.delete(User_Course.class, WhereBuilder.b("type", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除未读通知
     */
    public void deleteAssign() {
        dbUtils.configAllowTransaction(true);
        try {
            // Removes every Assign row, so getUnstudiedCourseList then returns an empty list.
            dbUtils.deleteAll(Assign.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean getdelPhoto(int photo_id) {
        try {
            // True when a photo with this id still exists.
            List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("id", "==", photo_id));
            if (list != null) {
                return list.size() > 0;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deletePhoto(int delid) {
        try {
            // Deletes the photo row with this id.
            dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", delid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a subject's stored courses: first removes every course whose category list contains
     * id, using the same four patterns as getCourseList flag 8, then removes and saves again each
     * course in courseList.
     */
    public void deleteSubjectCourse(int id, List<Course> courseList) {
        String sql = "delete from course where category like '%," + id
                + ",%' or category like '" + id + ",%' or category like '%,"
                + id + "' or category like " + id;
        dbUtils.configAllowTransaction(true);
        try {
            // The bulk delete runs in its own transaction, committed before the per-course deletes
            // and saveAll.
            dbUtils.getDatabase().beginTransaction();
            dbUtils.execNonQuery(sql);
            dbUtils.getDatabase().setTransactionSuccessful();
            dbUtils.getDatabase().endTransaction();
            // Deleting each id first means saveAll never meets an existing row with that id, even
            // for courses the category patterns did not match.
            for (int i = 0; i < courseList.size(); i++) {
                dbUtils.delete(Course.class,
                        WhereBuilder.b("id", "=", courseList.get(i).getId()));
            }
            dbUtils.saveAll(courseList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id获取课程对象
     *
     * @param id
     */
    public Course getCourseHave(int id) {
        try {
            // Unlike findCourseById this also returns courses marked deleted.
            Course course = dbUtils
                    .findFirst(Selector.from(Course.class).where("id", "=", id));
            if (course != null) {
                return course;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询课程-课节
     *
     * @param id
     */
    public List<Scorm> getScrom(int id, int flag) {
        List<Scorm> list = new ArrayList<Scorm>();
        try {
            // Every section of the course; the empty list created above is returned when the query
            // throws.
            list = dbUtils.findAll(Scorm.class, WhereBuilder.b(
                    "course_id", "=", id));
            return list;
        } catch (DbException e) {
            return list;
        }
    }

    /**
     * Used after a user_course row is removed; downloads and the course folder go only when no
     * user_course row for the course is left.
     */
    public void deleteCourse(int course_id, String course_no) {
        try {
            List<User_Course> userCourses = dbUtils.findAll(Selector.from(
                    User_Course.class).where("course_id", "=", course_id));
            int size = userCourses.size();
            if (size <= 0) {
                // This matches course_sco_id values that start with the course id and an underscore
                // ("1_item" for course 1, not "10_item"); in glob the underscore is no wildcard.
                String sql = "delete from download_course where download_course.[course_sco_id] glob ?";
                dbUtils.getDatabase().execSQL(sql, new Object[]{course_id + "_*"});
                // The course directory comes from MyApplication.getCourseDir for course_no, and
                // FileUtil removes it after the rows are gone.
                File file = new File(
                        MyApplication.getCourseDir(course_no));
                FileUtil.delete(file);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void unelectiveCourse(int id, String course_no, int user_course_id) {
        try {
            // The user_course row must be deleted first so deleteCourse can see whether any other
            // row, such as one of another type, still holds the course and its downloads.
            dbUtils.delete(User_Course.class,
                    WhereBuilder.b("course_id", "=", id).and("user_course_id", "=", user_course_id));
            deleteCourse(id, course_no);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最新课程
     *
     * @return the list
     */
    public List<DownCourse> loadCourseList(String month) {
        List<DownCourse> listCourse = new ArrayList<DownCourse>();
        // Same query as getCourseList flag 5, but month comes from the caller and is quoted with
        // sqlEscapeString.
        String sql = strsql
                + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and datetime(create_time) > "
                + DatabaseUtils.sqlEscapeString(String.valueOf(month)) + " and course.deleted = 0 ORDER BY channel.sn";
        listCourse = getListCourseList(sql, 0);
        return listCourse;
    }

    /**
     * 每年课程更新
     *
     * @param createTime
     * @return
     */
    public List<DownCourse> loadNYCourseList(String createTime) {
        // createTime is inserted as is, so the caller must pass a complete SQL literal with its
        // quotes and wildcard, e.g. '7%'.
        String sql = strsql
                + " from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and course.create_time like "
                + createTime + " and course.deleted = 0 ORDER BY channel.sn";
        return getListCourseList(sql, 0);
    }

    public List<Scorm> getChildScrom(String group_id, int flag) {
        List<Scorm> list = new ArrayList<Scorm>();
        try {
            // Sections sharing group_id; the empty list on failure.
            list = dbUtils.findAll(Scorm.class, WhereBuilder.b(
                    "group_id", "=", group_id));
            return list;
        } catch (DbException e) {
            return list;
        }
    }

    /**
     * 检查该资源是否下载
     *
     * @param resource_id
     * @return
     */
    public int getDownloadStatus(String resource_id) {
        int status = 0;
        Download_resource download_resource;
        try {
            // Status of the resource's download row, or 0 when no row exists or the query fails;
            // getResource with isDown false lists resources in status 3.
            download_resource = dbUtils.findFirst(Selector.from(Download_resource.class)
                    .where("resource_id", "==", resource_id));
            if (download_resource != null) {
                status = download_resource.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 删除下载的资源
     *
     * @param resource_id
     */
    public void deleteResource(String resource_id) {
        try {
            // Removes the resource's download row, after which getDownloadStatus reports 0.
            dbUtils.delete(Download_resource.class,
                    WhereBuilder.b("resource_id", "=", resource_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除下载的课程
     *
     * @param course_sco_id
     */
    public void deleteCourseSco(String course_sco_id) {
        try {
            // Same delete as deleteCourseItem.
            dbUtils.delete(Download_Course.class,
                    WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存下载资源
     *
     * @param download_resource
     */
    public void saveDownloadResource(Download_resource download_resource) {
        try {
            // Inserts with save, not saveOrUpdate as saveDownloadCourse uses.
            dbUtils.save(download_resource);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Download_resource> getWaitDownload() {
        try {
            // Resource rows in status 2, oldest create_time first since orderBy without a flag
            // sorts ascending; null if the query fails.
            List<Download_resource> list = dbUtils.findAll(Selector.from(
                    Download_resource.class).where("status", "=", "2").orderBy(
                    "create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> getWaitDownloadCourse() {
        try {
            // Status 1 or 7, oldest first; 1 is the value startDownload and onPause write, and
            // PauseDownload moves 1 to 6 and 7 to 4.
            List<Download_Course> list = dbUtils.findAll(Selector.from(
                    Download_Course.class).where("status", "=", "1").or(
                    "status", "=", "7").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> getPauseDownloadCourse() {
        try {
            // Status 4 or 6, the values PauseDownload writes and startDownload turns back into 1.
            List<Download_Course> list = dbUtils.findAll(Selector.from(
                    Download_Course.class).where("status", "=", "4").or(
                    "status", "=", "6").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> getINTODownloadCourse() {
        try {
            // Status 1, 2 or 3, oldest first; 7 is left out, unlike getWaitDownloadCourse.
            List<Download_Course> list = dbUtils.findAll(Selector.from(
                    Download_Course.class).where("status", "=", "2").or(
                    "status", "=", "3").or("status", "=", "1").orderBy("create_time"));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getDownloadingCount() {
        int count = 0;
        try {
            // Counts resource rows in status 1; resource rows keep their own status values,
            // separate from download_course.
            List<Download_resource> list = dbUtils.findAll(Selector.from(
                    Download_resource.class).where("status", "=", "1"));
            if (list != null) {
                count = list.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public int getDownloadingCourseCount() {
        int count = 0;
        try {
            // Counts download_course rows in status 2 or 3, the ones onPause resets to 1.
            List<Download_Course> list = dbUtils.findAll(Selector.from(
                    Download_Course.class).where("status", "=", "2").or("status", "=", "3"));
            if (list != null) {
                count = list.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public Resource getmResource(String resourceId) {
        Resource resource = null;
        try {
            // Resource with this id, or null when missing or on failure.
            resource = dbUtils.findFirst(Selector.from(Resource.class).where(
                    "id", "=", resourceId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * 根据resource_id更改下载资源的状态
     *
     * @param resource_id
     * @param status
     */
    public void updateDownloadStatus(String resource_id, int status) {
        // status is an int, so only resource_id needs quoting.
        String sql = "update download_resource set status = " + status
                + " where resource_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(resource_id));
        try {
            // The update runs in an explicit transaction, committed by setTransactionSuccessful
            // before endTransaction.
            dbUtils.getDatabase().beginTransaction();
            dbUtils.execNonQuery(sql);
            dbUtils.getDatabase().setTransactionSuccessful();
            dbUtils.getDatabase().endTransaction();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据resource_id更改下载资源的进度
     *
     * @param resource_id
     * @param progress
     */
    public void updateDownloadProgress(String resource_id, int progress) {
        Object[] args = {progress, resource_id};
        // Same transaction steps as updateDownloadStatus, with the values bound as arguments.
        dbUtils.getDatabase().beginTransaction();
        dbUtils.getDatabase().execSQL(
                "update download_resource set progress=? where resource_id=?", args);
        dbUtils.getDatabase().setTransactionSuccessful();
        dbUtils.getDatabase().endTransaction();
    }

    public int check_Download_Status(String course_sco_id) {
        // -1 marks a missing row here, while DownloadStatus returns 0 in the same case.
        int status = -1;
        Download_Course download_Course;
        try {
            download_Course = dbUtils.findFirst(Selector.from(
                    Download_Course.class).where("course_sco_id", "=",
                    course_sco_id));
            if (download_Course != null) {
                status = download_Course.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 检查是否已经下载课程
     *
     * @param course_sco_id
     * @return
     */
    public Download_Course get_Download_Course(String course_sco_id) {
        Download_Course download_Course;
        try {
            // First download row for the section, or null.
            download_Course = dbUtils.findFirst(Selector.from(
                    Download_Course.class).where("course_sco_id", "=",
                    course_sco_id));
            return download_Course;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveDownloadCourse(Download_Course download_course) {
        try {
            // saveOrUpdate lets xUtils update the row when the entity's id is already stored and
            // insert it otherwise.
            dbUtils.saveOrUpdate(download_course);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课节查询课程
     */
    public Course getCourseD(String course_sco_id) {
        // A course is found only when the section has a download_course row, the course has a
        // user_course row and is not deleted; no match and errors both give null.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ="
                + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id)) + " and course.deleted = 0 group by course.id order by course.course_no";
        List<Course> course = new ArrayList<Course>();
        try {
            course = dbUtils.findAll(Course.class, sql);
            if (course != null && course.size() > 0) {
                return course.get(0);
            }
        } catch (DbException e) {
            // 返回null
        }
        return null;
    }

    /**
     * 根据课节查询课节
     */
    public Scorm getScormD(String course_sco_id) {
        // The section for course_sco_id, found only if a download_course row exists for it.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ="
                + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id)) + " group by scorm.sco_id";
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            scorms = dbUtils.findAll(Scorm.class, sql);
            if (scorms.size() > 0) {
                return scorms.get(0);
            }
        } catch (DbException e) {
        }
        return null;
    }

    /**
     * 设置课程选修人数
     *
     * @param course_id
     * @param elective_count
     */
    public void updateCourseElectiveCount(int course_id, int elective_count) {
        // elective_count is overwritten for that course id.
        Object[] args = {elective_count, course_id};
        dbUtils.getDatabase().execSQL(
                "update course set elective_count=? where id=?", args);
    }

    /**
     * 根据课程ID获取选修人数
     *
     * @param course_id
     * @return
     */
    public int getElectiveCount(int course_id) {
        Course course;
        try {
            // Stored elective_count, or 0 when the course is missing or the query fails.
            course = dbUtils.findFirst(Selector.from(Course.class).where("id",
                    "=", course_id));
            if (course != null) {
                return course.getElective_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据课程ID和学习记录计算课程学习进度(百分比)
     *
     * @param course_id      课程ID
     * @param course
     * @param user_course_id 用户课程ID
     * @return
     */
    public double getprogressBar(int course_id, DownCourse course,
                                 int user_course_id) {
        User_Course user_course;
        List<Scorm> list = new ArrayList<Scorm>();
        int sessionTime = 0;
        int totalSessionTime = 0;
        try {
            // The user_course row is chosen by the user_course_id carried in course, not by the
            // user_course_id parameter.
            user_course = dbUtils.findFirst(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id)
                    .and("user_course_id", "=", course.getUser_course_id()));
            list = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
            for (int i = 0; i < list.size(); i++) {
                // Session times are read for user_course_id and summed over every section of the
                // course. A section with no sync row adds 0.
                sessionTime = getSession_time(user_course_id, list.get(i).getCourse_sco_id());
                totalSessionTime = totalSessionTime + sessionTime;
            }
            // Worked example: sections summing to 1800 with a course duration of 60 give 1800 / 60
            // / 60 = 0.5; adding a stored progress of 0.2 and scaling by 100 gives 70.0.
            double elearningDuration = totalSessionTime;
            double progressBar = 0;
            // A user_course row with status 1 shows 100 whatever time was recorded; with no row
            // (the downloaded list carries no user_course_id) the session times alone count.
            if (user_course == null || user_course.getStatus() != 1) {
                try {
                    progressBar = ((elearningDuration / (course.getDuration()) / 60)
                            + (user_course == null ? 0 : user_course.getProgress())) * 100;
                } catch (Exception e) {

                }
            } else {
                progressBar = 100;
            }

            // Values above 100 are capped, so session time plus stored progress never shows more
            // than 100.
            if (progressBar >= 100) {
                progressBar = 100;
            }
            // Rounded half up to one decimal place, e.g. 66.666 becomes 66.7.
            return new BigDecimal(progressBar).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException gives 0.0.
        return new BigDecimal(0).setScale(1, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    public int getScormTime(String course_sco_id, int user_course_id) {
        Scorm scorm;
        try {
            // Checks that the section exists, then returns its stored lesson_location for
            // user_course_id, not a session time; 0 when either row is missing.
            scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id",
                    "=", course_sco_id));
            if (scorm != null) {
                return getLesson_location(user_course_id, scorm.getCourse_sco_id());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置课程完成度
     *
     * @param course_id
     * @param progress
     * @param user_course_id
     */
    public void setCourseProgress(int course_id, double progress, int user_course_id) {
        int status = 0;
        // progress is a fraction: 1 or more marks the row completed with status 1, while e.g. 0.95
        // keeps status 0. Status 1 rows are what getCourseListYWC lists and what makes
        // getprogressBar show 100.
        if (progress >= 1) {
            status = 1;
        }
        Object[] args = {progress, status, course_id, user_course_id};
        dbUtils.getDatabase().execSQL(
                "update user_course set progress=?,status=? where course_id=? and user_course_id=?",
                args);
    }

    public boolean isDownloadHave(String course_sco_id) {
        Download_Course download_Course;
        try {
            // True only when the section's row is in status 5, the value getDownLoad and
            // getDownloadCourse(5) also select.
            download_Course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id)
                    .and("status", "=", 5));
            if (download_Course != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int DownloadStatus(String course_sco_id) {
        Download_Course download_Course;
        try {
            // Status of the section's download row, or 0 when no row exists.
            download_Course = dbUtils.findFirst(Selector
                    .from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (download_Course != null) {
                return download_Course.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 更改课程下载状态
     *
     * @param course_sco_id
     * @param status
     */
    public void updateDownloadCourseStatus(String course_sco_id, int status) {
        // status is an int and only course_sco_id is quoted.
        String sql = "update download_course set status = " + status
                + " where course_sco_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id));
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改课程下载进度
     *
     * @param course_sco_id
     * @param size
     */
    public void updateDownloadCourseProgress(String course_sco_id, float size) {
        // The float size is bound as the progress value.
        Object[] args = {size, course_sco_id};
        dbUtils.getDatabase().execSQL(
                "update download_course set progress=? where course_sco_id=?", args);
    }

    /**
     * 根据课程course_sco_id号删除
     *
     * @param course_sco_id
     */
    public void deleteCourseItem(String course_sco_id) {
        try {
            // Removes the section's download row.
            dbUtils.delete(Download_Course.class,
                    WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean getDownLoad(int course_id) {
        // True when at least one section of the non-deleted course has a download row in status 5.
        String sql = "select download_course.* from download_course inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id] inner join course on course.[id] = scorm.[course_id] where download_course.[status]=5 and course.[id]='"
                + course_id + "' and course.deleted = 0 and course.deleted = 0 group by scorm.sco_id";
        List<Download_Course> list = new ArrayList<Download_Course>();
        try {
            list = dbUtils.findAll(Download_Course.class, sql);
            if (list != null) {
                if (list.size() > 0)
                    return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isWaitDownload() {
        try {
            // Same statuses as getWaitDownloadCourse, answered as yes or no.
            List<Download_Course> list = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "1").or("status", "=", "7"));
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isDownLoading() {
        try {
            // Any row not in status 5 counts, rows in 4 or 6 included.
            List<Download_Course> list = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<Scorm> getScormList(int id, int flag) {
        List<Scorm> list = new ArrayList<Scorm>();
        try {
            // Every section of the course; empty list on failure.
            list = dbUtils.findAll(Selector.from(Scorm.class).where(
                    "course_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    public Scorm getLastScorm(int id, int user_course_id) {
        Scorm scorm = null;
        List<Scorm_Sync> list;
        Scorm_Sync scorm_Sync = null;
        try {
            // Picks the study record with the greatest last_learn_time, by descending order, for
            // this course and user_course_id, then loads its section; null when there is no record
            // or no matching section.
            list = dbUtils
                    .findAll(Selector.from(Scorm_Sync.class).where("course_id", "=", id)
                            .and("user_course_id", "=", user_course_id).orderBy("last_learn_time", true));
            if (list != null && list.size() > 0) {
                scorm_Sync = list.get(0);
            }
            if (scorm_Sync != null) {
                scorm = dbUtils.findFirst(Selector.from(Scorm.class)
                        .where("course_sco_id", "=", scorm_Sync.getCourse_sco_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scorm;
    }

    public boolean findScorm(int course_id, int user_course_id) {
        boolean flag = false;
        List<Scorm> list;
        try {
            // True when the course has any section at all; no study record is checked.
            list = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
            if (list != null) {
                if (list.size() > 0) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public DownCourse getCourse(int id) {
        try {
            // Reads DownCourse entities by id through xUtils; null when none.
            List<DownCourse> courses = dbUtils.findAll(Selector.from(DownCourse.class).
                    where("id", "=", id));
            if (courses.size() > 0) {
                return courses.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> getAllDownloadCourse() {
        List<Download_Course> list;
        try {
            // Every download_course row, or null on failure.
            list = dbUtils.findAll(Selector
                    .from(Download_Course.class));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDownLoadingCourse() {
        try {
            // Any of statuses 1, 2, 3 or 7, so rows paused into 4 or 6 do not count.
            List<Download_Course> list = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "=", "3")
                    .or("status", "=", "2").or("status", "=", "1").or("status", "=", "7"));
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onPause() {
        // Rows in status 2 or 3 go back to 1, so getWaitDownloadCourse lists them again.
        dbUtils.getDatabase().execSQL(
                "update download_course set status= 1 where status=2 or status = 3");
    }

    /**
     * 更新下载课程的存储路径
     *
     * @param course_sco_id
     * @param path
     */
    public void updateDownloadCoursePath(String course_sco_id, String path) {
        // Both the path and the section id are quoted with sqlEscapeString.
        String sql = "update download_course set path = " + DatabaseUtils.sqlEscapeString(String.valueOf(path))
                + " where course_sco_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id));
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public Download_Course GetDownloadPath(String course_sco_id) {
        Download_Course downloadCourse = null;
        try {
            // Returns the whole download row, from which the caller reads the path; null when
            // none.
            downloadCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));

            if (downloadCourse != null) {
                return downloadCourse;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否 正在下载 或 等待下载
     *
     * @return
     */
    public boolean isDownLoadingAndInit() {
        try {
            // Same query as isDownLoading.
            List<Download_Course> list = dbUtils.findAll(Selector
                    .from(Download_Course.class).where("status", "!=", "5"));
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据课节查询课程
     */
    public Course getCourse(String course_sco_id) {
        // Finds the non-deleted course that owns the section, with no download row needed, unlike
        // getCourseD.
        String sql = "select distinct course.* from course inner join scorm on scorm.[course_id] = course.id where scorm.[course_sco_id] ="
                + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id)) + " and course.deleted = 0 order by course.course_no";
        List<Course> course = new ArrayList<Course>();
        try {
            course = dbUtils.findAll(Course.class, sql);
            if (course.size() > 0) {
                return course.get(0);
            }
        } catch (DbException e) {
        }
        return null;
    }

    /**
     * 根据课节ID查询课节
     */
    public Scorm getCourseScorm(String course_sco_id) {
        // The section row for course_sco_id, one per sco_id; null when none or on failure.
        String sql = "select scorm.* from scorm where scorm.[course_sco_id] ="
                + DatabaseUtils.sqlEscapeString(String.valueOf(course_sco_id)) + " group by scorm.sco_id";
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            scorms = dbUtils.findAll(Scorm.class, sql);
            if (scorms.size() > 0) {
                return scorms.get(0);
            }
        } catch (DbException e) {
        }
        return null;
    }

    /**
     * 查询已下载完成课程
     */
    public List<Course> getDownloadCourse(int status) {
        String sql = "";
        // Only 5 is used as a value; any other status selects every course having a section whose
        // download row is not in status 5.
        if (status == 5) {
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id ";
            // 查询已下载完成课程
            sql += "where download_course.[status]=" + status + " and course.deleted = 0 order by download_course.[create_time] desc";
        } else {
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id ";
            // 查询未下载完成课程
            sql += "where download_course.[status]<>5 and course.deleted = 0 order by download_course.[create_time] desc";
        }

        List<Course> course = new ArrayList<Course>();
        try {
            course = dbUtils.findAll(Course.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return course;
    }

    public List<Scorm> getDownloadCourseToScrom(int status, int course_id) {
        // Sections of one course joined to their download rows, one per sco_id, in scorm id order;
        // status 5 or not works as in getDownloadCourse.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id ";
        sql += "inner join course on course.id=scorm.course_id inner join user_course on user_course.course_id=course.id ";
        sql += "where user_course.course_id=scorm.course_id and course.id=" + course_id;
        if (status == 5) {
            sql += " and download_course.[status]=" + status + " group by scorm.sco_id order by scorm.id";
        } else {
            sql += " and download_course.[status]<>5 group by scorm.sco_id order by scorm.id";
        }

        List<Scorm> scorm = new ArrayList<Scorm>();
        try {
            scorm = dbUtils.findAll(Scorm.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scorm;
    }

    public void startDownload() {
        // Statuses 4 and 6 both become 1, the value getWaitDownloadCourse selects.
        dbUtils.getDatabase().execSQL(
                "update download_course set status= 1 where status=4 or status=6");
    }

    public void PauseDownload() {
        // Statuses 1 and 2 become 6, then 3 and 7 become 4; neither result value is an input of
        // the other statement, so a row is moved at most once.
        dbUtils.getDatabase()
                .execSQL(
                        "update download_course set status= 6 where status=1 or status=2");
        dbUtils.getDatabase()
                .execSQL(
                        "update download_course set status= 4 where status=3 or status=7");
    }

    public void deleteScorm(Scorm scorm) {
        // The course is looked up before the download row is deleted, because getCourseD joins
        // through download_course and would find nothing afterwards.
        Course course = getCourseD(scorm.getCourse_sco_id());
        // The first segment of sco_url names the section folder, e.g. "unit1/index.html" gives
        // "unit1".
        String courseNo = scorm.getSco_url().split("/")[0];
        // Any failure while building the path or deleting files, a course not found included, is
        // swallowed so the row is still removed below.
        try {
            String path = MyApplication.getCoursePathDir(course.getCourse_no(),
                    courseNo);
            File file = new File(path);
            FileUtil.delete(file);
        } catch (Exception e) {
        }
        String sql = "delete from download_course where download_course.[course_sco_id]="
                + DatabaseUtils.sqlEscapeString(String.valueOf(scorm.getCourse_sco_id()));
        dbUtils.getDatabase().execSQL(sql);
    }

    public void updateCourseware_type() {
        // Rewrites every courseware_type 6 to 1.
        dbUtils.getDatabase()
                .execSQL(
                        "update course set courseware_type= 1 where courseware_type=6");
    }

    public int getAssignId(int course_id, String assign_name) {
        try {
            // assign_id of the Assign row with both this course and this name, or -1.
            List<Assign> list = dbUtils.findAll(Selector.from(Assign.class)
                    .where("course_id", "=", course_id).and("assign_name", "=", assign_name));
            if (list.size() > 0) {
                return list.get(0).getAssign_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getUserCourseAssignId(int course_id, String assign_name) {
        try {
            // Same lookup against user_course, -1 when no row matches.
            List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id).and("assign_name", "=", assign_name));
            if (list.size() > 0) {
                return list.get(0).getAssign_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getUserCourseId(int course_id) {
        try {
            // user_course_id of the type 0 row for the course, or -1.
            List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class)
                    .where("type", "=", 0).and("course_id", "=", course_id));
            if (list.size() > 0) {
                return list.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getOptionalUserCourseId(int course_id) {
        try {
            // user_course_id of the type 1 row for the course, or -1.
            List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class)
                    .where("type", "=", 1).and("course_id", "=", course_id));
            if (list.size() > 0) {
                return list.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getUserCourseId(int course_id, int user_course_id) {
        try {
            // The lookup filters on course_id alone and returns the first row's user_course_id, of
            // any type, or -1.
            Log.i("info", course_id + ":" + user_course_id);
            List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class)
                    .where("course_id", "=", course_id));
            if (list.size() > 0) {
                return list.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void deleteAssignCourse(String course_id, int assign_id) {
        try {
            // Deletes the Assign rows matching both the course and the assign id.
            dbUtils.delete(Assign.class, WhereBuilder.b("course_id", "=", course_id)
                    .and("assign_id", "=", assign_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public double getprogress(int user_course_id) {
        float progress = 0;
        try {
            // Looks the row up by user_course_id alone.
            User_Course user_Course = dbUtils.findFirst(Selector.from(User_Course.class)
                    .where("user_course_id", "=", user_course_id));
            // progress is the stored fraction, where 1 means complete. The result is 0 when the
            // query fails or finds no row.
            if (user_Course != null) {
                progress = user_Course.getProgress();
            }
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
        return progress;
    }

    public boolean getAssignName(String assign_name) {
        try {
            // True when any Assign row carries this name.
            List<Assign> list = dbUtils.findAll(Selector.from(Assign.class)
                    .where("assign_name", "=", assign_name));
            return list != null && list.size() > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getSession_time(int user_course_id, String course_sco_id) {
        try {
            // Session time stored for one section and user_course_id, 0 without a row;
            // getprogressBar sums these over a course's sections.
            Scorm_Sync scorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_Sync != null) {
                return scorm_Sync.getSession_time();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getLearn_times(int user_course_id, String course_sco_id) {
        try {
            // 0 without a row, which is why updateLearnTimes writes 1 for a first record.
            Scorm_Sync scorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_Sync != null) {
                return scorm_Sync.getLearn_times();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getLesson_location(int user_course_id, String course_sco_id) {
        try {
            // Stored lesson location for the section, 0 without a row; getScormTime returns this
            // value.
            Scorm_Sync scorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class)
                    .where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_Sync != null) {
                return scorm_Sync.getLesson_location();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Scorm_Sync> getScormSync() {
        List<Scorm_Sync> list = new ArrayList<Scorm_Sync>();
        try {
            int size = 0;
            // 先清除已不存在的用户课程的学习记录
            String sql = "delete from scorm_sync where scorm_sync.user_course_id not in (select user_course_id from user_course)";
            dbUtils.getDatabase().execSQL(sql);
            // In LIKE the _ is a one-character wildcard, so "%_%" keeps any course_sco_id of at
            // least one character, not only ids containing an underscore.
            list = dbUtils.findAll(
                    Selector.from(Scorm_Sync.class)
                            .where("session_time", ">", "0")
                            .and("course_sco_id", "like", "%_%"));
            size = list.size();
            if (size > 0) {
                return list;
            }
        } catch (DbException e) {
            return list;
        }
        return list;
    }

    public List<Scorm_Sync> getInfo(int course_id, int user_course_id) {
        List<Scorm_Sync> scorm_syncs = new ArrayList<Scorm_Sync>();
        try {
            // Study records with recorded time for one course and user_course_id.
            scorm_syncs = dbUtils.findAll(Selector.from(Scorm_Sync.class).where("session_time", ">", 0)
                    .and("course_id", "=", course_id).and("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scorm_syncs;
    }

    public String getScoID(String course_sco_id) {
        try {
            // sco_id of the section, or an empty string when missing.
            Scorm scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null)
                return scorm.getSco_id();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    private boolean isHaveScormSync(String course_sco_id, int user_course_id) {
        try {
            // Decides between update and insert in the study-record update methods below.
            Scorm_Sync scorm_Sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class).
                    where("course_sco_id", "=", course_sco_id).and("user_course_id", "=", user_course_id));
            if (scorm_Sync != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void saveScormSync(int user_course_id, String course_sco_id,
                               String last_learn_time, int learn_times, int lesson_location,
                               int session_time) {
        // Builds a new study record from the given values; course_id is copied from the section
        // when it is found, otherwise it keeps the entity's default.
        Scorm_Sync sync = new Scorm_Sync();
        sync.setCourse_sco_id(course_sco_id);
        sync.setLast_learn_time(last_learn_time);
        sync.setLearn_times(learn_times);
        sync.setLesson_location(lesson_location);
        sync.setSession_time(session_time);
        sync.setUser_course_id(user_course_id);
        try {
            Scorm scorm = dbUtils.findFirst(Selector.from(Scorm.class).
                    where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                sync.setCourse_id(scorm.getCourse_id());
            }
            dbUtils.save(sync);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateScorm(String course_sco_id, int learn_times, int user_course_id) {
        // With a row only learn_times changes; without one a row is created with this count and
        // zero location and time.
        if (isHaveScormSync(course_sco_id, user_course_id)) {
            Object[] args = {learn_times, course_sco_id, user_course_id};
            dbUtils.getDatabase().execSQL(
                    "update scorm_sync set learn_times= ? where course_sco_id = ? and user_course_id= ?",
                    args);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", learn_times, 0, 0);
        }
    }

    public void updateCurrentStudyDuration(String course_sco_id, int session_time, int user_course_id) {
        // Overwrites session_time with the given value; nothing is added to the stored one.
        if (isHaveScormSync(course_sco_id, user_course_id)) {
            Object[] args = {session_time, course_sco_id, user_course_id};
            dbUtils.getDatabase()
                    .execSQL(
                            "update scorm_sync set session_time= ? where course_sco_id = ? and user_course_id= ?",
                            args);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", 0, 0, session_time);
        }
    }

    public void updateLearnTimes(Scorm scorm, int user_course_id) {
        if (isHaveScormSync(scorm.getCourse_sco_id(), user_course_id)) {
            // Increments the stored count, e.g. 4 becomes 5.
            Object[] args = {getLearn_times(user_course_id, scorm.getCourse_sco_id()) + 1, scorm.getCourse_sco_id(), user_course_id};
            dbUtils.getDatabase().execSQL(
                    "update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    args);
        } else {
            // With no row getLearn_times returns 0, so the new row starts at 1.
            saveScormSync(user_course_id, scorm.getCourse_sco_id(), "", getLearn_times(user_course_id, scorm.getCourse_sco_id()) + 1, 0, 0);
        }
    }

    public void updateScoSessionTime(int session_time, String course_sco_id, int user_course_id) {
        // Same effect as updateCurrentStudyDuration, with the arguments in another order.
        if (isHaveScormSync(course_sco_id, user_course_id)) {
            Object[] args = {session_time, course_sco_id, user_course_id};
            dbUtils.getDatabase()
                    .execSQL(
                            "update scorm_sync set session_time=? where course_sco_id=? and user_course_id=?",
                            args);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", 0, 0, session_time);
        }
    }

    public void updateScormJL(int lesson_location, String last_learn_time,
                              String course_sco_id, int user_course_id) {
        if (isHaveScormSync(course_sco_id, user_course_id)) {
            // Writes lesson_location and last_learn_time together; getLastScorm later orders by
            // that time and getScormTime reads the location.
            Object[] args = {lesson_location, last_learn_time, course_sco_id, user_course_id};
            dbUtils.getDatabase().execSQL(
                    "update scorm_sync set lesson_location=? , last_learn_time = ? where course_sco_id=? and user_course_id=?",
                    args);
        } else {
            saveScormSync(user_course_id, course_sco_id, last_learn_time, 0, lesson_location, 0);
        }
    }

    public void updateSingleLearnTimes(String course_sco_id, int user_course_id) {
        // Same increment as updateLearnTimes, keyed by course_sco_id directly.
        if (isHaveScormSync(course_sco_id, user_course_id)) {
            Object[] args = {getLearn_times(user_course_id, course_sco_id) + 1, course_sco_id, user_course_id};
            dbUtils.getDatabase().execSQL(
                    "update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    args);
        } else {
            saveScormSync(user_course_id, course_sco_id, "", getLearn_times(user_course_id, course_sco_id) + 1, 0, 0);
        }
    }


    public void setScoTime(int course_id, int user_course_id) {// 本地计时清空
        // Zeroes learn_times and session_time of every section record of the course for this
        // user_course_id, keeping lesson_location and last_learn_time.
        Object[] args = {course_id, user_course_id};
        dbUtils.getDatabase().execSQL(
                "update scorm_sync set learn_times=0, session_time=0 where course_id=? and user_course_id=?",
                args);
    }

    public void updateScorm(String sco_url, int user_course_id) {
        try {
            // Deletes every study record of user_course_id, across all its sections.
            dbUtils.delete(Scorm_Sync.class, WhereBuilder.b("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据课程ID查询用户课程(按类型排序)
     */
    public List<User_Course> getuserCourseTypeList(int id) {
        List<User_Course> list = new ArrayList<>();
        try {
            // Ascending type order, so a type 0 row comes before a type 1 row.
            list = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", id).orderBy("type"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据通知ID判断是否已经存在
     *
     * @return
     */
    public boolean isNoticeInfoWith(int id) {
        NoticeInfo mNotice = null;
        try {
            // True when a notice_info row with this id exists.
            mNotice = dbUtils.findFirst(Selector.from(NoticeInfo.class).where(
                    "id", "=", id));
            if (mNotice != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据id 修改阅读状态
     */
    public void updateInfoIsRead(int id) {
        // Marks the notice_info row read, which drops it from getNoticeInfo.
        String sql = "update notice_info set is_read = 1 where id = '" + id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取未读通知
     *
     * @return
     */
    public List<NoticeInfo> getNoticeInfo() {
        List<NoticeInfo> list = new ArrayList<>();
        try {
            // Only rows with is_read 0.
            list = dbUtils.findAll(Selector.from(NoticeInfo.class).where("is_read", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 获取所有课节学习记录
    public List<Scorm_Sync> getScorm_sync() {
        List<Scorm_Sync> list = new ArrayList<>();
        try {
            // Every study record, with no cleanup or filter, unlike getScormSync.
            list = dbUtils.findAll(Scorm_Sync.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除下载课程根据课程id
     *
     * @param course_no
     * @param courseId
     */
    public void deleteYCCourse(String course_no, int courseId) {
        try {
            // Same glob pattern as deleteCourse, courseId followed by an underscore, but without
            // the user_course check, so the rows and folder are always removed.
            dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "glob", courseId + "_*"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        File file = new File(MyApplication.getCourseDir(course_no));
        FileUtil.delete(file);
    }

    public List<Scorm_Sync> getCourseID() {
        List<Scorm_Sync> list = new ArrayList<>();
        try {
            // One study record per user_course_id among records with time recorded; SQLite picks
            // which row of each group is returned.
            String sql = "select * from scorm_sync where scorm_sync.session_time >0 group by user_course_id";
            list = dbUtils.findAll(Scorm_Sync.class, sql);
            int size = list.size();
            if (size > 0) {
                return list;
            }
        } catch (DbException e) {
            return list;
        }
        return list;
    }

    public void updateElectiveScorm(String course_sco_id, int user_course_id) {

    }
}
