/* Replacement for the state of the portal's remote server, which cannot be had: everything the
 * replacement server (PortalServer) knows, seeded from stubs/server/data/portal.json and then
 * changed in memory by the requests. */
package com.callerix.stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalData {

    /** 只在服务器内部使用的字段，不写进回复 */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface In {
    }

    public static class User {
        public int id, status, year_plan;
        public String username, password, realname, uuid, avatar, clientid, mobile;
    }

    public static class Category {
        public int id;
        public String name;
    }

    public static class Subject {
        public int id, type, course_count, total_period;
        public String name, create_time, logo1, logo2;
        @In public int category_id;
        @In public boolean recommend;
    }

    public static class Teacher {
        public int id;
        public String teacher_name, avatar, teacher_type, duty_title_short, introduction;
    }

    public static class Channel {
        public int id;
        public String name;
        @In public List<Integer> course_ids = new ArrayList<Integer>();
    }

    /** 课件中的一节（imsmanifest.xml 里的 item） */
    public static class Sco {
        public String id, title, folder;
        public int minutes;
    }

    /** 一章：顶层 item，下面是若干节 */
    public static class Chapter {
        public String id, title;
        public List<Sco> items = new ArrayList<Sco>();
    }

    public static class Question {
        public String q;
        public List<String> options = new ArrayList<String>();
        public int answer;
    }

    public static class Course {
        public int id, course_type, courseware_type, elective_count, comment_count, is_test, deleted, sn,
                definition, duration, click_like;
        public String course_no, course_name, category, course_introduction, logo1, logo2, lecturer,
                lecturer_avatar, lecturer_introduction, create_time, course_url;
        public double comment_score, period, credit;
        @In public int teacher_id;
        @In public boolean hot, recommend;
        @In public List<Chapter> chapters = new ArrayList<Chapter>();
        @In public List<Question> exam = new ArrayList<Question>();
        @In public Set<Integer> likes = new HashSet<Integer>();
    }

    /** 一节的学习记录 */
    public static class Study {
        public String last_learn_time;
        public int lesson_location, learn_times, session_time;
    }

    /** 选课记录（user_course）：type 0 必修，1 选修，2 班级课程；status 1 已完成 */
    public static class Enrol {
        public int id, user_id, course_id, type, status, assign_id, exam_score = -1;
        public String elective_time, complete_date, complete_year;
        public Map<String, Study> study = new LinkedHashMap<String, Study>();
    }

    public static class Assign {
        public int assign_id;
        public String assign_name;
        public List<Integer> user_ids = new ArrayList<Integer>(), course_ids = new ArrayList<Integer>();
    }

    public static class Clazz {
        public int id, status, teacher_id;
        public String class_name, start_date, end_date;
        public List<Integer> member_ids = new ArrayList<Integer>(), required_ids = new ArrayList<Integer>(),
                optional_ids = new ArrayList<Integer>();
    }

    public static class Group {
        public int id;
        public String name;
        public List<Integer> member_ids = new ArrayList<Integer>();
    }

    public static class Photo {
        public int id, class_id, user_id;
        public String url, description, create_time;
        public Set<Integer> likes = new HashSet<Integer>();
        public boolean deleted;
    }

    public static class Chat {
        public int id, class_id, user_id;
        public String content, create_time;
        public boolean deleted;
    }

    public static class Notice {
        public int id;
        public String uuid, content, create_time;
        @In public List<Integer> user_ids = new ArrayList<Integer>();
        @In public int class_id;
    }

    public static class Comment {
        public int id, course_id, user_id, score;
        public String content, create_time;
    }

    /** 线下培训记录（学习档案里的非网络学时） */
    public static class Record {
        public int user_id;
        public String year;
        public double project, education, other;
    }

    public static class Info {
        public int id;
        public String category, title, content, create_time;
    }

    /** 首页轮播（RecommendBig） */
    public static class Banner {
        public int id, type, category;
        public String logo2_phone, param, category_name, url;
    }

    /** 班级评价、教学评估、问卷的一份答卷 */
    public static class Answer {
        public int user_id, target_id, score;
        public String kind, content, create_time;
    }

    public static class Survey {
        public int id;
        public String title;
        public List<Question> questions = new ArrayList<Question>();
    }

    public String latest_version, update_message;
    public int hang;
    public String system_uuid;
    public List<User> users = new ArrayList<User>();
    public List<Category> categories = new ArrayList<Category>();
    public List<Subject> subjects = new ArrayList<Subject>();
    public List<Teacher> teachers = new ArrayList<Teacher>();
    public List<Channel> channels = new ArrayList<Channel>();
    public List<Course> courses = new ArrayList<Course>();
    public List<Enrol> enrols = new ArrayList<Enrol>();
    public List<Assign> assigns = new ArrayList<Assign>();
    public List<Clazz> classes = new ArrayList<Clazz>();
    public List<Group> groups = new ArrayList<Group>();
    public List<Photo> photos = new ArrayList<Photo>();
    public List<Chat> chats = new ArrayList<Chat>();
    public List<Notice> notices = new ArrayList<Notice>();
    public Map<String, String> notes = new HashMap<String, String>();
    public List<Comment> comments = new ArrayList<Comment>();
    public List<Record> records = new ArrayList<Record>();
    public List<Info> infos = new ArrayList<Info>();
    public List<Banner> banners = new ArrayList<Banner>();
    public List<Survey> surveys = new ArrayList<Survey>();
    public List<Answer> answers = new ArrayList<Answer>();
    /** 要求上传诊断日志的用户 */
    public Set<Integer> log_requests = new HashSet<Integer>();

    // 运行中产生的数据
    public transient Map<String, String> smsCodes = new HashMap<String, String>();
    public transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    public transient List<String> refers = new ArrayList<String>(), exceptions = new ArrayList<String>();
    public transient List<byte[]> errorLogs = new ArrayList<byte[]>();
    private transient int seq = 10000;

    /** 读种子数据；"${date-N}" 写的是 N 天前的时间，"${year-N}" 是 N 年前的年份 */
    public static PortalData load() {
        String path = System.getProperty("stubserver.data", "stubs/server/data/portal.json");
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\\$\\{(date|year)-(\\d+)\\}").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                long n = Long.parseLong(m.group(2));
                String t = time(new Date(System.currentTimeMillis() - n * 86400000L));
                m.appendReplacement(sb, m.group(1).equals("date") ? t
                        : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - n));
            }
            m.appendTail(sb);
            PortalData d = new Gson().fromJson(sb.toString(), PortalData.class);
            d.init();
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("seed data " + path, e);
        }
    }

    private void init() {
        for (Enrol e : enrols) {
            if (e.complete_date != null && e.complete_year == null) e.complete_year = e.complete_date.substring(0, 4);
        }
        // 班级学员自动拥有班级课程的学习记录
        for (Clazz c : classes) {
            List<Integer> all = new ArrayList<Integer>(c.required_ids);
            all.addAll(c.optional_ids);
            for (int uid : c.member_ids) {
                for (int cid : all) {
                    if (enrol(uid, cid, 2) == null) {
                        Enrol e = new Enrol();
                        e.id = nextId();
                        e.user_id = uid;
                        e.course_id = cid;
                        e.type = 2;
                        e.elective_time = c.start_date;
                        enrols.add(e);
                    }
                }
            }
        }
    }

    public synchronized int nextId() {
        return ++seq;
    }

    public static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    public static String now() {
        return time(new Date());
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    public Course course(int id) {
        for (Course c : courses) if (c.id == id) return c;
        return null;
    }

    public Enrol enrolment(int id) {
        for (Enrol e : enrols) if (e.id == id) return e;
        return null;
    }

    /** 用户对课程的选课记录；type −1 表示非班级的任一类型 */
    public Enrol enrol(int uid, int cid, int type) {
        for (Enrol e : enrols) {
            if (e.user_id == uid && e.course_id == cid && (type == -1 ? e.type != 2 : e.type == type)) return e;
        }
        return null;
    }

    public Clazz clazz(int id) {
        for (Clazz c : classes) if (c.id == id) return c;
        return null;
    }

    public Teacher teacher(int id) {
        for (Teacher t : teachers) if (t.id == id) return t;
        return null;
    }

    public List<Clazz> classesOf(int uid) {
        List<Clazz> list = new ArrayList<Clazz>();
        for (Clazz c : classes) if (c.member_ids.contains(uid)) list.add(c);
        return list;
    }

    public List<Sco> scos(Course c) {
        List<Sco> list = new ArrayList<Sco>();
        for (Chapter ch : c.chapters) list.addAll(ch.items);
        return list;
    }

    /** 数据中出现的图片路径（服务器为它们生成图片） */
    public Set<String> images() {
        Set<String> set = new HashSet<String>();
        for (User u : users) set.add(u.avatar);
        for (Subject s : subjects) set.addAll(java.util.Arrays.asList(s.logo1, s.logo2));
        for (Course c : courses) set.addAll(java.util.Arrays.asList(c.logo1, c.logo2, c.lecturer_avatar));
        for (Teacher t : teachers) set.add(t.avatar);
        for (Banner b : banners) set.add(b.logo2_phone);
        for (Photo p : photos) set.add(p.url);
        return set;
    }

    /** 学习进度 = 累计学习秒数 / 课程时长，最大为 1 */
    public double progress(Enrol e) {
        if (e.status == 1) return 1;
        Course c = course(e.course_id);
        int seconds = 0;
        for (Study s : e.study.values()) seconds += s.session_time;
        return c == null || c.duration <= 0 ? 0 : Math.min(1, seconds / (c.duration * 60.0));
    }

    /** 回复前把课程的统计字段算好 */
    public Course fresh(Course c) {
        int count = 0, total = 0, minutes = 0;
        for (Enrol e : enrols) if (e.course_id == c.id) count++;
        c.comment_count = 0;
        for (Comment m : comments) {
            if (m.course_id == c.id) {
                total += m.score;
                c.comment_count++;
            }
        }
        c.comment_score = c.comment_count == 0 ? 0 : Math.round(total * 10.0 / c.comment_count) / 10.0;
        for (Sco s : scos(c)) minutes += s.minutes;
        c.duration = minutes;
        c.elective_count = count;
        c.click_like = c.likes.size();
        c.is_test = c.exam.isEmpty() ? 0 : 1;
        return c;
    }
}
