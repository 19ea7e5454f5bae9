/*
 * Packs local study data into a zip for the server and unpacks zip archives into a directory.
 * ZipLocationInfoFile writes location_info.zip in MyApplication.getUserDir(), replacing any
 * earlier one. unZip extracts entries along with their paths. Both stream data through copy with
 * an 8 KB buffer.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.callerix.cloudclassroom_hbwy.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压
 */
public class ZipUtil {

    /**
     * 打包本地学习数据（用户数据库、配置config.xml、待同步的学习记录）供服务器核查
     *
     * @return 压缩包路径
     */
    public static String ZipLocationInfoFile(Context context) throws IOException {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The user id picks the database file name. With the "no" default, "no_CloudClassRoom.db"
        // is looked up, and addFile skips it when it does not exist.
        String userId = sp.getString("user_id", "no");
        File zip = new File(MyApplication.getUserDir(), "location_info.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            File db = context.getDatabasePath(userId + "_CloudClassRoom.db");
            addFile(out, db, db.getName());
            // The prefs XML is read straight from the app's shared_prefs directory, so it holds
            // what was last written to disk.
            File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs/config.xml");
            addFile(out, prefs, prefs.getName());
            // This entry is always written, and is empty when no sync data is stored.
            out.putNextEntry(new ZipEntry("sync_course_json.txt"));
            out.write(sp.getString("sync_course_json", "").getBytes("UTF-8"));
            out.closeEntry();
        } finally {
            // Closing writes the archive's central directory; an unclosed zip is incomplete.
            out.close();
        }
        return zip.getAbsolutePath();
    }

    /**
     * 解压到指定目录（保持包内目录结构）
     */
    public static void unZip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator keeps a sibling such as "dest2" from passing the prefix test for
        // "dest".
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // 不允许解压到目标目录之外
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // One bad entry aborts the extraction, and files already written stay.
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here too, because an archive may list a file before its
                // directory entry or have no directory entry at all.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    // copy closes this FileOutputStream, and an existing file is overwritten.
                    copy(in, new FileOutputStream(file), true);
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        // Missing files are skipped without writing an entry.
        if (!file.isFile()) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            // false keeps the ZipOutputStream open for the entries that follow.
            copy(in, out, false);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * The input is never closed here; callers close it.
     */
    private static void copy(InputStream in, OutputStream out, boolean closeOut) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            if (closeOut) {
                out.close();
            }
        }
    }
}
