/*
 * Runs the whole prank in Robolectric. The home screen picks a cached preview and starts the
 * transparent tap activity, and a tap there starts CrackScreenService with an intent that the
 * tests feed into a built service. startPrank is the shared setup for the first two tests; the
 * third test builds the service with no intent at all. The overlay is read back from the shadow
 * window manager, the sound from ShadowMediaPlayer's create listener, and the foreground
 * notification from the service's shadow. Tests run at xxhdpi, so previews are decoded at density
 * 3.
 */
package com.valvivo.broken_screen_prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvivo.broken_screen_prank.service.CrackScreenService;
import com.valvivo.broken_screen_prank.util.BrokenScreenPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Start on a picked preview, the tap layer, the overlay service and the way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class CrackPrankTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks the second preview, presses Start and taps the layer: the intent that starts the service. */
    private Intent startPrank() {
        // Without overlay permission, Start would send the user to the settings screen instead of
        // the tap activity, as HomeScreenTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Home.launch().get();
        // Position 1 is the second preview. pick waits until its image is in ImageLoader's disk
        // cache, because Start refuses a link with no cached file.
        Home.pick(home, 1);
        home.findViewById(R.id.btnStart).performClick();
        // The tap activity is built from the exact intent Start fired, so it receives what
        // MainActivity put on that intent.
        CrackedTouchActivity layer = Robolectric.buildActivity(CrackedTouchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Back is swallowed, so the layer stays open until the layer itself is tapped.
        layer.onBackPressed();
        assertFalse(layer.isFinishing());
        layer.findViewById(R.id.layoutTransparent).performClick();
        assertTrue(layer.isFinishing());
        // The shadow only records the start and nothing runs here; the caller builds the service
        // from this intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CrackScreenService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void overlaySoundAndNotificationUntilTheNotificationLeadsHome() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every MediaPlayer the service creates, so the first one can be
        // checked for the crack sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // create() calls only onCreate. The intent would reach the service only through
        // startCommand or bind, which this test never calls, so the overlay, sound and
        // notification checked below all come from onCreate.
        ServiceController<CrackScreenService> service =
                Robolectric.buildService(CrackScreenService.class, startPrank()).create();

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is found by its image view, because the shared window manager can hold other
        // views too.
        View overlay = windows.getViews().stream().filter(v -> v.findViewById(R.id.imgWindow) != null).findFirst().get();
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The overlay is sized past the screen on both axes: 50 px wider, and taller by 200 px
        // plus the status and navigation bar heights. Those heights are read from the service's
        // own helpers, so the check holds for any bar sizes.
        assertEquals(display.widthPixels + 50, params.width);
        assertEquals(display.heightPixels + 200 + CrackScreenService.getStatusBarHeight(app)
                + service.get().getNavigationBarHeight(app), params.height);
        // The 120x240 preview, scaled by the density of 3.
        Bitmap shown = ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.imgWindow)).getDrawable()).getBitmap();
        assertEquals(360, shown.getWidth());
        assertEquals(720, shown.getHeight());
        // getPixel returns ARGB, so this value is an opaque colour. Checking the centre (180, 360)
        // shows that the preview's content reached the overlay, not only its size.
        assertEquals(0xFF1E88E5, shown.getPixel(180, 360));

        // The first player must play res/raw/crack. It can only reach STARTED because
        // DeviceApplication gives every source media info.
        assertEquals(R.raw.crack, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Broken Screen Prank", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap here to remove", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("my_channel_01", notification.getChannelId());
        // The ongoing flag keeps the notification from being swiped away, so tapping it is the way
        // back.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.transparent_icon, notification.getSmallIcon().getResId());

        // The notification opens MainActivity, and MainActivity stops the service on every launch,
        // as StartTest also shows.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, back).setup();
        assertEquals(CrackScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop, so destroy is called by hand to check the teardown:
        // the overlay leaves the window manager and foreground mode ends.
        service.destroy();
        assertFalse(windows.getViews().contains(overlay));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void notificationIconFollowsTheStatusBarOption() {
        // The option is turned off after the tap layer started the service but before the service
        // is created. This shows that the icon comes from the stored preference when the service
        // is created, not from the intent.
        Intent start = startPrank();
        BrokenScreenPrefs.setShowInStatusBar(app, false);
        CrackScreenService service = Robolectric.buildService(CrackScreenService.class, start).create().get();
        // With the option off, the launcher icon is used instead of transparent_icon.
        assertEquals(R.mipmap.ic_launcher, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void withNoCachedPreviewTheServiceStillRunsWithAnEmptyOverlay() {
        // The service is built with no intent and no preview picked. The overlay's image view
        // still holds a BitmapDrawable, only with a null bitmap, and the notification is still
        // posted.
        CrackScreenService service = Robolectric.buildService(CrackScreenService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(null, ((BitmapDrawable) ((ImageView) windows.getViews().get(0).findViewById(R.id.imgWindow)).getDrawable()).getBitmap());
        assertEquals("Tap here to remove", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }
}
