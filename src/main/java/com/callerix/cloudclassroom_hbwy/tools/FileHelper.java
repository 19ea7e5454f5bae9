/*
 * Creates and deletes directories and keeps push tags as UTF-8 lines in uuidList.txt under the
 * directory from MyApplication.getUserDir(). SavedToText adds one tag per call and readFromFile
 * reads them all back, so the file keeps growing until it is deleted.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

import com.callerix.cloudclassroom_hbwy.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录操作，以及推送标签的本地保存（用户目录下uuidList.txt，每行一个标签）
 */
public class FileHelper {

    private static final String TAG_FILE = "uuidList.txt";

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the path is already a directory or mkdirs creates it along with any missing
        // parents. False when a plain file is in the way or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件夹（含其中全部内容）或单个文件
     */
    public static void deleteDirectory(String path) {
        if (path != null) {
            // Delegates to FileUtil.delete, which removes children before their directory.
            FileUtil.delete(new File(path));
        }
    }

    /**
     * 追加保存一个标签
     */
    public void SavedToText(Context context, String text) {
        Writer writer = null;
        try {
            // The true flag opens the file in append mode, so earlier tags are kept. Each tag gets
            // its own newline, so readFromFile sees one tag per line. Duplicates are not checked
            // and are written again.
            writer = new OutputStreamWriter(new FileOutputStream(tagFile(), true), "UTF-8");
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 读出保存的标签，文件不存在时返回null
     */
    public List<String> readFromFile(Context context) {
        File file = tagFile();
        if (!file.isFile()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines, such as one left by an empty tag, are skipped.
                if (line.length() > 0) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            // On a read error the lines read so far are still returned, not null.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    private static File tagFile() {
        return new File(MyApplication.getUserDir(), TAG_FILE);
    }
}
