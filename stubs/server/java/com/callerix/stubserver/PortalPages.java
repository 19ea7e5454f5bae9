/* Replacement for the portal's web pages and course files (the remote server cannot be had): the
 * HTML pages that LocalWebActivity opens, each course's imsmanifest.xml, section media (MP4/PDF),
 * a section's data.zip and generated images, all made from PortalData. Used by PortalServer. */
package com.callerix.stubserver;

import com.callerix.stubserver.PortalData.Answer;
import com.callerix.stubserver.PortalData.Chapter;
import com.callerix.stubserver.PortalData.Clazz;
import com.callerix.stubserver.PortalData.Course;
import com.callerix.stubserver.PortalData.Enrol;
import com.callerix.stubserver.PortalData.Info;
import com.callerix.stubserver.PortalData.Question;
import com.callerix.stubserver.PortalData.Sco;
import com.callerix.stubserver.PortalData.Survey;
import com.callerix.stubserver.PortalData.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class PortalPages {

    static PortalData d() {
        return PortalServer.d;
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String hidden(PortalServer.Req r, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k))).append("\">");
        return sb.toString();
    }

    static String radios(String name, List<String> options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            sb.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(i).append("\">")
                    .append(esc(options.get(i))).append("</label> ");
        }
        return sb.toString();
    }

    static List<String> stars() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 5; i++) list.add(i + "分");
        return list;
    }

    static Answer answer(String kind, int uid, int target) {
        for (Answer a : d().answers) if (a.kind.equals(kind) && a.user_id == uid && a.target_id == target) return a;
        return null;
    }

    static Answer save(String kind, int uid, int target, int score, String content) {
        Answer a = new Answer();
        a.kind = kind;
        a.user_id = uid;
        a.target_id = target;
        a.score = score;
        a.content = content;
        a.create_time = PortalData.now();
        d().answers.add(a);
        return a;
    }

    /** 网页；不是网页路径时返回 false */
    static boolean page(PortalServer.Req r) throws IOException {
        String path = r.path;
        boolean post = r.method.equals("POST");
        User u = d().user(r.n("user_id"));
        Clazz cl = d().clazz(r.n("class_id"));
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder b = new StringBuilder();
        if (path.equals("/tm/device/info!mobileInfoList.do") || path.equals("/tm/information/android.html")
                || path.equals("/tm/device/info!helpingDetail.do")) {
            String cat = path.endsWith(".html") ? "guide" : r.s("info.category_id");
            String title = r.s("info.title");
            for (Info i : d().infos) {
                if (title.isEmpty() ? i.category.equals(cat) : i.title.equals(title)) {
                    b.append("<h4>").append(esc(i.title)).append("</h4><p><small>").append(esc(i.create_time))
                            .append("</small></p><p>").append(esc(i.content)).append("</p><hr>");
                }
            }
            r.html(html(title.isEmpty() ? "信息列表" : title, b.length() == 0 ? "<p>暂无内容</p>" : b.toString()));
        } else if (path.equals("/portal/index!index.action")) {
            // 学分平台首页：本人学分与选课最多的课程
            if (u != null) {
                double credit = 0;
                for (Enrol e : d().enrols) if (e.user_id == u.id && e.status == 1) credit += d().course(e.course_id).credit;
                b.append("<p>").append(esc(u.realname)).append("，您已获得学分：").append(PortalServer.f(credit)).append("</p>");
            }
            b.append("<h4>热门课程</h4><ol>");
            List<Course> list = new ArrayList<Course>(d().courses);
            for (Course c : list) d().fresh(c);
            java.util.Collections.sort(list, new java.util.Comparator<Course>() {
                @Override
                public int compare(Course x, Course y) {
                    return y.elective_count - x.elective_count;
                }
            });
            for (Course c : list) b.append("<li>").append(esc(c.course_name)).append("（").append(c.elective_count).append("人选课）</li>");
            r.html(html("学分管理平台", b.append("</ol>").toString()));
        } else if (name.equals("stat!bottom.do")) {
            // 本年度学时排行
            b.append("<table border=\"1\"><tr><th>姓名</th><th>已完成学时</th></tr>");
            for (User x : d().users) {
                Map<String, Object> rec = PortalServer.record(x, PortalServer.year());
                b.append("<tr><td>").append(esc(x.realname)).append("</td><td>").append(rec.get("online")).append("</td></tr>");
            }
            r.html(html("学时统计", b.append("</table>").toString()));
        } else if (name.equals("user_record.do") && !post) {
            if (u == null) return false;
            String[] keys = {"yearPlan", "年度计划学时", "online", "网络学习学时", "subjectClass", "专题班学时", "trainingProject",
                    "培训项目学时", "trainingEducation", "学历教育学时", "trainingOther", "其他学时", "unfinishTotalPeriod", "未完成学时"};
            Map<String, Object> rec = PortalServer.record(u, PortalServer.year());
            b.append("<p>").append(esc(u.realname)).append(" ").append(rec.get("year")).append("年</p><table border=\"1\">");
            for (int i = 0; i < keys.length; i += 2) {
                b.append("<tr><td>").append(keys[i + 1]).append("</td><td>").append(rec.get(keys[i])).append("</td></tr>");
            }
            r.html(html("学习档案", b.append("</table>").toString()));
        } else if (name.equals("survey.do")) {
            if (u == null) return false;
            Survey s = null;
            for (Survey x : d().surveys) if (x.id == r.n("survey_id") || s == null && answer("survey", u.id, x.id) == null) s = x;
            if (post && s != null && answer("survey", u.id, s.id) == null) {
                StringBuilder a = new StringBuilder();
                for (int i = 0; i < s.questions.size(); i++) a.append(r.s("q" + i)).append(',');
                save("survey", u.id, s.id, 0, a.toString());
                r.html(html(s.title, "<p>问卷已提交，谢谢参与！</p>"));
            } else if (s == null || answer("survey", u.id, s.id) != null) {
                r.html(html("在线调查", "<p>您已完成全部问卷。</p>"));
            } else {
                b.append("<form method=\"post\" action=\"survey.do\">").append(hidden(r, "user_id"))
                        .append("<input type=\"hidden\" name=\"survey_id\" value=\"").append(s.id).append("\">");
                for (int i = 0; i < s.questions.size(); i++) {
                    b.append("<p>").append(i + 1).append(". ").append(esc(s.questions.get(i).q)).append("<br>")
                            .append(radios("q" + i, s.questions.get(i).options)).append("</p>");
                }
                r.html(html(s.title, b.append("<input type=\"submit\" value=\"提交\"></form>").toString()));
            }
        } else if (name.equals("clazz!appraise.do") || name.equals("clazz!detail.do") || name.equals("evaluation.do")) {
            if (u == null || !PortalServer.member(cl, u)) return false;
            String kind = name.equals("evaluation.do") ? "evaluation" : "appraise";
            String title = name.equals("evaluation.do") ? "教学评估" : "班级评价";
            if (name.equals("clazz!detail.do")) {
                int n = 0, sum = 0;
                for (Answer a : d().answers) {
                    if (a.kind.equals("appraise") && a.target_id == cl.id) {
                        n++;
                        sum += a.score;
                        b.append("<li>").append(a.score).append("分 ").append(esc(a.content)).append("</li>");
                    }
                }
                r.html(html(cl.class_name + " 班级评价", "<p>评价人数：" + n + "，平均分：" + (n == 0 ? "—" : PortalServer.f(sum * 1.0 / n))
                        + "</p><ul>" + b + "</ul>"));
            } else if (answer(kind, u.id, cl.id) != null) {
                r.html(html(title, "<p>您已提交过" + title + "，谢谢！</p>"));
            } else if (post) {
                // 教学评估按课程逐门打分，班级评价打一个总分
                int sum = 0, n = 0;
                List<Integer> ids = new ArrayList<Integer>(cl.required_ids);
                ids.addAll(cl.optional_ids);
                for (int cid : kind.equals("evaluation") ? ids : java.util.Collections.singletonList(0)) {
                    int s = r.n("score" + cid) + 1;
                    if (s < 1 || s > 5) {
                        r.html(html(title, "<p>请为每一项打分。</p><a href=\"" + name + "?class_id=" + cl.id + "&user_id=" + u.id + "\">返回</a>"));
                        return true;
                    }
                    sum += s;
                    n++;
                    b.append(cid).append(':').append(s).append(';');
                }
                save(kind, u.id, cl.id, Math.round(sum * 1f / n), kind.equals("evaluation") ? b.toString() : r.s("content"));
                r.html(html(title, "<p>提交成功，谢谢！</p>"));
            } else {
                b.append("<form method=\"post\" action=\"").append(name).append("\">").append(hidden(r, "user_id", "class_id"));
                if (kind.equals("evaluation")) {
                    List<Integer> ids = new ArrayList<Integer>(cl.required_ids);
                    ids.addAll(cl.optional_ids);
                    for (int cid : ids) {
                        b.append("<p>").append(esc(d().course(cid).course_name)).append("<br>").append(radios("score" + cid, stars())).append("</p>");
                    }
                } else {
                    b.append("<p>").append(esc(cl.class_name)).append("<br>").append(radios("score0", stars()))
                            .append("</p><p><textarea name=\"content\"></textarea></p>");
                }
                r.html(html(title, b.append("<input type=\"submit\" value=\"提交\"></form>").toString()));
            }
        } else if (name.equals("exam_user!classExam.do")) {
            if (u == null || !PortalServer.member(cl, u)) return false;
            List<Integer> ids = new ArrayList<Integer>(cl.required_ids);
            ids.addAll(cl.optional_ids);
            for (int cid : ids) {
                Course c = d().course(cid);
                Enrol e = d().enrol(u.id, cid, 2);
                if (c.exam.isEmpty() || e == null) continue;
                b.append("<li>").append(esc(c.course_name)).append("：");
                if (e.exam_score >= 0) b.append("成绩 ").append(e.exam_score);
                else if (d().progress(e) < 1) b.append("学完课程后可考试");
                else b.append("<a href=\"course_exam!start.do?user_course_id=").append(e.id).append("&user_id=").append(u.id).append("\">开始考试</a>");
                b.append("</li>");
            }
            r.html(html(cl.class_name + " 考试中心", b.length() == 0 ? "<p>暂无考试</p>" : "<ul>" + b + "</ul>"));
        } else if (name.equals("course_exam!start.do")) {
            Enrol e = d().enrolment(r.n("user_course_id"));
            if (u == null || e == null || e.user_id != u.id) return false;
            Course c = d().course(e.course_id);
            if (c.exam.isEmpty()) {
                r.html(html(c.course_name, "<p>本课程暂无考试</p>"));
            } else if (d().progress(e) < 1) {
                r.html(html(c.course_name, "<p>如需考试，请学完本课程！</p>"));
            } else if (post) {
                int right = 0;
                for (int i = 0; i < c.exam.size(); i++) if (r.n("q" + i) == c.exam.get(i).answer) right++;
                e.exam_score = Math.max(e.exam_score, right * 100 / c.exam.size());
                r.html(html(c.course_name + " 考试结果", "<p>答对 " + right + " / " + c.exam.size() + " 题，得分 "
                        + right * 100 / c.exam.size() + "，" + (right * 100 / c.exam.size() >= 60 ? "考试通过" : "未通过") + "</p>"));
            } else {
                b.append("<form method=\"post\" action=\"course_exam!start.do\">").append(hidden(r, "user_id", "user_course_id"));
                for (int i = 0; i < c.exam.size(); i++) {
                    Question q = c.exam.get(i);
                    b.append("<p>").append(i + 1).append(". ").append(esc(q.q)).append("<br>").append(radios("q" + i, q.options)).append("</p>");
                }
                r.html(html(c.course_name + " 课程考试", b.append("<input type=\"submit\" value=\"交卷\"></form>").toString()));
            }
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- 课程文件

    /** SCORM 式清单：章为顶层 item，节为子 item，identifierref 指向 resource 的 href */
    static String manifest(Course c) {
        StringBuilder items = new StringBuilder(), res = new StringBuilder();
        for (Chapter ch : c.chapters) {
            items.append("<item identifier=\"").append(esc(ch.id)).append("\"><title>").append(esc(ch.title)).append("</title>");
            for (Sco s : ch.items) {
                items.append("<item identifier=\"").append(esc(s.id)).append("\" identifierref=\"RES_").append(esc(s.id))
                        .append("\"><title>").append(esc(s.title)).append("</title></item>");
                res.append("<resource identifier=\"RES_").append(esc(s.id)).append("\" type=\"webcontent\" href=\"")
                        .append(esc(s.folder)).append('/').append(c.courseware_type == 2 ? "1.pdf" : "1.mp4").append("\"/>");
            }
            items.append("</item>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest identifier=\"" + esc(c.course_no) + "\" version=\"1.2\">"
                + "<organizations default=\"ORG_" + esc(c.course_no) + "\"><organization identifier=\"ORG_" + esc(c.course_no)
                + "\"><title>" + esc(c.course_name) + "</title>" + items + "</organization></organizations><resources>"
                + res + "</resources></manifest>";
    }

    /** 节的文件：视频课 1.mp4（清晰度可选时还有 1_L.mp4、1_H.mp4），文档课 1.pdf */
    static byte[] media(Course c, Sco s, String f) {
        if (c.courseware_type == 2) {
            return f.equals("1.pdf") ? pdf(c, s) : null;
        }
        boolean ok = f.equals("1.mp4") || c.definition == 1 && (f.equals("1_L.mp4") || f.equals("1_H.mp4"));
        return ok ? mp4(s.minutes * 60) : null;
    }

    static byte[] zip(Course c, Sco s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        for (String f : new String[]{"1.mp4", "1_L.mp4", "1_H.mp4", "1.pdf"}) {
            byte[] b = media(c, s, f);
            if (b != null) {
                z.putNextEntry(new ZipEntry(f));
                z.write(b);
                z.closeEntry();
            }
        }
        z.close();
        return out.toByteArray();
    }

    /** 最小的 MP4：ftyp + moov(mvhd)，时长为节的时长 */
    static byte[] mp4(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100);
        b.put(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int x : matrix) b.putInt(x);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }

    /** 文档课一节的 PDF（两页） */
    static byte[] pdf(Course c, Sco s) {
        int n = 2;
        List<String> objs = new ArrayList<String>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            String text = ("Course " + c.course_no + " / " + s.id + " / page " + (i + 1) + " of " + n).replaceAll("[^ -~]|[()\\\\]", "");
            String stream = "BT /F1 18 Tf 60 760 Td (" + text + ") Tj ET";
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** 图片：按路径取色的小 PNG */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect(20, 80, 120, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
