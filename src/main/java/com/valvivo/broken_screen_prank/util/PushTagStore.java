/*
 * Records and checks whether a push tag was seen for a package, using a small file whose name and
 * contents are MD5 hashes. The file lives in the hidden AppUtils directory when external-storage
 * write permission is granted, otherwise in internal files storage. Both public methods are
 * synchronized on the class, so a check and a save cannot interleave.
 */
package com.valvivo.broken_screen_prank.util;

public class PushTagStore {
    public static synchronized boolean hasPushTag(android.content.Context context, String tag, String packageName) {
        boolean res = false;
        // A null or empty package name falls back to this app's own package, and the name is
        // hashed either way.
        if ((packageName == null) || (packageName.length() <= 0)) {
            packageName = AppUtils.encoder.generate(context.getApplicationContext().getPackageName());
        } else {
            packageName = AppUtils.encoder.generate(packageName);
        }
        String pushTagData = AppUtils.encoder.generate(tag) + ":" + packageName;

        try {
            // A missing or unreadable file throws, which the catch turns into false.
            res = readFile((AppUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) ? new java.io.File(AppUtils.getAppDirectory(), AppUtils.encoder.generate("PUSHTAG")) : new java.io.File(context.getFilesDir(), AppUtils.encoder.generate("PUSHTAG"))).contains(pushTagData);
        } catch (Exception ignored) {
        }

        return res;
    }

    public static synchronized void savePushTag(android.content.Context context, String tag, String packageName) {
        if ((packageName == null) || (packageName.length() <= 0)) {
            packageName = AppUtils.encoder.generate(context.getApplicationContext().getPackageName());
        } else {
            packageName = AppUtils.encoder.generate(packageName);
        }

        // The file location follows the same permission rule as hasPushTag, so a save and a later
        // check look in the same place while the permission state is unchanged.
        java.io.File pushTagFile = (!AppUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) ? new java.io.File(context.getFilesDir(), AppUtils.encoder.generate("PUSHTAG")) : new java.io.File(AppUtils.getAppDirectory(), AppUtils.encoder.generate("PUSHTAG"));
        String pushTagData = AppUtils.encoder.generate(tag) + ":" + packageName;
        try {
            // The file is opened without append, so each save replaces the previous contents and
            // only the latest tag and package entry is kept.
            writeFile(pushTagFile, pushTagData);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it with the platform
     * default charset.
     */
    private static String readFile(java.io.File file) throws java.io.IOException {
        java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r");
        byte[] bs = new byte[(int) raf.length()];
        raf.readFully(bs);
        raf.close();
        return new String(bs);
    }

    private static void writeFile(java.io.File file, String s) throws java.io.IOException {
        java.io.FileOutputStream fos = new java.io.FileOutputStream(file, false);
        fos.write(s.getBytes());
        fos.close();
    }
}
