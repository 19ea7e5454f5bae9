/*
 * Turns saved server replies and a course manifest into database rows. Most methods read a reply
 * with FileUtil.ReadTxtFile and parse it through object or list. Both give null unless the text is
 * a JSON object, and list also requires status 1. Beans are then written through the xUtils
 * DbUtils taken from MyDbHelper, and many writes replace older rows by deleting matching keys
 * before saving. getManifestList walks imsmanifest.xml with DOM and rebuilds a course's chapter
 * and section rows. One Gson instance is shared by all methods.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

import com.callerix.cloudclassroom_hbwy.CourseType;
import com.callerix.cloudclassroom_hbwy.bean.Assign;
import com.callerix.cloudclassroom_hbwy.bean.Chat;
import com.callerix.cloudclassroom_hbwy.bean.Course;
import com.callerix.cloudclassroom_hbwy.bean.CourseBean;
import com.callerix.cloudclassroom_hbwy.bean.JClassCourseBean;
import com.callerix.cloudclassroom_hbwy.bean.Notice;
import com.callerix.cloudclassroom_hbwy.bean.NoticeInfo;
import com.callerix.cloudclassroom_hbwy.bean.Scorm;
import com.callerix.cloudclassroom_hbwy.bean.User_Class;
import com.callerix.cloudclassroom_hbwy.bean.User_Course;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器返回的JSON文件与课程清单imsmanifest.xml，并存入数据库
 */
public class Parse {

    /**
     * Used only to obtain MyDbHelper.getInstance in getManifestList and getAssignList.
     */
    private Context context;
    private Gson gson = new Gson();

    public Parse(Context context) {
        this.context = context;
    }

    /**
     * 保存用户课程（user_course.do / user_course!all.do / user_course!finishCourse.do 返回的内容）
     * {"status":1,"user_course":[{"id":选课id,"course_id":..,"type":0|1,"status":0|1,"progress":0.5,
     * "assign_id":..,"assign_name":..,"elective_time":..,"complete_year":..,"complete_date":.., 课程其余字段}]}
     *
     * @param courseType -1 全部（先清除必修和选修）；1 必修、2 选修（先清除该类型学习中的）；3 已完成
     */
    public void saveAllUserCourse(String json, MyDbHelper dbHelper, int courseType) {
        // Nothing is written unless a DbUtils is available and the reply is a JSON object with
        // status 1.
        DbUtils db = db(dbHelper);
        JSONObject root = object(json);
        if (db == null || root == null || root.optInt("status") != 1) {
            return;
        }
        JSONArray array = root.optJSONArray("user_course");
        try {
            // Turns on DbUtils transactions for the writes that follow.
            db.configAllowTransaction(true);
            if (courseType == -1) {
                dbHelper.deleteUserCourse();
            } else if (courseType == 1 || courseType == 2) {
                // courseType 1 maps to stored type 0 and courseType 2 to type 1. Only rows of that
                // type with status 0 are removed, so completed ones survive. courseType 3 deletes
                // nothing before saving.
                db.delete(User_Course.class, WhereBuilder.b("type", "=", courseType - 1).and("status", "=", 0));
            }
            // A missing "user_course" array leaves the loop empty, while the deletion above has
            // already run.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int courseId = item.optInt("course_id");
                // 带有课程字段时保存课程：id 换成课程id
                if (item.has("course_no")) {
                    // The edit goes on a copy so that item keeps its own "id", which is read below
                    // as the user_course_id. The copy's id becomes the course id, so the Course
                    // row is keyed by course.
                    JSONObject c = new JSONObject(item.toString());
                    c.put("id", courseId);
                    saveCourse(db, gson.fromJson(c.toString(), Course.class));
                }

                User_Course uc = new User_Course();
                uc.setCourse_id(courseId);
                uc.setUser_course_id(item.optInt("id"));
                // Defaults follow courseType when a field is absent: type 1 for courseType 2, and
                // status 1 and progress 1 for courseType 3. In every other case the default is 0.
                uc.setType(item.optInt("type", courseType == 2 ? 1 : 0));
                uc.setStatus(item.optInt("status", courseType == 3 ? 1 : 0));
                uc.setProgress((float) item.optDouble("progress", courseType == 3 ? 1 : 0));
                uc.setAssign_id(item.optInt("assign_id"));
                uc.setAssign_name(item.optString("assign_name", ""));
                uc.setElective_time(item.optString("elective_time", ""));
                String year = item.optString("complete_year", "");
                String date = item.optString("complete_date", "");
                // When complete_year is missing or empty, the first four characters of
                // complete_date are used as the year.
                if (year.length() == 0 && date.length() >= 4) {
                    year = date.substring(0, 4);
                }
                uc.setComplete_year(year);
                saveUserCourse(db, uc);
            }
        } catch (JSONException e) {
            // A JSON or database error ends the loop, and the remaining items are skipped.
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送标签 {"status":1,"register":["tag1","tag2"]}，不返回null
     */
    public List<String> getNoticeRegister(String path) {
        List<String> list = new ArrayList<String>();
        JSONObject root = object(FileUtil.ReadTxtFile(path));
        // No status check here. A missing file or non-object text gives an empty list.
        JSONArray array = root == null ? null : root.optJSONArray("register");
        for (int i = 0; array != null && i < array.length(); i++) {
            String tag = array.optString(i);
            // Empty entries are dropped.
            if (tag.length() > 0) {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * 通知 {"status":1,"notice":[{"id":1,"uuid":"..","content":"..","create_time":".."}]}
     * 新通知存入（未读），已有的更新内容和时间
     */
    public void parseNotice(String path, MyDbHelper dbHelper) {
        DbUtils db = db(dbHelper);
        List<Notice> notices = list(FileUtil.ReadTxtFile(path), "notice", new TypeToken<List<Notice>>() {
        }.getType());
        // list gives null unless status is 1 and a "notice" array exists, so any other reply
        // changes nothing.
        if (db == null || notices == null) {
            return;
        }
        for (Notice notice : notices) {
            // Notices already stored go to updateIsContent instead of being saved again.
            if (dbHelper.isNoticeWith(notice.getId())) {
                dbHelper.updateIsContent(notice);
            } else {
                try {
                    db.save(notice);
                    // A NoticeInfo is created only when none exists for the id, so a stored read
                    // state is kept.
                    if (!dbHelper.isNoticeInfoWith(notice.getId())) {
                        // 新通知记为未读
                        NoticeInfo info = new NoticeInfo();
                        info.setId(notice.getId());
                        db.save(info);
                    }
                } catch (DbException e) {
                    // Errors are caught per notice, so one failed save does not stop the rest.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 班级列表，不返回null
     *
     * @param k 1：user_class.do / teacher_class.do，列表在 "user_class"；2：clazz.do，列表在 "clazz"
     *          元素 {"id":班级id,"class_name":"..","status":0进行中}
     */
    public ArrayList<User_Class> getStudyClass(String path, int k) {
        // k == 2 reads "clazz", and any other value reads "user_class". A reply without status 1
        // or without the array yields an empty list.
        ArrayList<User_Class> list = list(FileUtil.ReadTxtFile(path), k == 2 ? "clazz" : "user_class",
                new TypeToken<ArrayList<User_Class>>() {
                }.getType());
        return list == null ? new ArrayList<User_Class>() : list;
    }

    /**
     * 解析课程清单imsmanifest.xml，替换该课程的章节(scorm)数据。
     * organization下第一层item为章（type 1），其下各层item为节（type 2，group_id为所属章的course_sco_id）；
     * item的identifierref指向resource，其href的第一段是该节媒体所在的文件夹。
     * course_sco_id、sco_id 均为 "课程id_item的identifier"。
     */
    public void getManifestList(Course course, String manifestPath, int userCourseId) {
        // The database comes from MyDbHelper.getInstance(context) because no helper is passed in.
        DbUtils db = db(MyDbHelper.getInstance(context));
        if (db == null || course == null) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(manifestPath));
            Map<String, String> hrefs = new HashMap<String, String>();
            // Maps every resource identifier in the document to its href, so each item can find
            // its media path through identifierref.
            NodeList resources = doc.getElementsByTagName("resource");
            for (int i = 0; i < resources.getLength(); i++) {
                Element res = (Element) resources.item(i);
                hrefs.put(res.getAttribute("identifier"), res.getAttribute("href"));
            }
            NodeList orgs = doc.getElementsByTagName("organization");
            // Without an organization the method returns before deleting, so existing rows stay.
            if (orgs.getLength() == 0) {
                return;
            }
            List<Scorm> scorms = new ArrayList<Scorm>();
            // Only the first organization is used, and its direct item children are chapters. For
            // course 12 and identifier "ITEM1", the chapter's course_sco_id is "12_ITEM1", and
            // every item nested below it at any depth gets group_id "12_ITEM1".
            for (Element chapter : childItems((Element) orgs.item(0))) {
                Scorm group = scorm(course.getId(), chapter, hrefs, 1, "", userCourseId);
                scorms.add(group);
                addSections(chapter, group.getCourse_sco_id(), course.getId(), hrefs, userCourseId, scorms);
            }
            // Old rows are deleted only after the whole manifest is parsed. A missing or malformed
            // file therefore throws before this point and leaves the stored chapters in place.
            db.configAllowTransaction(true);
            db.delete(Scorm.class, WhereBuilder.b("course_id", "=", course.getId()));
            db.saveAll(scorms);
        } catch (Exception e) {
            // Any failure, from parsing or from the database, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 本年度未选必修课程 {"status":1,"course":[课程],"assign":[..]} 中的课程，不返回null
     */
    public List<Course> getCourseList(String path) {
        String text = FileUtil.ReadTxtFile(path);
        // Status is not checked. The whole reply is mapped onto CourseBean and its course list is
        // returned.
        if (FileUtil.isJson(text)) {
            CourseBean bean = gson.fromJson(text, CourseBean.class);
            if (bean != null && bean.getCourse() != null) {
                return bean.getCourse();
            }
        }
        return new ArrayList<Course>();
    }

    /**
     * 未选必修的批次 "assign":[{"assign_id":5,"assign_name":"..","course_id":301}]，替换库中全部批次
     */
    public List<Assign> getAssignList(String path) {
        List<Assign> list = list(FileUtil.ReadTxtFile(path), "assign", new TypeToken<List<Assign>>() {
        }.getType());
        MyDbHelper dbHelper = MyDbHelper.getInstance(context);
        DbUtils db = db(dbHelper);
        // Returns null when no list was read. Stored batches are replaced only when a list was
        // read, so an empty "assign" array clears them all while a failed read keeps them.
        if (list == null || db == null) {
            return list;
        }
        dbHelper.deleteAssign();
        try {
            db.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 班级课程 {"status":1,"requiredCourse":[..],"optionalCourse":[..],"need_learn_required_period":"..",..}
     * 每门课程（id为课程id，带user_course_id、progress、status）存一条type 2的用户课程，用于显示进度
     */
    public JClassCourseBean getClassAllCourseList(String path, MyDbHelper dbHelper, String className) {
        String text = FileUtil.ReadTxtFile(path);
        JSONObject root = object(text);
        // Returns null when the file is not a JSON object; status is not checked.
        if (root == null) {
            return null;
        }
        DbUtils db = db(dbHelper);
        if (db != null) {
            // Each course in either array is stored as a type 2 user course, with assign_name
            // holding the class name.
            String[] keys = {"requiredCourse", "optionalCourse"};
            try {
                for (String key : keys) {
                    JSONArray array = root.optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        User_Course uc = new User_Course();
                        uc.setCourse_id(item.optInt("id"));
                        // Items without user_course_id all get 0, so saveUserCourse replaces each
                        // of them with the next.
                        uc.setUser_course_id(item.optInt("user_course_id"));
                        uc.setType(2);
                        uc.setStatus(item.optInt("status"));
                        uc.setProgress((float) item.optDouble("progress", 0));
                        uc.setAssign_name(className);
                        uc.setElective_time(item.optString("elective_time", ""));
                        uc.setComplete_year(item.optString("complete_year", ""));
                        saveUserCourse(db, uc);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The bean is mapped from the full text even when the database step failed or was skipped.
        return gson.fromJson(text, JClassCourseBean.class);
    }

    /**
     * 聊天记录 {"status":1,"chat":[{"id":..,"user_id":..,"realname":..,"avatar":..,"content":..,"create_time":..}],"del":[id..]}
     * 保存消息并删除服务器上已删除的消息
     */
    public void ParserChats(String path, MyDbHelper dbHelper, String relation_id) {
        // Each of the two calls reads the file again. Saving runs before deleting, so a message
        // listed in both "chat" and "del" ends up removed.
        getListChats(path, dbHelper, relation_id);
        getdelChats(path, dbHelper);
    }

    /**
     * 返回文件中的消息（并存入数据库）
     */
    public List<Chat> getListChats(String path, MyDbHelper dbHelper, String relation_id) {
        JSONObject root = object(FileUtil.ReadTxtFile(path));
        // No status check. A reply without a "chat" array gives null.
        JSONArray array = root == null ? null : root.optJSONArray("chat");
        if (array == null) {
            return null;
        }
        List<Chat> chats = new ArrayList<Chat>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // relation_id is written into each item before mapping, so every Chat carries it
                // into the database.
                item.put("relation_id", relation_id);
                chats.add(gson.fromJson(item.toString(), Chat.class));
            }
            DbUtils db = db(dbHelper);
            if (db != null && chats.size() > 0) {
                // saveOrUpdateAll updates stored messages with the same key instead of adding
                // duplicates.
                db.saveOrUpdateAll(chats);
            }
        } catch (JSONException e) {
            // A bad item ends the loop before anything is saved, and the chats mapped so far are
            // returned.
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chats;
    }

    /**
     * 服务器上已删除的消息id（同时从本地删除），没有时返回null
     */
    public int[] getdelChats(String path, MyDbHelper dbHelper) {
        JSONObject root = object(FileUtil.ReadTxtFile(path));
        JSONArray array = root == null ? null : root.optJSONArray("del");
        if (array == null || array.length() == 0) {
            return null;
        }
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // Non-numeric entries become 0.
            ids[i] = array.optInt(i);
            // With a null helper the ids are only returned, and nothing is deleted.
            if (dbHelper != null) {
                dbHelper.deleteChat(ids[i]);
            }
        }
        return ids;
    }

    /*************************** 内部方法 ***************************/

    private static DbUtils db(MyDbHelper dbHelper) {
        return dbHelper == null ? null : dbHelper.getDbUtils();
    }

    private static JSONObject object(String text) {
        // Blank text, arrays and other non-object JSON give null.
        if (!FileUtil.isJson(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 读取status为1的回复中名为key的数组
     */
    private <T> T list(String text, String key, Type type) {
        JSONObject root = object(text);
        if (root == null || root.optInt("status") != 1) {
            return null;
        }
        JSONArray array = root.optJSONArray(key);
        // The Type from the caller decides the element class, and the cast to T is unchecked.
        return array == null ? null : gson.<T>fromJson(array.toString(), type);
    }

    private static void saveCourse(DbUtils db, Course course) throws DbException {
        // SINGLEANDSPLIT courseware is stored as SINGLEVIDEO.
        if (course.getCourseware_type() == CourseType.SINGLEANDSPLIT) {
            course.setCourseware_type(CourseType.SINGLEVIDEO);
        }
        // Delete then save replaces any row with the same course id.
        db.delete(Course.class, WhereBuilder.b("id", "=", course.getId()));
        db.save(course);
    }

    /**
     * 按user_course_id替换用户课程
     */
    private static void saveUserCourse(DbUtils db, User_Course uc) throws DbException {
        // Delete then save here too, keyed by user_course_id.
        db.delete(User_Course.class, WhereBuilder.b("user_course_id", "=", uc.getUser_course_id()));
        db.save(uc);
    }

    private static List<Element> childItems(Element parent) {
        List<Element> items = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text and whitespace nodes are skipped. Only direct element children named item
            // count, so deeper items are reached through addSections.
            if (node instanceof Element && "item".equals(((Element) node).getTagName())) {
                items.add((Element) node);
            }
        }
        return items;
    }

    private static void addSections(Element parent, String groupId, int courseId, Map<String, String> hrefs,
                                    int userCourseId, List<Scorm> scorms) {
        for (Element item : childItems(parent)) {
            // Nested sections keep the chapter's groupId, not their direct parent's id, so every
            // level flattens under one chapter.
            scorms.add(scorm(courseId, item, hrefs, 2, groupId, userCourseId));
            addSections(item, groupId, courseId, hrefs, userCourseId, scorms);
        }
    }

    private static Scorm scorm(int courseId, Element item, Map<String, String> hrefs, int type,
                               String groupId, int userCourseId) {
        // Prefixing the course id keeps identifiers from different courses apart.
        String id = courseId + "_" + item.getAttribute("identifier");
        String title = "";
        NodeList nodes = item.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // The first direct title child wins; without one the name stays "".
            if (node instanceof Element && "title".equals(((Element) node).getTagName())) {
                title = node.getTextContent().trim();
                break;
            }
        }
        // When no resource matches, the URL is stored as "".
        String href = hrefs.get(item.getAttribute("identifierref"));
        Scorm scorm = new Scorm();
        scorm.setCourse_id(courseId);
        scorm.setCourse_sco_id(id);
        scorm.setSco_id(id);
        scorm.setSco_name(title);
        scorm.setSco_url(href == null ? "" : href);
        scorm.setType(type);
        scorm.setGroup_id(groupId);
        scorm.setUser_course_id(userCourseId);
        return scorm;
    }
}
