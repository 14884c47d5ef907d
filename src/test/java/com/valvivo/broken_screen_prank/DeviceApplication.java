/*
 * Test application that supplies what Robolectric lacks before super.onCreate runs. StartTest
 * checks that this startup logs the key hash and sets up ImageLoader's disk cache.
 */
package com.valvivo.broken_screen_prank;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.broken_screen_prank.application.MyApplication;
import com.valvivo.broken_screen_prank.util.AibPreferences;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's MyApplication with the device's part that Robolectric lacks: a signing certificate,
 * media info for res/raw/crack, and, as each test stands for a new process, fresh ImageLoader and
 * AibPreferences singletons.
 */
public class DeviceApplication extends MyApplication {
    @Override
    public void onCreate() {
        // One fixed signature, so the signing certificate can be read at startup.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // Every media source reports a 250 ms duration and no preparation delay, so players can be
        // prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        ReflectionHelpers.setStaticField(AibPreferences.class, "instance", null);
        // ImageLoader ignores a second init, so a still-initialised loader left by an earlier test
        // is destroyed and super.onCreate configures it afresh.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
