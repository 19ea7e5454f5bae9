package com.callerix.cloudclassroom_hbwy;

public class MsgPool {

	// 进度条改变
	public static final int PROGRESS_CHANGED = 0;
	// 隐藏控制栏
	public static final int HIDE_CONTROLLERVIEW = 2;
	// 计时
	public static final int TIMING = 3;
	// 单位时间内
	public static final int SINGLETIME = 4;
	// 隐藏单位时间内下载速度
	public static final int HIDE_SINGLETIME = 5;
	// 显示大小
	public static final int SHOW_SIZE = 6;
	// 是否由用户触发暂停
	public static final int ISFROMUSER = 7;
	// 隐藏pdf里的分页按钮
	public static final int HIDEN_PDF_PAGE = 10;
	// 学习进度
	public static final int STUDY_PROGRESS = 11;
	// update xml上传完成
	public static final int UPDATE_XML_COMPLETE = 12;
	//update xml 上传失败
	public static final int UPDATE_XML_ERR = 13;
	//hot info roll down
	public static final int HOT_INFO_ROLL = 1;
	

}
