/*
 * Runs a per-second countdown on a button after each click, then returns it to its default text
 * and enabled state. A one-thread scheduled executor posts a message each second to a Handler,
 * which changes the text and remainingTime on the thread that built the view. saveState records
 * the remaining milliseconds and the wall-clock time in the shared AppGlobals.lastTimes map and
 * stops the timer. restoreState subtracts the time that has passed since then and resumes only if
 * some countdown is left.
 */
package com.selvivik.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selvivik.AppGlobals;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 短信倒计时
 * 1.点击后开始倒计时，计时结束后自动停止，并恢复可点状态
 * 2.页面切换时调用:saveState()进行时间缓存，正在进行的倒计时停止
 * 3.页面再次显示时调用：restoreState()，根据情况进行倒计时的缓存判断，是否恢复
 */
@SuppressLint("AppCompatCustomView")
public class TimeButton extends Button implements View.OnClickListener {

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
     * 倒计时文字后缀
     */
    private String suffix = "秒可重发";
    /**
     * 默认文本
     */
    private String defaultText = "取得验证码";
    private View.OnClickListener clickListener;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view. Executor ticks therefore reach setText on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Shows the value first, then counts down. From 60000 the texts run 60, 59 ... 0, and
            // the tick after 0 takes it to -1000, which ends the countdown: 61 ticks about a
            // second apart.
            setText(remainingTime / 1000 + suffix);
            remainingTime -= 1000;
            if (remainingTime < 0) {
                setEnabled(true);
                setText(defaultText);
                stopTimer();
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
        // Passes through the overridden setOnClickListener; because this is a TimeButton it
        // reaches the real View listener.
        this.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public long getTime(){
        return remainingTime;
    }

    @Override
    public void onClick(View v) {
        // The caller's listener runs before the countdown starts.
        if(clickListener!=null){
            clickListener.onClick(v);
        }
        // Each click builds a new executor and task; setEnabled(false) below keeps further clicks
        // out until the countdown ends.
        prepareTimer();
        setText(remainingTime / 1000 + suffix);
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
        // Only a TimeButton goes to View. Anything else, null included, is stored and called from
        // onClick, so the internal handler stays registered.
        if(clickListener instanceof TimeButton){
            super.setOnClickListener(clickListener);
        }else{
            this.clickListener = clickListener;// 因为后续在onClick方法中需要执行自己的操作
        }
    }

    /**
     * Returns this for chaining and also shows the text at once.
     */
    public TimeButton setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        setText(defaultText);
        return this;
    }

    public TimeButton setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    /**
     * Takes effect at the next prepareTimer, not on a countdown already running.
     */
    public TimeButton setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * A running countdown continues from the new value on its next tick.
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
            // With the executor's default shutdown policy, the periodic task does not run again
            // after shutdown.
            executor.shutdown();
        }
        executor = null;
    }

    private void prepareTimer() {
        // Every start, including restoreState, resets to the full duration before any override.
        remainingTime = duration;
        executor = new ScheduledThreadPoolExecutor(1);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 页面切换时调用
     */
    public void saveState(){
        if(AppGlobals.lastTimes == null){
            AppGlobals.lastTimes = new HashMap<>();
        }
        // Stores the remaining milliseconds under time and the save moment under ctime.
        AppGlobals.lastTimes.put("time", remainingTime);
        AppGlobals.lastTimes.put("ctime", System.currentTimeMillis());
        stopTimer();
    }

    /**
     * 页面重新显示时调用
     */
    public void restoreState(){
        if(AppGlobals.lastTimes != null && AppGlobals.lastTimes.size() > 0) {
            // Elapsed minus remaining: saved with 30000 left and restored 12000 ms later gives
            // -18000, so 18000 ms remain; after 40000 ms it gives 10000 and the countdown is not
            // resumed.
            long time = (System.currentTimeMillis() - AppGlobals.lastTimes.get("ctime")) - AppGlobals.lastTimes.get("time");
            // Cleared so a second restoreState without a new saveState does nothing.
            AppGlobals.lastTimes.clear();
            if (time <= 0) {
                prepareTimer();
                // Replaces the full duration set by prepareTimer with what was left.
                remainingTime = Math.abs(time);
                executor.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
                setText(remainingTime / 1000 + suffix);
                setEnabled(false);
            }
        }
    }
}
