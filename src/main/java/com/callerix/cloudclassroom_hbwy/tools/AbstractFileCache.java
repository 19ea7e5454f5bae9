/*
 * Base for file caches that map a URL to a file inside a directory the subclass chooses. The
 * constructor asks the subclass for that directory and creates it. getFile and getFile1 wrap the
 * subclass paths in File objects, and clear deletes the whole directory.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存类，主要对文件进行增删操作。
 */

public abstract class AbstractFileCache {
	/* 缓存目录 */
	private String dirString;
	public AbstractFileCache(Context context) {
		dirString = getCacheDir();
		FileHelper.createDirectory(dirString);
	}

	/**
	 * 返回c存放目录
	 * 
	 * @return
	 */
	public abstract String getCacheDir();

	/**
	 * 获取文件对象
	 * 
	 * @param url
	 * @return
	 */
	public File getFile(String url) {

		return new File(getSavePath(url));
	}

	public File getFile1(String url) {
		return new File(getSavePath1(url));
	}

	/**
	 * 获取文件的绝对路径
	 * 
	 * @param url
	 * @return
	 */
	public abstract String getSavePath(String url);

	public abstract String getSavePath1(String url);

	/**
	 * 清除缓存
	 */
	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}
}
