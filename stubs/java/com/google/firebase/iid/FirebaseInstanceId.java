/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, 20.x API), a push service
 * that is not rebuilt: getInstance().getInstanceId() gives a completed Task (the served
 * play-services-tasks) whose token is a random ID made the first time on this install and kept in
 * the SharedPreferences "firebase_iid" of the application context (com.selvivik.AppGlobals). The
 * task fails when AppGlobals is not initialised yet.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.selvivik.AppGlobals;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = AppGlobals.getContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("AppGlobals is not initialized"));
        }
        final String id = getId(context);
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return id;
            }
        });
    }

    private static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // The token here is a random UUID kept on the device, unlike Firebase, which gets its
            // token from its servers asynchronously.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
