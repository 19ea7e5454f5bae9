/*
 * Converts dp to pixels by delegating to UIs.dipToPx.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return UIs.dipToPx(context, dpValue);
    }
}
