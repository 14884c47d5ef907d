/*
 * Turns Firebase data messages into system notifications. onMessageReceived resets the instance
 * fields and fills them from short keys in the data map. It builds launchIntent from a deep link
 * or from the app's own launcher and may return early. showNotification then picks one of three
 * builders: big-picture when a big image loads, a custom RemoteViews layout when mt is 3, or a
 * plain one. All builders read the shared fields, and image loads are asynchronous, so callbacks
 * read the fields as they stand when they fire.
 */
package com.valvivo.broken_screen_prank.firebasepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.valvivo.broken_screen_prank.R;
import com.valvivo.broken_screen_prank.util.AibPreferences;
import com.valvivo.broken_screen_prank.util.AppUtils;
import com.valvivo.broken_screen_prank.util.PushTagStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set on both branches of onMessageReceived and read by every show method, which adds activity
     * flags to it before wrapping it in a PendingIntent.
     */
    private Intent launchIntent;
    private String title = "";
    private String message = "";
    private String bigMessage = "";
    private String imageUrl = "";
    private String bigImageUrl = "";
    private String deepLink = "";
    private String pushTarget = "";
    private String targetId = "";
    /**
     * When true, no notification is shown; it starts as the ibg value but is overwritten by
     * verifyPushTarget whenever pt is non-empty.
     */
    boolean inBackground = false;
    boolean syncEnabled = false;
    boolean persistent = false;
    /**
     * Also the id passed to notify, so a message reusing an id replaces the earlier notification
     * with that id; onMessageReceived resets it to 101 for each message.
     */
    private int notificationId = 100;
    /**
     * A value of 3 selects the custom RemoteViews layout and any other value selects the plain
     * notification; it is ignored when a big image URL is present.
     */
    private int messageType = 2;

    /**
     * With a non-empty big image URL, the notification is posted only from onLoadingComplete, so a
     * failed or cancelled load shows nothing.
     */
    private void showNotification(Context context) {
        if (bigImageUrl != null && bigImageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(bigImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    showNotificationWithBitmap(context, bitmap);
                }
            });
        } else {
            if (messageType == 3)
             showRemoteNotification(context);
            else
                showSimpleNotification(context);
        }
    }

    /**
     * Returns false and records the pair the first time a pushTarget and targetId pair is seen,
     * and true on every later call; because the result becomes inBackground, a pair with a
     * non-empty pt is shown at most once.
     */
    public boolean verifyPushTarget() {
        if (!PushTagStore.hasPushTag(getApplicationContext(), pushTarget,targetId)) {
            PushTagStore.savePushTag(getApplicationContext(), pushTarget,targetId);
            return false;
        }
        return true;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Fields persist between messages on this service instance, so every value is reset before
        // parsing, and keys missing from this message keep these defaults.
        inBackground = false;
        syncEnabled = false;
        persistent = false;
        title = "";
        message = "";
        bigMessage = "";
        imageUrl = "";
        bigImageUrl = "";
        deepLink = "";
        pushTarget = "";
        notificationId = 101;
        messageType = 2;
        targetId= "";
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
        // reads as false.
        if (data.containsKey("ibg"))
            inBackground = Boolean.parseBoolean(data.get("ibg").toString());//incoming bool value
        if (data.containsKey("sync"))
            syncEnabled = Boolean.parseBoolean(data.get("sync").toString());//incoming bool value
        // Integer.parseInt throws NumberFormatException on a non-numeric nid or mt, and nothing
        // here catches it.
        if (data.containsKey("nid"))
            notificationId = Integer.parseInt(data.get("nid").toString());//incoming int value
        if (data.containsKey("mt"))
            messageType = Integer.parseInt(data.get("mt").toString());//incoming int value

        if (data.containsKey("ttl"))
            title = data.get("ttl").toString();//title
        // Message text precedence: msg1 beats msg, which beats pcd, because later checks overwrite
        // message. For example, pcd=a and msg=b give b; adding msg1=c and msg2=d gives c, a
        // newline, then d; msg2 without msg1 is ignored.
        if (data.containsKey("pcd"))
            message = data.get("pcd").toString();//message content
        if (data.containsKey("msg"))
            message = data.get("msg").toString();//message content
        if (data.containsKey("bmsg"))
            bigMessage = data.get("bmsg").toString();//big message
        if (data.containsKey("msg1")) {
            message = data.get("msg1").toString();
            //msg1 and msg 2 can be used together
            if (data.containsKey("msg2")) {
                message+= "\n" + data.get("msg2").toString();
            }
        }

        if (data.containsKey("pm"))
            persistent = Boolean.parseBoolean(data.get("pm").toString());//incoming bool value

        if (data.containsKey("iul"))
            imageUrl = data.get("iul").toString();//image url
        if (data.containsKey("bul"))
            bigImageUrl  = data.get("bul").toString();//big image url
        if (data.containsKey("pt"))
            pushTarget = data.get("pt").toString();//push target
        // With sync set, the SYNC_ACTION preference is stored as true, any exception from that is
        // swallowed, and then AppUtils.initialize runs.
        if (syncEnabled)
        try {
            //hold the sync flag in preferences
            AibPreferences.getInstance(this).saveBoolean("SYNC_ACTION", true);
        }catch (Exception ex){}
        if (syncEnabled){
            AppUtils.initialize(this);
        }
        // targetId starts as the whole deep link; for market: links it is cut down to the id query
        // value.
        if (data.containsKey("dl")) {
            deepLink = data.get("dl").toString();//deep link
            targetId =deepLink;
            if (deepLink.contains("market:")){
                targetId = deepLink.substring(deepLink.indexOf("?id=")+4,deepLink.length());
                if (targetId.contains("&"))
                    targetId = targetId.replace(deepLink.substring(deepLink.indexOf("&"),deepLink.length()),"");
                // skip promoting another app that is already installed
                if (!targetId.equalsIgnoreCase(getApplicationContext().getPackageName()) && AppUtils.getInstalledPackageNames(getApplicationContext(),true).contains(targetId)){
                    // Returning here also skips verifyPushTarget, so no push tag is saved for that
                    // link.
                    return;
                }
            }
            // Any deep link, market or not, becomes a VIEW intent on its URI, so whichever app
            // handles that scheme opens it.
            Uri uri = Uri.parse(deepLink);
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
        }else {

            // Without dl, a tap opens this app's launcher activity, and targetId becomes title
            // plus id; for example, title Sale with nid 7 gives Sale7.
            launchIntent = getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(getApplicationContext().getPackageName());
            targetId = title+notificationId;
        }
        // An empty pt skips the once-only check, leaving inBackground as ibg set it.
        if (pushTarget.length()>0){
            inBackground = verifyPushTarget();
        }
        if (!inBackground)
            showNotification(getApplicationContext());
    }

    /**
     * Posts a plain notification with default sound, optional big text and a large icon. When
     * imageUrl is set, the post waits for the load, falls back to the launcher icon on failure and
     * posts nothing on cancel.
     */
    private void showSimpleNotification(Context context) {
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // clears that task first.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with those of launchIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setContentTitle(title);
        builder.setContentText(message);

        builder.setSound(defaultSoundUri);
        builder.setContentIntent(pendingIntent);
        // setAutoCancel(true) runs on both branches; persistent only adds setOngoing.
        if (persistent) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else
            builder.setAutoCancel(true);

        // The expanded view shows bigMessage, with message as the summary line.
        if (bigMessage != null && bigMessage.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            bigTextStyle.bigText(bigMessage);
            builder.setStyle(bigTextStyle);
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    builder.setLargeIcon(bitmap);
                    notificationManager.notify(notificationId, builder.build());
                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Posts the big-picture notification for the bitmap loaded from the big image URL; a null
     * bitmap leaves the picture unset. The large icon comes from imageUrl when present, else from
     * the launcher icon, and the post again waits for that load.
     */
    public void showNotificationWithBitmap(Context context, Bitmap bitmap) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        if (bitmap != null)
            bigPictureStyle.bigPicture(bitmap);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Request code -1 with flags 0 returns an existing PendingIntent for an equal intent
        // unchanged, so its extras are not replaced.
        builder.setContentIntent(PendingIntent.getActivity(context, -1, launchIntent, 0));
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setStyle(bigPictureStyle);
        if (persistent) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else
            builder.setAutoCancel(true);

        // Set before the branch so the synchronous path at the end already has the icon.
        if (imageUrl == null || imageUrl.length() <= 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    Notification notification = builder.build();
                    if (persistent) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    builder.setLargeIcon(bitmap);
                    Notification notification = builder.build();
                    if (persistent) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, notification);
                }
            });
        } else {
            Notification notification = builder.build();
            if (persistent) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }

    }

    /**
     * Posts a notification whose content view is the pushnotify_customview layout, with title and
     * message in two text views and the imageUrl bitmap in the photo view.
     */
    private void showRemoteNotification(Context context) {

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0 /* Request code */, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.pushnotify_customview);
        remoteViews.setTextViewText(R.id.notify_txt1, title);
        remoteViews.setTextViewText(R.id.notify_txt2, message);
        // Each tappable view gets its own PendingIntent for launchIntent, so tapping the text or
        // the photo opens the same target as the notification body.
        remoteViews.setOnClickPendingIntent(R.id.notify_txt1, PendingIntent.getActivity(context, -1, launchIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.notify_txt2, PendingIntent.getActivity(context, -1, launchIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.photo, PendingIntent.getActivity(context, -1, launchIntent, 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContent(remoteViews);
        if (persistent) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else
            builder.setAutoCancel(true);

        if (bigMessage != null && bigMessage.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            bigTextStyle.bigText(bigMessage);
            builder.setStyle(bigTextStyle);
        }

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // remoteViews is the object already passed to setContent, so the bitmap set
                    // here appears in the notification built on the next line.
                    remoteViews.setImageViewBitmap(R.id.photo, bitmap);
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // On failure the photo view keeps what the layout gives it, and the launcher
                    // icon becomes the large icon.
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    notificationManager.notify(notificationId, builder.build());

                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
