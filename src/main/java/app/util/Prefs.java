/*
 * Static helpers over a single private SharedPreferences file named "preference", created on first
 * use from the application context; writes go through apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvivik.AppGlobals;

public class Prefs {

    private static SharedPreferences preferences=null;

    private static SharedPreferences getPreferences(){
        if(preferences==null){
            // Built on first use, so AppGlobals must already hold a context when any getter or
            // setter first runs.
            preferences = getContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean getBoolean(String key){
       return getBoolean(key,false);
    }
    public static boolean getBoolean(String key,boolean defValue){
        return getPreferences().getBoolean(key,defValue);
    }
    public static void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }
    public static String getString(String key,String defValue){
        return getPreferences().getString(key,defValue);
    }
    public static int getInt(String key, int defValue){
        return getPreferences().getInt(key, defValue);
    }
    public static String getStringOrEmpty(String key){
        // A missing key reads as "" rather than null.
        return getString(key,"");
    }
    public static void putString(String key,String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
    public static void putInt(String key,int value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static Context getContext(){
        return AppGlobals.getContext();
    }

}
