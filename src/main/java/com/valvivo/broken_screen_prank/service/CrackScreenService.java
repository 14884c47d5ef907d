/*
 * Draws a full-screen cracked-glass overlay on top of all apps, plays a crack sound once and keeps
 * itself running as a foreground service until stopped. onCreate builds the overlay window, loads
 * the chosen preview image from the image loader's disk cache, scales it and adds the view, then
 * starts the sound and posts the ongoing notification. Tapping that notification opens
 * MainActivity with a from_noti extra, and onDestroy removes the overlay and the notification. The
 * overlay and window manager fields are set by addOverlay and read by removeOverlay, so removal
 * before any add does nothing.
 */
package com.valvivo.broken_screen_prank.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.valvivo.broken_screen_prank.MainActivity;
import com.valvivo.broken_screen_prank.R;
import com.valvivo.broken_screen_prank.util.BrokenScreenPrefs;

public class CrackScreenService extends Service {
    private View overlayView;
    private ImageView imageView;
    NotificationManager notificationManager;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Looks up the platform dimension by name; an id of 0 means the resource does not exist, so
     * the method returns 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight but for the navigation bar; devices without that dimension
     * yield 0.
     */
    public int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Clears overlayView after removing it, so a second call, or a call before addOverlay, is a
     * no-op.
     */
    void removeOverlay() {
        if (overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    void addOverlay() {
        layoutParams = new WindowManager.LayoutParams();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // API 26 and later only accept TYPE_APPLICATION_OVERLAY for app-drawn overlays over other
        // apps; older versions use the system overlay type.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCHABLE lets every touch pass through to the apps below, while the keyguard
        // and screen-on flags make the image show even on a locked or sleeping screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Oversized so the overlay also covers the status and navigation bars
        layoutParams.width = displayMetrics.widthPixels + 50;
        // For example, a 1080x1920 display with a 63 px status bar and a 126 px navigation bar
        // gives a 1130x2309 window.
        layoutParams.height = displayMetrics.heightPixels + 200 + getStatusBarHeight(CrackScreenService.this) + getNavigationBarHeight(CrackScreenService.this);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        overlayView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_broken_touch, null);
        imageView = overlayView.findViewById(R.id.imgWindow);
        // The image is read from the disk cache entry for the saved preview link, so the preview
        // must already have been downloaded through ImageLoader.
        String previewPath = ImageLoader.getInstance().getDiskCache().get(BrokenScreenPrefs.getPreviewLink(CrackScreenService.this)).getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
        bitmap = scaleBitmap(bitmap);
        imageView.setImageBitmap(bitmap);
        windowManager.addView(overlayView, layoutParams);

    }

    /**
     * Scales by screen density, so at density 3 a 400x800 bitmap becomes 1200x2400. A null bitmap,
     * from a preview that is not cached or not readable, stays null and leaves the overlay empty.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        Matrix matrix = new Matrix();
        matrix.postScale(density, density);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Order matters: the overlay is added first, then the sound starts, and startForeground
     * follows within onCreate so the service counts as foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        addOverlay();
        MediaPlayer mp = MediaPlayer.create(CrackScreenService.this, R.raw.crack);
        mp.start();
        mp.setVolume(5, 5);
        // Releases the player once the sound ends, so it plays once and holds no resources
        // afterwards.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public final void onCompletion(MediaPlayer mediaPlayer) {
                mp.reset();
                mp.release();
            }
        });
        // Create the Foreground Service
        showForegroundNotification();

    }

    @Override
    public void onDestroy() {
        // Removes the overlay before stopForeground(true) also takes down the notification.
        removeOverlay();
        stopForeground(true);
        super.onDestroy();
    }

    void showForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel; the id here must match the one passed to
        // setChannelId below.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "my_channel",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("This is my channel");
            channel.enableLights(true);

            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            channel.setShowBadge(false);


            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new Notification.Builder(CrackScreenService.this);

        // When the stored flag is true, which is its default, the small icon is the transparent
        // drawable; otherwise the launcher icon is shown.
        if (BrokenScreenPrefs.isShowInStatusBar(CrackScreenService.this)) {
            notificationBuilder.setSmallIcon(R.drawable.transparent_icon);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificationBuilder.setOngoing(true);

        notificationBuilder.setContentTitle("Broken Screen Prank");
        notificationBuilder.setContentText("Tap here to remove");


        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId("my_channel_01");
        }

        Intent backIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, and FLAG_UPDATE_CURRENT
        // below keeps the from_noti extra current on the reused PendingIntent.
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        backIntent.putExtra("from_noti", true);

        PendingIntent pi = PendingIntent.getActivity(this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pi);
        // Uses notification id 1, and the ongoing flag keeps the notification from being swiped
        // away while the service runs.
        startForeground(1, notificationBuilder.build());
    }

    Notification.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
