/*
 * Runs a per-second countdown on a button after each click. While counting, it shows sentText with
 * the seconds left in parentheses; at the end it shows sendText and enables the button again. A
 * one-thread scheduled executor posts a message each second to a Handler, which changes the text
 * and remainingTime on the thread that built the view. Clicks first go to any listener set from
 * outside, then start a new timer.
 */
package com.selvivik.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 短信倒计时
 */
@SuppressLint("AppCompatCustomView")
public class TimeButton1 extends Button implements View.OnClickListener {

    /**
     * 倒计时时间 默认60秒
     */
    private long duration = 60 * 1000;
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
     * 已发送倒计时文字
     */
    private String sentText = "短信已发送";
    /**
     * 发送倒计时文字
     */
    private String sendText = "立即发送";
    private View.OnClickListener clickListener;

    /**
     * The no-argument Handler binds to the building thread's looper, so ticks from the executor
     * thread update the text on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // With 45000 ms left this shows sentText followed by " (45s)"; the value is shown
            // before it is reduced.
            setText(sentText + " (" + remainingTime / 1000 + "s)");
            remainingTime -= 1000;
            // A countdown from 60000 shows 60 down to 0, and the tick after 0 ends it: 61 ticks in
            // all.
            if (remainingTime < 0) {
                setEnabled(true);
                setText(sendText);
                stopTimer();
            }
        }
    };

    public TimeButton1(Context context) {
        super(context);
        // Routed through the overridden setter; being a TimeButton1, it reaches View's real
        // listener slot.
        this.setOnClickListener(this);
    }

    public TimeButton1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public long getTime(){
        return remainingTime;
    }

    @Override
    public void onClick(View v) {
        // The outside listener runs first, then the countdown starts and the button is disabled
        // against repeat clicks.
        if(clickListener!=null){
            clickListener.onClick(v);
        }
        prepareTimer();
        setText(sentText + " (" + remainingTime / 1000 + "s)");
        setEnabled(false);
        // The first tick runs at once, then one every 1000 ms.
        executor.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 继承Button后，设置侦听者，不能够使用Button的侦听者方法，需要重写该方法
     *
     * @param clickListener 侦听方法
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Any other listener, null included, is only stored here and called from onClick.
        if(clickListener instanceof TimeButton1){
            super.setOnClickListener(clickListener);
        }else{
            this.clickListener = clickListener;// 因为后续在onClick方法中需要执行自己的操作
        }
    }

    /**
     * A running countdown carries on from this value on its next tick.
     */
    public void setTime(long time){
        this.remainingTime = time;
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (executor != null) {
            // Under the executor's default shutdown policy, the periodic tick does not run again.
            executor.shutdown();
        }
        executor = null;
    }

    private void prepareTimer() {
        // Each start resets to the full duration and makes a new single-thread executor.
        remainingTime = duration;
        executor = new ScheduledThreadPoolExecutor(1);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }
}
