/*
 * Same test as FileUtil.isJson: true only for text that parses as a JSON object.
 */
package com.callerix.cloudclassroom_hbwy.tools;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isJson(String str) {
        return FileUtil.isJson(str);
    }
}
