/*
 * Runs a started, unbound Android service that puts itself in the foreground with an ongoing
 * notification as soon as it is created. It reuses the channel and notification id defined in
 * Notification, so both classes show under the same id. Notification.startForegroundNotification
 * sets the static activity field before starting the service and reads serviceIsLive to skip a
 * second start; onStartCommand sets that flag and onDestroy clears it.
 */
package com.belvonix.sdk.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    /**
     * Becomes true only in onStartCommand, not in onCreate, and false in onDestroy.
     */
    public static boolean serviceIsLive;
    /**
     * When null, the pending intent is built from the service context instead.
     */
    public static Activity activity;

    private android.app.Notification createForegroundNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // On API 26 and above the channel must exist before startForeground; if Notification
            // created it first, this call keeps that channel's importance.
            NotificationChannel channel = new NotificationChannel(Notification.CHANNEL_ID, Notification.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(Notification.CHANNEL_DESC);
            if(notificationManager!=null)notificationManager.createNotificationChannel(channel);
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent =
                activity == null ? PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getActivity(activity, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Notification.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentIntent(pendingIntent)
                .setCustomContentView(new RemoteViews(getPackageName(), R.layout.custom_notification_expand))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(false).setGroup(Notification.CHANNEL_ID);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so the notification is in place before
        // onStartCommand, which is required after startForegroundService.
        startForeground(Notification.NOTIFICATION_ID, createForegroundNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //这里的返回值很重要。
        //START_STICKY：Service被系统Kill 后，Service进程会保留，并在后续某个时间点重建，但是Service的OnStartCommand()会被回调，并且Intent为Null。
        serviceIsLive=true;
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceIsLive=false;
        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }
}
