/*
 * Stores the user's screen settings in the private SharedPreferences file named by
 * R.string.shared_pref: the selected preview position and its download link, whether the
 * status-bar icon is transparent, and whether the app was rated. Each setter commits synchronously
 * through its own editor, and each getter reads straight from the file with a fixed default.
 */
package com.valvivo.broken_screen_prank.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvivo.broken_screen_prank.R;

public class BrokenScreenPrefs {

    /**
     * Saves the index of the chosen preview under broken_screen_preview_item.
     */
    public static void setPreviewItem(Context context, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("broken_screen_preview_item", position);
        edit.commit();
    }

    /**
     * Returns 0 when no position has been saved yet.
     */
    public static int getPreviewItem(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE).getInt("broken_screen_preview_item", 0);
    }

    /**
     * The stored link is the key CrackScreenService uses to find the preview image in the
     * ImageLoader disk cache.
     */
    public static void setPreviewLink(Context context, String downloadUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("broken_screen_preview_link", downloadUrl);
        edit.commit();
    }

    /**
     * Returns an empty string when no link has been saved.
     */
    public static String getPreviewLink(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE).getString("broken_screen_preview_link", "");
    }

    /**
     * CrackScreenService reads this flag to pick its notification icon.
     */
    public static void setShowInStatusBar(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("show_in_status_bar", isShow);
        edit.commit();
    }

    public static boolean isShowInStatusBar(Context context) {
        // Defaults to true, so without a saved value the service uses the transparent icon.
        return context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE).getBoolean("show_in_status_bar", true);
    }

    /**
     * Only ever stores true; no method here resets it.
     */
    public static void setRated(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("rated", true);
        edit.commit();
    }

    public static boolean isRated(Context context) {
        // Defaults to false until setRated has been called.
        return context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE).getBoolean("rated", false);
    }
}
