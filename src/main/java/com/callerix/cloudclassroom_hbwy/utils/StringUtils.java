/*
 * Static checks for the phone-number format and for blank text inputs.
 */
package com.callerix.cloudclassroom_hbwy.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Accepts exactly 11 digits starting with 1 whose second digit is 3 to 9, so a number starting
     * with 12 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位手机号码
     */
    public static boolean checkPhone(String phone) {
        // Surrounding spaces are trimmed before matching, and null returns false.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 任意一个为空即返回true
     */
    public static boolean isEmpty(String... strs) {
        for (String s : strs) {
            // Whitespace-only text counts as empty. Calling with no arguments returns false.
            if (TextUtils.isEmpty(s) || s.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }
}
