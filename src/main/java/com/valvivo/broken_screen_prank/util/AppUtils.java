/*
 * Holds shared helpers: an MD5 file-name generator used by PushTagStore, a cached list of
 * installed package names, a permission check and the path of a hidden directory on external
 * storage.
 */
package com.valvivo.broken_screen_prank.util;

import android.content.Context;

public class AppUtils {
    public static final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator encoder = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
    /**
     * Static cache filled by getInstalledPackageNames; the same list object is returned to
     * callers, so their changes affect the cache.
     */
    private static java.util.List<String> installedPackageNames = new java.util.ArrayList<String>();

    static {
        new java.security.SecureRandom();
    }


    /**
     * Forces a fresh scan of installed packages so the cache starts filled.
     */
    public static void initialize(android.content.Context context) {
        getInstalledPackageNames(context, true);
    }


    public static String getAppDirectory() {
        // The directory name is a dot followed by the MD5 of AibConstants.TAG, which makes it
        // hidden on external storage; mkdirs is attempted if it is missing.
        String path = android.os.Environment.getExternalStorageDirectory() + "/." + encoder.generate(com.valvivo.broken_screen_prank.util.AibConstants.TAG);
        java.io.File dir = new java.io.File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static java.util.List<String> getInstalledPackageNames(Context context, boolean forceRefresh) {
        try {
            if (forceRefresh) {
                installedPackageNames.clear();
            }

            // Only a list of two or more names counts as cached; with zero or one entry the
            // package manager is queried again.
            if (installedPackageNames.size() > 1) {
                return installedPackageNames;
            }

            java.util.List<android.content.pm.ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(android.content.pm.PackageManager.GET_META_DATA);
            for (android.content.pm.ApplicationInfo packageInfo : packages) {
                installedPackageNames.add(packageInfo.packageName);
            }
        } catch (Exception ignored) {

        }
        return installedPackageNames;
    }

    @android.annotation.SuppressLint("NewApi")
    public static boolean hasPermission(Context context, String permissionName) {
        if (context == null) {
            return false;
        }

        try {
            // From API 23 the runtime permission check is used; earlier versions ask the package
            // manager about this package.
            int permissionCheck = SdkVersionChecker.isAtLeastMarshmallow() ? context.checkSelfPermission(permissionName) : context.getPackageManager().checkPermission(permissionName, context.getPackageName());
            return permissionCheck == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } catch (Exception re) {
            android.util.Log.w("", re);
        }
        return false;
    }


}
