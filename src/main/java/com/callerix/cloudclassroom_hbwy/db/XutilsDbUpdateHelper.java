/*
 * Rebuilds an xUtils SQLite database when its stored version differs from the requested one,
 * copying rows table by table into a temporary database that then takes the original's file name.
 * build reads the on-disk version, then the listener's createTab callback must register each
 * entity class through createTable. createTable both creates the table and adds the class to the
 * static list that updateDatabase walks. Because build replaces that list on every call,
 * createTable relies on build having started, and only classes registered during the latest build
 * are copied.
 */
package com.callerix.cloudclassroom_hbwy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XutilsDbUpdateHelper {

    private XutilsDbUpdateHelper() {

    }

    public static DbUtils build(Context context, String dbName, int dbVersion,
                                XutilsCreateTabListener listener) throws Exception {
        // A fresh list per call drops classes registered by an earlier build, so the copy follows
        // only this run's createTab calls.
        tabClassArr = Collections.synchronizedList(new ArrayList<Class<?>>());
        // 旧数据库版本
        int oldDbVersion;
        // 新版本数据库
        DbUtils newUtils;
        DbUtils oldUtils;
        // 临时数据库名称
        String tempDbName = "temp_" + dbVersion + "_" + dbName;
        // 获取旧数据库版本
        SQLiteDatabase oldSqLiteDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // A database that openOrCreateDatabase has just made reports version 0, which the check
        // below treats as nothing to migrate.
        oldDbVersion = oldSqLiteDatabase.getVersion();

        oldSqLiteDatabase.close();
        // 版本相同或数据库为新建，无需迁移
        if (oldDbVersion == dbVersion || oldDbVersion == 0) {
            newUtils = DbUtils.create(context, dbName, dbVersion, null);
            listener.createTab(newUtils);
            return newUtils;
        }
        Log.d("print", "发现数据库更新：OldVersion：" + oldDbVersion + " -- NewVersion：" + dbVersion);

        // 打开旧数据库与临时新数据库
        oldUtils = DbUtils.create(context, dbName, oldDbVersion, null);
        newUtils = DbUtils.create(context, tempDbName, dbVersion, null);

        // Creating tables here fills the class list that updateDatabase copies, so this call must
        // come before the copy.
        listener.createTab(newUtils);

        // 按新建的表清单，逐个进行转移。
        boolean copied = updateDatabase(oldUtils, newUtils);

        // 关闭数据库链接
        oldUtils.close();
        newUtils.close();

        // 有表转移失败：保留原数据库（版本不变，下次启动再迁移），删除临时数据库
        if (!copied) {
            context.deleteDatabase(tempDbName);
            // Reopening under the old version and rerunning createTab adds any table the original
            // still lacks without touching its existing rows.
            newUtils = DbUtils.create(context, dbName, oldDbVersion, null);
            listener.createTab(newUtils);
            return newUtils;
        }

        // 删除原数据库
        context.deleteDatabase(dbName);

        // 临时数据库更名为原数据库名
        File newDatabase = context.getDatabasePath(tempDbName);
        File oldDatabase = context.getDatabasePath(dbName);
        // The temporary file can take this name only after the original is deleted; the
        // DbUtils.create below then opens it at the new version without calling createTab.
        newDatabase.renameTo(oldDatabase);
        // 删除临时数据库
        context.deleteDatabase(tempDbName);

        newUtils = DbUtils.create(context, dbName, dbVersion, null);
        return newUtils;
    }

    static boolean updateDatabase(DbUtils oldUtils, DbUtils newUtils) {
        // Tables are copied in the order they were registered. Tables with no rows are skipped,
        // and a table that fails is logged without stopping the others. The result is false when
        // any table failed.
        boolean copied = true;
        for (int i = 0; i < tabClassArr.size(); i++) {
            Class<?> clazz = tabClassArr.get(i);
            Log.d("print", "======================================================");

            try {
                Log.d("print", "准备更新表: " + clazz.getName());
                List list = oldUtils.findAll(clazz);
                if (list == null || list.size() < 1)
                    continue;
                newUtils.saveAll(list);
                Log.d("print", "更新表: " + clazz.getName() + " " + list.size() + "条 成功");
            } catch (DbException e) {
                e.printStackTrace();
                Log.d("print", "更新表: " + clazz.getName() + " 失败");
                copied = false;
            }
        }
        return copied;
    }

    private static List<Class<?>> tabClassArr;

    public static void createTable(DbUtils dbUtils, Class<?> clazz) throws DbException {
        dbUtils.createTableIfNotExist(clazz);
        // The check keeps a class registered twice from being copied twice.
        if (!tabClassArr.contains(clazz))
            tabClassArr.add(clazz);
    }


    public interface XutilsCreateTabListener {
        void createTab(DbUtils dbUtils) throws Exception;
    }
}
