/*
 * Static helpers shared by activities: inflating layouts, alert dialogs built from string
 * resources, soft-keyboard control, screen metrics and unit conversion, custom-layout toasts, and
 * formatted or coloured strings. Dialog helpers return without showing anything when the context
 * is null or the message resource is empty. Every toast inflates R.layout.toast and writes into
 * its R.id.message view. Only the String overload of showToast reuses a Toast object, and it keeps
 * at most one cached entry, tied to the activity that showed it last.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.R;

import java.util.HashMap;

/**
 * UI通用方法类
 */
public class UIs {

    /**
     * Holds at most one entry: showToast(String) clears the map before caching a Toast for a new
     * activity.
     */
    static HashMap<Activity, Toast> activityToasts = new HashMap<>();


    /**
     * ***********************************************
     * //说明 : 加载布局，root不为空时添加到root中
     * <p/>
     * ***********************************************
     */
    public static View inflate(Context context, int resource, ViewGroup root) {
        // With a non-null root, the inflated view is attached and the root is returned instead of
        // the new view.
        return LayoutInflater.from(context).inflate(resource, root);
    }

    /**
     * ***********************************************
     * //说明 : 对话框显示
     *
     * <p/>
     * // 参数 :
     * // @param context
     * // @param msgID
     *
     * <p/>
     * // 补充 : resource配置
     * <p/>
     * ***********************************************
     */
    public static void callDialogMsgPositiveButton(Context context, int msgID,
                                                   android.content.DialogInterface.OnClickListener listner) {
        // A null context is a silent no-op rather than an error.
        if (context == null) {
            return;
        }
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        String msg = context.getResources().getString(msgID);
        // An empty message string suppresses the dialog entirely; the title and confirm label are
        // fixed resources.
        if (!"".equals(msg)) {
            build.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialog_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm,
                            listner)
                    .create().show();
        }
    }

    public static void showDialog(Context context, int msgID,
                                  final EditText mEditText) {
        // The confirm button sends focus back to the given EditText once the dialog is dismissed.
        android.content.DialogInterface.OnClickListener listner = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditText.requestFocus();
            }
        };
        callDialogMsgPositiveButton(context, msgID, listner);
    }

    public static void showDialogNull(Context context, int msgID) {
        // A null listener makes the confirm button simply dismiss the dialog.
        callDialogMsgPositiveButton(context, msgID, null);
    }

    public static void callDialogMsgPosNeg(Context context, int msgID,
                                           int negativeMsgID, android.content.DialogInterface.OnClickListener positiveListner,
                                           android.content.DialogInterface.OnClickListener negativeListener) {
        // Follows the same null-context and empty-message rules as the single-button version; the
        // negative label comes from negativeMsgID, and the positive label is always
        // R.string.confirm.
        if (context == null) {
            return;
        }
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        String msg = context.getResources().getString(msgID);
        String negativeMsg = context.getResources().getString(negativeMsgID);
        if (!"".equals(msg)) {
            build.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialog_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm,
                            positiveListner)
                    .setNegativeButton(negativeMsg, negativeListener).create()
                    .show();
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftkeyboard(Context ctx, View v) {
        // The view supplies the window token, so it must be attached to a window for the keyboard
        // to hide.
        InputMethodManager inputmanger = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }

    /**
     * ***********************************************
     * //说明 : 显示输入框
     * <p/>
     * ***********************************************
     */
    public static void showSoftKeyboard(Activity actity) {
        InputMethodManager inputmanger = (InputMethodManager) actity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard onto the focused view when there is one, then calls toggleSoftInput
        // regardless.
        if (actity.getCurrentFocus() != null) {
            inputmanger.showSoftInput(actity.getCurrentFocus(),
                    InputMethodManager.SHOW_FORCED);
        }
        inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * ***********************************************
     * //说明 : 获得当前手机屏幕宽/高(像素值:px)
     *
     * <p/>
     * // 补充 : 逻辑像素单位dp = 1/160 inch = 1 dp/dip独立的像素密度
     * <p/>
     * ***********************************************
     */
    public static int getScreenWidth(Context context) {
        // These are pixel counts for the current resources, so the values swap when the
        // orientation changes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * ***********************************************
     * //说明 : 获取屏幕的物理尺寸
     *
     * <p/>
     * // 返回 : 单位:英寸
     * <p/>
     * ***********************************************
     */
    public static double getScreentSize(Context context) {
        // The diagonal in pixels is divided by 160 times the density, using density-based dpi
        // rather than the real xdpi and ydpi. For example, at 1080x1920 and density 3,
        // sqrt(4852800) is about 2202.9, which divided by 480 gives about 4.59 inches.
        double x = Math.pow(getScreenWidth(context), 2);
        double y = Math.pow(getScreenHeight(context), 2);
        double ds = context.getResources().getDisplayMetrics().density;
        double dens = Math.sqrt(x + y);
        return dens / (160 * ds);
    }

    /**
     * ***********************************************
     * //说明 : px与dp转化
     * <p/>
     * ***********************************************
     */
    public static int pxToDip(Context context, float pxValue) {
        // Without a context the value is returned unscaled, truncated to int.
        if (context == null) {
            return (int) pxValue;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value; for example, 100 px at density 3 gives 33.33 +
        // 0.5, which truncates to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dipToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds in the same way; for example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (0.5F + dpValue * scale);
    }

    /**
     * ***********************************************
     * //说明 : 获取状态栏的高度
     *
     * <p/>
     * // 补充 : 不使用getWindowManager()
     * <p/>
     * ***********************************************
     */
    public static int getStatusBarHeight(Activity actity) {
        // Reads the top inset of the decor view's visible frame, so the result depends on the
        // window already being laid out.
        Rect rect = new Rect();
        Window window = actity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top;
        return statusHeight;
    }

    /**
     * ***********************************************
     * //说明 : 网络错误提示
     * <p/>
     * ***********************************************
     */
    public static void ShowNetWorkErr(Activity actity) {
        // Always short, using the string-resource overload, which builds a new Toast each time.
        showToast(actity, R.string.network_not_available, Toast.LENGTH_SHORT);
    }

    /**
     * @param actity   (Activity)
     * @param msgId    (int)
     * @param lenStyle (int)(0:Toast.LENGTH_SHORT 其他:Toast.LENGTH_LONG)
     * ***********************************************
     */
    public static void showToast(Activity actity, int msgId, int lenStyle) {
        // Toast.LENGTH_SHORT is 0, so passing either Toast constant also maps correctly.
        int length = lenStyle == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        // Inflated without a parent, so the toast layout's own root parameters are not applied.
        View v = actity.getLayoutInflater().inflate(R.layout.toast, null);
        TextView txt = (TextView) v.findViewById(R.id.message);
        txt.setText(actity.getResources().getString(msgId));
        // A fresh Toast per call, so repeated calls queue separate toasts.
        Toast toast = new Toast(actity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(v);
        toast.show();
    }

    /**
     * @param actity   (Activity)
     * @param msg      (String)
     * @param lenStyle (int)(0:Toast.LENGTH_SHORT 其他:Toast.LENGTH_LONG)
     * ***********************************************
     */
    public static void showToast(Activity actity, String msg, int lenStyle) {
        int length = lenStyle == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        View v = actity.getLayoutInflater().inflate(R.layout.toast, null);
        TextView txt = (TextView) v.findViewById(R.id.message);
        txt.setText(msg);
        // Reusing the activity's Toast lets a new message replace the one on screen instead of
        // queueing behind it.
        Toast toast = activityToasts.get(actity);
        if (toast == null) {
            // Clearing before the put keeps only the latest activity in the map.
            activityToasts.clear();
            toast = new Toast(actity);
            activityToasts.put(actity, toast);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(v);
        toast.show();
    }

    public static void showToast_bottom(Activity actity, int msgId) {
        View v = actity.getLayoutInflater().inflate(R.layout.toast, null);
        TextView txt = (TextView) v.findViewById(R.id.message);
        txt.setText(actity.getResources().getString(msgId));
        Toast toast = new Toast(actity);
        // Sits 50 px above the bottom edge and is always short, with a new Toast each call.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public static void showToast_bottom(Activity actity, String msg) {
        View v = actity.getLayoutInflater().inflate(R.layout.toast, null);
        TextView txt = (TextView) v.findViewById(R.id.message);
        txt.setText(msg);
        // Same placement and duration as the resource overload, but the text is taken as given.
        Toast toast = new Toast(actity);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    /**
     * ***********************************************
     * //说明 : 返回格式化的字符串
     *
     * <p/>
     * // 参数 :
     * // @param actity
     * // @param id (R.String.xxxxxxxxxxx)
     * // @param arg
     * // @return
     * <p/>
     * ***********************************************
     */
    public static String getString(Activity actity, int id, String arg) {
        // String.format uses the default locale, and the resource must contain a placeholder
        // matching one String argument.
        return String.format(actity.getResources().getString(id), arg);
    }

    public static String getString(Activity actity, int id, String arg1,
                                   String arg2) {
        // The resource needs two String placeholders, filled in order with arg1 and arg2.
        return String.format(actity.getResources().getString(id), arg1, arg2);
    }

    /**
     * ***********************************************
     * //说明 : 获取颜色字符串
     *
     * <p/>
     * // 参数 :
     * // @param actity
     * // @param id (R.String.xxxxxxxxxxxx) e.g : title(%1$s)
     * // @param arg
     * // @param colorId (R.color.xxxxxxxxxxx) e.g : "%1$s"对应颜色
     * // @return
     * <p/>
     * ***********************************************
     */
    public static SpannableStringBuilder getColorString(Activity actity,
                                                        int id, String arg, int colorId) {
        String msg = String.format(actity.getResources().getString(id), arg);
        // 找到arg的位置
        int openIndex = msg.indexOf(String.valueOf(arg));
        // The colour goes on the first place the argument's text appears in the formatted message.
        // For example, "title(%1$s)" with "5" gives "title(5)", so the span covers 6 to 7. If the
        // template text already contains the argument earlier, that earlier match is the one
        // coloured.
        int closeIndex = openIndex + String.valueOf(arg).length();
        SpannableStringBuilder msg2 = new SpannableStringBuilder(msg);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from taking on
        // the colour.
        msg2.setSpan(
                new ForegroundColorSpan(actity.getResources()
                        .getColor(colorId)), openIndex, closeIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msg2;
    }
}
