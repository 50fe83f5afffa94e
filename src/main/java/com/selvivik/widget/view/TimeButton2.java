/*
 * Holds a countdown's remaining milliseconds behind getTime and setTime, and can cancel a timer
 * task and shut down its executor through stopTimer. Each constructor creates a Handler whose
 * handleMessage shows the seconds left with the suffix and then takes away 1000 ms. Once the value
 * drops below zero, the handler re-enables the button, shows defaultText and calls stopTimer.
 */
package com.selvivik.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 短信倒计时
 */
@SuppressLint("AppCompatCustomView")
public class TimeButton2 extends Button {

    /**
     * 当前剩余时间
     */
    private long remainingTime;
    /**
     * 当前倒计时执行的任务
     */
    private TimerTask timerTask;
    /**
     * 调度器
     */
    private ScheduledExecutorService executor;
    /**
     * 倒计时文字后缀
     */
    private String suffix = "秒可重发";
    /**
     * 默认文本
     */
    private String defaultText = "取得验证码";

    public TimeButton2(Context context) {
        super(context);
        new Handler() {
            public void handleMessage(Message msg) {
                // The seconds are shown before the 1000 ms are taken away, so 3000 shows 3 and
                // leaves 2000.
                setText(remainingTime / 1000 + suffix);
                remainingTime -= 1000;
                // The reset happens on the tick after 0 is shown, when the value reaches -1000.
                if (remainingTime < 0) {
                    setEnabled(true);
                    setText(defaultText);
                    stopTimer();
                }
            }
        };
    }

    public TimeButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler() {
            public void handleMessage(Message msg) {
                setText(remainingTime / 1000 + suffix);
                remainingTime -= 1000;
                if (remainingTime < 0) {
                    setEnabled(true);
                    setText(defaultText);
                    stopTimer();
                }
            }
        };
    }

    /**
     * Returned in milliseconds, as stored by setTime or the countdown.
     */
    public long getTime(){
        return remainingTime;
    }

    public void setTime(long time){
        this.remainingTime = time;
    }

    /**
     * Either field may be null; each is checked first, and executor is cleared so a repeat call
     * leaves it alone.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }
}
