/*
 * Builds year and month label arrays for selection lists, newest first, and formats today's date
 * or an offset date as text. Year lists start at 2010 and always reach at least 2016, even when
 * the clock reads an earlier year.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 下载专题date
     *
     * @return
     */
    public static String[] Arr_SubjectDate() {
        // Example for 2024: n is 14 and the array has 16 slots. Slot 0 holds the fixed label, and
        // slots 15 down to 1 hold 2010 up to 2024.
        int n = Calendar.getInstance().get(
                Calendar.YEAR)
                - 2010;
        if (n < 6) {
            n = 6;
        }
        String[] arr = new String[n + 2];


        for (int i = 0; i < n + 2; i++) {

            if (i == 0) {
                arr[0] = "全部";
            } else {
                arr[(n + 2 - i)] = (i - 1 + 2010) + "";
            }
        }

        return arr;

    }

    /**
     * 获取实时年份
     *
     * @return
     */

    public static String[] Arr_YearsDate() {
        int n = Calendar.getInstance().get(
                Calendar.YEAR)
                - 2010;
        if (n < 6) {
            n = 6;
        }
        String[] arr = new String[n + 1];


        for (int i = 0; i < n + 1; i++) {
            // Same range without the label. For 2024 the 15 slots hold 2024 at index 0 down to
            // 2010 at index 14.
            arr[(n - i)] = (i + 2010) + "";
        }

        return arr;

    }


    public static String[] Arr_YearsDate1() {
        int n = Calendar.getInstance().get(
                Calendar.YEAR)
                - 2010;
        if (n < 6) {
            n = 6;
        }
        // Shifted by one compared with Arr_YearsDate: index 0 stays null, and for 2024 indexes 1
        // to 15 hold 2024 down to 2010.
        String[] arr = new String[n + 2];
        for (int i = 0; i < n + 1; i++) {
            arr[(n + 1 - i)] = (i + 2010) + "";
        }

        return arr;

    }

    public static String[] Arr_MonthDate() {
        // Calendar.MONTH is zero-based, so +1 gives the month number. In March the result is "03",
        // "02", "01".
        int n = Calendar.getInstance().get(
                Calendar.MONTH) + 1;

        String[] arr = new String[n];
        for (int i = 0; i < n; i++) {
            int j = n - i;
            if (j < 10) {
                arr[i] = "0" + j;
            } else {
                arr[i] = String.valueOf(j);
            }
        }
        return arr;
    }

    public static String getBetweenTime(int day) {
        Calendar c = Calendar.getInstance();
        String time = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Negative days count back; for example, -7 gives the date a week ago. Calendar handles
        // month and year rollover.
        c.add(Calendar.DAY_OF_MONTH, day);
        time = df.format(c.getTime());

        return time;
    }

    public static String getdate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}
