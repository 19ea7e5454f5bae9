/*
 * Concrete cache that stores each URL's file in the image directory, named by the decimal hash
 * code of the URL.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

/**
 * 文件缓存类，主要对文件进行增删操作。
 */

public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSavePath(String url) {
        // Example: a hash code of -12345 gives the file name "-12345". URLs with equal hash codes
        // share one file.
        String filename = String.valueOf(url.hashCode());
		return getCacheDir() + filename;
	}

    @Override
    public String getSavePath1(String url) {
        // Uses the same mapping as getSavePath, so getFile and getFile1 return the same path.
        String filename = String.valueOf(url.hashCode());
        return getCacheDir() +filename;
    }

    @Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}
}
