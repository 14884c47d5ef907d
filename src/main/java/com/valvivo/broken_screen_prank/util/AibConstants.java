/*
 * Holds the tag string that AppUtils hashes to name its storage directory.
 */
package com.valvivo.broken_screen_prank.util;

public class AibConstants {
    public static String TAG = "AIB_CONSTANT_TAG" + "1";
}
