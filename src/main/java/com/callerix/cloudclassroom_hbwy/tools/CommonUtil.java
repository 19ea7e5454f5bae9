/*
 * Reports whether external storage is currently mounted; a read-only mount does not count.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.os.Environment;

public class CommonUtil {

    /**
     * SD卡是否可用
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
