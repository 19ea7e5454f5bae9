/*
 * Static helpers used by Parse and FileHelper: read a whole text file, test for a JSON object,
 * delete or measure a file tree, take the last path segment and format a byte count. For a null or
 * missing path, ReadTxtFile and getFileName return "", getFolderSize returns 0 and isExists
 * returns false; none of them throws.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import com.callerix.cloudclassroom_hbwy.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * 读取文本文件（UTF-8），文件不存在或读取失败时返回""
     */
    public static String ReadTxtFile(String path) {
        if (path == null) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // All bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 8192-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 是否为JSON对象字符串
     */
    public static boolean isJson(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        try {
            // Only a JSON object passes. An array such as "[1,2]" or a bare value throws
            // JSONException and gives false.
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed. In that case only the
            // delete below is tried, and it fails on a non-empty directory.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children go first because File.delete cannot remove a directory that still
                    // has entries.
                    delete(f);
                }
            }
        }
        file.delete();
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 取地址中的文件名（最后一段路径）
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1 and the whole string comes back. "a/b/c.mp4" gives
        // "c.mp4", and a trailing slash gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 文件夹大小（字节）
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only file lengths are summed; directories themselves add nothing.
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 格式化大小，如 1.5MB
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 1572864 becomes 1.5 with i = 2.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            // Byte counts under 1024 are truncated, so 512.7 gives "512B".
            return (long) size + units[0];
        }
        // Always two decimals, rounded half up, so the 1572864 example prints as "1.50MB".
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 当前版本号
     */
    public static String getVersion() {
        return MyApplication.getInstance().getVersion();
    }
}
