/*
 * Builds and shows a bottom-anchored confirmation dialog in code: a grey title row, a red confirm
 * row and a separate cancel row, with wording chosen by course type. The caller learns the choice
 * through OnActionSheetSelected and, optionally, a cancel listener. The shown Dialog is returned
 * so it can be closed from outside.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的删除确认框
 */
public class ActionSheet {

    public interface OnActionSheetSelected {
        /** whichButton：0 确定，1 取消 */
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener, int courseType) {
        String title;
        String confirm;
        // Type 1 or 2 asks to withdraw from the course, 4 to delete a downloaded course, and 13 to
        // remove a favourite; any other value gets a generic delete prompt.
        switch (courseType) {
            case 1:
            case 2:
                title = "确定要退选该课程吗？";
                confirm = "退选";
                break;
            case 4:
                title = "确定要删除已下载的课程吗？";
                confirm = "删除";
                break;
            case 13:
                title = "确定要取消收藏该课程吗？";
                confirm = "取消收藏";
                break;
            default:
                title = "确定要删除吗？";
                confirm = "删除";
                break;
        }
        final Dialog dlg = new Dialog(context);
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = UIs.dipToPx(context, 10);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(item(context, title, Color.GRAY, 14));
        TextView tvConfirm = item(context, confirm, Color.RED, 18);
        layout.addView(tvConfirm);
        TextView tvCancel = item(context, "取消", Color.BLACK, 18);
        ((LinearLayout.LayoutParams) tvCancel.getLayoutParams()).topMargin = pad;
        layout.addView(tvCancel);

        // Confirm reports 0 and closes with dismiss(), which does not fire the cancel listener.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlg.dismiss();
            }
        });
        // Cancel reports 1 and then calls cancel(), which also fires cancelListener. Back presses
        // and outside touches fire only cancelListener, never onClick(1).
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(1);
                dlg.cancel();
            }
        });

        dlg.setContentView(layout);
        Window window = dlg.getWindow();
        // The transparent background lets the padding and the gaps between rows show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        dlg.show();
        return dlg;
    }

    /**
     * Each row is a centred white TextView at least 48dp tall, and its 1-pixel bottom margin
     * leaves a thin gap before the next row.
     */
    private static TextView item(Context context, String text, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setMinHeight(UIs.dipToPx(context, 48));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        tv.setLayoutParams(lp);
        return tv;
    }
}
