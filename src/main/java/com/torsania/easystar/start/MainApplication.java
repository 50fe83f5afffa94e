/*
 * Runs once per process before any activity: it initializes AppGlobals with the application and
 * registers an Android log adapter for Logger.
 */
package com.torsania.easystar.start;

import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.selvivik.AppGlobals;

/**
 * Sets up the process-wide holders before any screen: Prefs, ToastUtil and BaseActivity need them.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        // The framework's own setup has to run before the process-wide holders are initialized.
        super.onCreate();
        AppGlobals.initialize(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
