/*
 * Gives one shared, encrypted key/value store for install data such as the referrer written by
 * AIBInstallReferrerReceiver.
 */
package com.valvivo.broken_screen_prank.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

/**
 * Process-wide singleton wrapping a SecurePreferences store in aib_user_prefs.xml.
 */
public final class AibPreferences {
    private static AibPreferences instance;
    private Context context;
    private SharedPreferences.Editor editor;
    private SecurePreferences preferences;

    private AibPreferences(Context context) {
        this.context = context;
        preferences = new SecurePreferences(this.context, "YOUR_PREFS_PASSWORD", "aib_user_prefs.xml");
    }

    /**
     * Lazily creates the instance on first call and keeps the first Context passed; later Context
     * arguments are ignored.
     */
    public static AibPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AibPreferences(context);
        }
        return instance;
    }

    /**
     * The catch branch writes through a fresh editor from the store and commits synchronously.
     */
    public void saveString(String key, String value) {
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.commit();
        }

    }

    /**
     * Commits synchronously, so the value is on disk when the method returns.
     */
    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();


    }

}
