/*
 * Runs a 60-second countdown on a button. startTimer saves the label, disables clicks and posts a
 * tick each second on the handler. Each tick counts down and restores the label at zero.
 */
package com.xm.gorilla.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for "send verify code": once started it counts down 60 seconds, showing the seconds left,
 * and is not clickable until the count ends.
 */
public class TimeButton extends Button {

    private static final int SECONDS = 60;
    /**
     * Created on the thread that builds the view, so ticks run on that thread's looper and may
     * touch the button.
     */
    private Handler handler = new Handler();
    private CharSequence text;
    private int left;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left > 0) {
                setText(left + "秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                setText(text);
                setClickable(true);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Saved before the countdown text replaces it, so the last tick can restore it.
        text = getText();
        left = SECONDS;
        setClickable(false);
        setText(left + "秒后重新获取");
        handler.postDelayed(tick, 1000);
    }

    /**
     * Another name of startTimer.
     */
    public void start() {
        startTimer();
    }
}
