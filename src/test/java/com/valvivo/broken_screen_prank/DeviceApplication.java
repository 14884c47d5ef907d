package com.valvivo.broken_screen_prank;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.broken_screen_prank.application.MyApplication;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's MyApplication with the device's part that Robolectric lacks: a signing certificate,
 * media info for res/raw/crack, and a fresh ImageLoader for each test's process.
 */
public class DeviceApplication extends MyApplication {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
