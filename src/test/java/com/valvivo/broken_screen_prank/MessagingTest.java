/*
 * Feeds data payloads straight into MyFirebaseMessagingService.onMessageReceived and reads the
 * results from the shadow NotificationManager, the secure preferences store and the package
 * manager. The payload's keys set the notification's title, text, id, images, kind and link, or
 * mark the message as a sync or background one. Messages with image links are posted only after
 * ImageLoader finishes on its own threads, so those tests poll with awaitPosted; the others are
 * posted before receive returns. The last tests cover the install-referrer receiver and the token
 * service's manifest entry.
 */
package com.valvivo.broken_screen_prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.securepreferences.SecurePreferences;
import com.valvivo.broken_screen_prank.firebasepush.MyFirebaseInstanceIDService;
import com.valvivo.broken_screen_prank.firebasepush.MyFirebaseMessagingService;
import com.valvivo.broken_screen_prank.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Push messages as Firebase hands them in, sync, install referrer, token service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Arguments come as key, value pairs. A new service is built for each message, so anything
     * remembered between messages must live outside the service object.
     */
    private void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    private Notification posted(int id) {
        // Null when nothing with that id is showing.
        return shadowOf(notifications).getNotification(id);
    }

    /** Waits for ImageLoader to load and the service to post notification id. */
    private Notification awaitPosted(int id) {
        Home.until(() -> posted(id) != null);
        return posted(id);
    }

    private SecurePreferences aibStore() {
        // Opens aib_user_prefs.xml with the password and file name that the app's own store uses,
        // so values the app wrote can be read back here.
        return new SecurePreferences(app, "YOUR_PREFS_PASSWORD", "aib_user_prefs.xml");
    }

    private static void installPackage(String name) {
        // A bare PackageInfo with only a name is enough for the package to count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void plainMessagePostsItsNotification() {
        // msg1 and msg2 are joined with a newline as the collapsed text, bmsg becomes the expanded
        // text, nid is the notification id, and pm makes the notification ongoing.
        receive("ttl", "Sale", "pcd", "old", "msg1", "Hi", "msg2", "there", "bmsg", "All of it", "nid", "7", "pm", "true");

        Notification shown = posted(7);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi\nthere", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("All of it", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void largeIconComesFromImageLoaderOrFallsBackToLauncherIcon() {
        receive("ttl", "A", "nid", "1", "iul", "assets://previews/crack1.png");
        Bitmap loaded = awaitPosted(1).getLargeIcon().getBitmap();
        // A tall bitmap means the portrait preview was used. Below, a square one means the
        // launcher icon took its place after the missing asset failed to load.
        assertTrue(loaded.getHeight() > loaded.getWidth());

        receive("ttl", "B", "nid", "2", "iul", "assets://previews/missing.png");
        Bitmap launcher = awaitPosted(2).getLargeIcon().getBitmap();
        assertEquals(launcher.getHeight(), launcher.getWidth());
    }

    @Test
    public void customLayoutAndBigPictureKinds() {
        // mt 3 selects the custom RemoteViews layout, which shows the loaded image and the title.
        receive("ttl", "Custom", "mt", "3", "nid", "3", "iul", "assets://previews/crack1.png");
        RemoteViews custom = awaitPosted(3).contentView;
        assertEquals(R.layout.pushnotify_customview, custom.getLayoutId());
        // Applying the RemoteViews inflates what the user would actually see.
        View shown = custom.apply(app, null);
        assertNotNull(((ImageView) shown.findViewById(R.id.photo)).getDrawable());
        assertEquals("Custom", ((TextView) shown.findViewById(R.id.notify_txt1)).getText().toString());

        // Without mt, a bul link produces a big-picture notification.
        receive("ttl", "Picture", "nid", "4", "bul", "assets://previews/crack2.png");
        assertTrue(awaitPosted(4).extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void deepLinkOpensItUnlessItPromotesAnInstalledApp() {
        // dl becomes the content intent, as ACTION_VIEW on that URI.
        receive("ttl", "Web", "nid", "5", "dl", "https://example.com/offer");
        Intent opened = shadowOf(posted(5).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), opened.getData());

        installPackage("com.other.app");
        // A market link whose id names an installed package is dropped entirely.
        receive("ttl", "Other", "nid", "6", "dl", "market://details?id=com.other.app&ref=push");
        assertNull(posted(6));
        // Same id, but this package is not installed, so the notification is posted and opens the
        // market link itself.
        receive("ttl", "Another", "nid", "6", "dl", "market://details?id=com.another.app&ref=push");
        assertEquals(Uri.parse("market://details?id=com.another.app&ref=push"),
                shadowOf(posted(6).contentIntent).getSavedIntent().getData());
    }

    @Test
    public void pushTargetShowsOnceAndBackgroundMessagesPostNothing() {
        receive("ttl", "Promo", "nid", "8", "pt", "spring");
        notifications.cancelAll();
        // After the first show and a cancel, the same pt value posts nothing. Shown targets are
        // therefore remembered across service instances.
        receive("ttl", "Promo", "nid", "8", "pt", "spring");
        assertNull(posted(8));

        // ibg marks a background message, which posts nothing.
        receive("ttl", "Quiet", "nid", "9", "ibg", "true");
        assertNull(posted(9));
    }

    @Test
    public void syncMessageStoresFlagAndRefreshesInstalledPackages() {
        installPackage("com.first.app");
        // This read happens before com.later.app is installed. The later read with false contains
        // it only because the sync message refreshed the list.
        AppUtils.getInstalledPackageNames(app, true);
        installPackage("com.later.app");

        receive("sync", "true", "ibg", "true");

        assertTrue(aibStore().getBoolean("SYNC_ACTION", false));
        assertTrue(AppUtils.getInstalledPackageNames(app, false).contains("com.later.app"));
    }

    @Test
    public void installReferrerBroadcastIsStored() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_medium=banner"));
        // The broadcast is queued on the main looper; idling delivers it to the app's receiver
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // The referrer extra is stored verbatim.
        assertEquals("utm_source=ads&utm_medium=banner", aibStore().getString("INSTALL_REFERREDBY", null));
    }

    @Test
    public void tokenServiceIsRegisteredAndStarts() {
        // Resolving the Firebase action proves that the manifest registers the token service for
        // it.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // Passes as long as create and startCommand run without throwing.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
    }
}
