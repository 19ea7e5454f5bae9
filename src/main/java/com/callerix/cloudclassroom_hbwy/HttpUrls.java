/*
 * Server addresses kept as string constants. Most are built by appending a device path to HTTP, so
 * moving that base moves them all, while the portal ones hang off HTTP_GW and two sit on another
 * host entirely. A few end in a query parameter name followed by "=" and expect the caller to
 * append the value. Endpoints that share a path before "!" differ only in the action after it, as
 * with group!list, group!user, group!join and group!quit.
 */
package com.callerix.cloudclassroom_hbwy;

public class HttpUrls {
	/**
	 * HTTP_GW is the site root; the portal ".action" addresses below are built on it rather than
	 * on HTTP, so they sit outside the /tm path.
	 */
	public static final String HTTP_GW = "http://www.hebgb.gov.cn";
	/**
	 * Concatenations of compile-time constants are themselves constants and get inlined into the
	 * classes that use them, so changing HTTP only takes effect in those classes once they are
	 * recompiled.
	 */
	public static final String HTTP = "http://www.hebgb.gov.cn/tm";
	/**
	 * Written out in full rather than derived, HTTPCOURSE equals HTTP + "/course/" but will not
	 * follow a change to HTTP.
	 */
	public static final String HTTPCOURSE = "http://www.hebgb.gov.cn/tm/course/";
	// 政务院绑定设备接口
	public static final String ZWYLOGIN = HTTP + "/device/zwy_login.do";

	public static final String USER_STATUS_URL = HTTP + "/device/user_status.do";

	public static final String RECOMMEND_URL = HTTP + "/device/recommend.do";

	public static final String LOGIN_URL = HTTP + "/device/login.do";

	/**
	 * Paths such as group!list and group!join reach the same resource path with a different action
	 * after "!".
	 */
	public static final String GROUP_URL = HTTP + "/device/group!list.do";

	public static final String GROUP_USER_URL = HTTP + "/device/group!user.do";

	public static final String JOIN_URL = HTTP + "/device/group!join.do";

	public static final String QUIT_URL = HTTP + "/device/group!quit.do";

	public static final String CLASS_USER_URL = HTTP + "/device/clazz!user.do";

	public static final String USER_COURSE_URL = HTTP
			+ "/device/user_course.do";

	public static final String CATEGORY_URL = HTTP + "/device/category.do";

	public static final String CHANNEL_URL = HTTP + "/device/channel.do";

	public static final String CLAZZ_COURSE_URL = HTTP
			+ "/device/clazz!course.do";
	/**
	 * CLAZZ_COURSE_NEW_URL sits beside CLAZZ_COURSE_URL and differs only in its action name, so
	 * pick the one the screen expects.
	 */
	public static final String CLAZZ_COURSE_NEW_URL = HTTP + "/device/clazz!course_new.do";

	public static final String SUBJECT_URL = HTTP + "/device/subject.do";

	public static final String VERSION_CHECK_URL = HTTP
			+ "/device/version_check.do";

	public static final String CLASS = HTTP + "/device/clazz.do";

	public static final String COURSE_URL = HTTP + "/device/course.do";

	public static final String USER_FINISH_COURSE = HTTP
			+ "/device/user_course!finishCourse.do";

	public static final String CHANGE_PASSWORD_URL = HTTP
			+ "/device/change_password.do";

	public static final String RESET_PASSWORD_URL = HTTP
			+ "/device/reset_password.do";

	public static final String ALL_USER_COURSE_URL = HTTP
			+ "/device/user_course!all.do";

	public static final String UPLOAD_AVATAR_URL = HTTP + "/device/upload_avatar.do";
	
	public static final String RESOURCE_URL = HTTP + "/device/resource.do";
	
	/**
	 * Unlike the others, UPDATE_URL names a package file to download rather than a .do endpoint.
	 */
	public static final String UPDATE_URL = HTTP + "/app/CloudClassRoom.apk";
	
	public static final String COURSE_CHANNEL_URL = HTTP + "/device/channel!course.do";

	public static final String Post_URL = HTTP + "/device/discuss!post.do";	
	
	public static final String ZAN_URL = HTTP + "/device/photo!zan.do";
	
	public static final String Reply_URL = HTTP + "/device/discuss!reply.do";	
	
	public static final String Thread_URL = HTTP + "/device/discuss!thread.do";

	public static final String TEACHER_URL = HTTP + "/device/teacher!course.do";

	public static final String SYNC_DATA_URL = HTTP + "/device/course!syncData.do";
	
	public static final String COMMENT_LIST_URL = HTTP + "/device/comment!list.do";

	public static final String COMMENT_SEND_URL = HTTP + "/device/comment!send.do";

	public static final String UPLOAD_INFO_URL = HTTP + "/device/check_submit!uploadErrorLog.do";

	public static final String UPLOAD_INFO_STATUS_URL = HTTP + "/device/check_submit.do";
	
	public static final String DATETIME_URL = HTTP + "/device/datetime.do";
	
	public static final String CATCH_EXCEPTION_URL = HTTP + "/device/exception!push.do";
	
	public static final String GET_EXCEPTION_URL = HTTP + "/device/exception!list.do";
	
	public static final String STUDY_SYNC_URL = HTTP + "/device/study_sync.do";
	
	public static final String EVALUATION_URL = HTTP + "/device/evaluation.do";
	
	public static final String MANAGER_CLASS = HTTP + "/device/teacher_class.do";
	
	public static final String CONSULTING_OL = HTTP + "/device/refer.do";

	public static final String NOTICE_URL = HTTP  +"/device/notice.do";

    public static final String NOTICE_REGISTER_URL= HTTP  + "/device/notice!register.do";

    public static final String SEND_NOTICE_URL= HTTP  + "/device/notice!send.do";

	public static final String USER_CLASS = HTTP + "/device/user_class.do";
	
	/**
	 * TEST_URL and EXAM_URL both point at exam_user but call different actions, getExamList and
	 * classExam.
	 */
	public static final String TEST_URL = HTTP +"/device/exam_user!getExamList.do";

	public static final String INFO_URL = HTTP + "/device/info!pop.do";
	
	public static final String SEARCH_URL = HTTP +"/device/search.do";

	public static final String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.do";

	/**
	 * 个人发展-我的课程数、总学时
	 */
	public static final String GET_COURSE_NUMBER_URL = HTTP
			+ "/device/stat!courseNum.do";
	/**
	 * 个人发展-在线挂机时长
	 */
	public static final String STUDY_HOOK_TIME = HTTP
			+ "/device/stat!getOnhook.do";

	/**
	 * 个人发展-在职申请界面-申请学科数据+证书等级
	 */
	public static final String STUDY_CLASS_APPLY = HTTP
			+ "/device/clazz!sign.do";
	
	public static final String MOBILEORDERURL = HTTP_GW+"/portal/index!mobileOrder.action";
	
	/**
	 * The caller appends an id; for example 42 gives
	 * .../portal/info!mobileDetail.action?info.id=42, and nothing here encodes the value.
	 */
	public static final String MOBILEDETAIL_INFO_URL = HTTP_GW+"/portal/info!mobileDetail.action?info.id=";

	/**
	 * A category id is appended in the same way, as with MOBILEDETAIL_INFO_URL.
	 */
	public static final String URL_SYWEB = HTTP_GW+"/portal/info!mobileInfoList.action?info.category_id=";
	
	/**
	 * URL_BZZX and URL_GYWM are absolute addresses on a separate host, so changing HTTP or HTTP_GW
	 * does not affect them.
	 */
	public static final String URL_BZZX =  "http://www.gwypx.com.cn/ipad_install/jiangxi/index.html";
	
	public static final String URL_GYWM =  "http://www.gwypx.com.cn/ipad_install/jiangxi/aboutus.html";
	
	/**
	 * The caller appends a file name after "name=", and the constant does no encoding of that
	 * name.
	 */
	public static final String URL_PDF =  HTTP + "/device/pdf.do?name=";

	/**
	 * 收藏或者取消收藏
	 */
	public static final String COURSE_ZAN_URL = HTTP
			+ "/device/course!clickLike.do";
	
	/**
	 * 报名在线教学课程
	 */
	public static final String COURSE_ELECTIVE_URL = HTTP
			+ "/device/course!elective.do";

	/**
	 * 在线考试列表
	 */

	public static final String EXAM_URL = HTTP + "/device/exam_user!classExam.do";

	/**
	 * 获取在线考试题目
	 */

	public static final String COURSE_EXAM_URL = HTTP
			+ "/device/course_exam!start.do";

	/**
	 * 判断当前课程是否需要在线评价
	 */

	public static final String COURSE_ASSIGN_URL = HTTP
			+ "/device/course!assign.do";


	public static final String COURSE_NOTE_URL = HTTP
			+ "/device/course_note.do";

	public static final String COURSE_UNELECTIVES_URL = HTTP
			+ "/device/course!unelectives.do";
	
	public static final String COURSE_UNELECTIVE_URL = HTTP
			+ "/device/course!unelective.do";
		/**
	 * 保存笔记
	 */
	public static final String COURSE_NOTE_SAVE_URL = HTTP
			+ "/device/course_note!save.do";


	public static final String USER_RECORD_URL = HTTP
			+ "/device/user_record.do";
    public static final String MICRO_URL = HTTP
            + "/device/subject!microcourse.do";

	/**
	 * These names are lower case but still static final constants built on HTTP.
	 */
	public static final String channel_hot_url = HTTP
			+ "/device/channel!hot.do";

	public static final String channel_newCourse_url = HTTP
			+ "/device/channel!newCourse.do";

	/**
	 * 获取在线交流聊天
	 */

	public static final String CHAT_URL = HTTP+ "/device/chat.do";
	/**
	 * 提交在线交流聊天
	 */

	public static final String CHAT_SUBMIT_URL = HTTP+ "/device/chat!submit.do";

	/**
	 * 板块下课程类型的数量
	 */
	public static final String COURSE_TYPE_URL = HTTP + "/device/course!type.do";
	/**
	 * 推荐学科
	 */
	public static final String RECOMMEND_SUBJECT_URL = HTTP
			+ "/device/recommend!subject.do";
	/**
	 * 推荐课程
	 */
	public static final String COURSE_LIST_URL = HTTP + "/device/course!list.do";
	/**
	 * 推荐老师
	 */
	public static final String TEACHER_MORE_URL = HTTP + "/device/teacher.do";
    /**
     * 我的课程
     */
    public static final String TEACHING_COURSE_URL = HTTP + "/device/clazz!schedule.do";
    /**
     * 课程的年度
     */
    public static final String COURSE_YEAR_URL = HTTP + "/device/course!year.do";

	public static final String PHOTO_URL = HTTP + "/device/photo.do";
	
	public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.do";
	
	public static final String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.do";

    public static final String DISCUSSION_LIST_URL =HTTP + "/device/discuss!list.do";
}
