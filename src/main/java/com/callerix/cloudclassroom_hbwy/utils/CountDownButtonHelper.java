/*
 * Counts down on a TextView with a CountDownTimer: tvStart disables the view and starts counting,
 * and onFinish re-enables it and then calls the optional listener. onStop cancels the count.
 */
package com.callerix.cloudclassroom_hbwy.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码按钮的倒计时
 */
public class CountDownButtonHelper {

    public interface OnFinishListener {
        void finish();
    }

    private final TextView button;
    private final CountDownTimer timer;
    private OnFinishListener listener;

    /**
     * @param button       倒计时的按钮
     * @param countingText 倒计时中显示的文字，后面接剩余秒数
     * @param max          总秒数
     * @param interval     间隔秒数
     */
    public CountDownButtonHelper(final TextView button, final String countingText, int max, int interval) {
        this.button = button;
        // 多加一点时间，保证最后一次onTick能显示到1秒
        timer = new CountDownTimer(max * 1000L + 50, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the milliseconds, so 59999 ms shows as 59s.
                button.setText(countingText + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void tvStart() {
        button.setEnabled(false);
        timer.start();
    }

    public void onStop() {
        // Cancelling does not call onFinish, so the button stays disabled and the listener is not
        // notified.
        timer.cancel();
    }
}
