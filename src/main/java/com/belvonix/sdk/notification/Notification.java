/*
 * Posts the game's ongoing notifications and starts ForegroundService, driven from Unity through
 * static methods that read UnityPlayer.currentActivity. Each public method moves its work onto
 * that activity's UI thread, makes sure the channel exists, and builds a notification whose tap
 * opens the app's launch intent. The two sent-notification methods differ only in their custom
 * layout and post under the same id, so a later call replaces the earlier notification.
 * startForegroundNotification hands the activity to ForegroundService and uses its serviceIsLive
 * flag to avoid starting it again.
 */
package com.belvonix.sdk.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class Notification {
    /**
     * Shared with ForegroundService.startForeground, so posting here replaces the content of the
     * foreground notification too.
     */
    public static final int NOTIFICATION_ID = 10001;
    /**
     * Also used as the group key for every notification built here.
     */
    public static final String CHANNEL_ID = "happy_slice";
    public static final String CHANNEL_NAME = "贪玩好运来";
    public static final String CHANNEL_DESC = "有新的红包飞来了，快来切切看吧！";

    /**
     * Creating a channel whose id already exists adds no duplicate; below API 26 channels do not
     * exist and nothing is done.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void startSentNotification(){
        // Captured on the calling thread, so the runnable uses this activity even if Unity's
        // current activity changes before it runs.
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNotificationChannel(activity);
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same pending
                // intent, updating it in place rather than adding another.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(new RemoteViews(activity.getPackageName(), R.layout.custom_notification_expand))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(false).setGroup(CHANNEL_ID);
                // Ongoing together with autoCancel false keeps the notification in the shade after
                // a tap or a swipe.
                builder.setOngoing(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                // Posting under an id already shown replaces that notification instead of adding a
                // second one.
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        });
    }

    /**
     * Same steps as startSentNotification, but with the big-picture layout.
     */
    public static void startSentNotification_2(){
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNotificationChannel(activity);
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(new RemoteViews(activity.getPackageName(), R.layout.custom_notification_bigpic))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(false).setGroup(CHANNEL_ID);
                builder.setOngoing(true);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        });
    }

    public static void startForegroundNotification(){
        Activity activity = UnityPlayer.currentActivity;
        // Without a current activity there is no context to start the service from, so nothing
        // happens.
        if(activity==null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned on every call, even when the service is already live, so a later
                // onCreate builds its pending intent from the newest activity.
                ForegroundService.activity = activity;
                // The flag turns true only in onStartCommand, so calls made before the service has
                // handled its first start still pass this check.
                if(!ForegroundService.serviceIsLive){//避免service重复开启
                    Intent serviceIntent = new Intent(activity, ForegroundService.class);
                    try{
                        // On API 26 and above the start is put off until the main looper is idle;
                        // MessageQueue access through getQueue needs API 23, which this branch
                        // covers.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                            //Build.VERSION_CODES.O 26 "Android 8.0"
                            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {//主线程空闲时再启动
                                @Override
                                public boolean queueIdle() {
                                    // This runs whenever the main thread next goes idle, which may
                                    // be after the activity has started closing. In that case the
                                    // start is skipped.
                                    // The start runs after the outer try has returned, so a
                                    // refused start is ignored here.
                                    try{
                                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                                            activity.startForegroundService(serviceIntent);//8.0 以上系统
                                        }
                                    }catch (Throwable e){
                                        //启动失败时忽略
                                    }
                                    // Returning false removes the idle handler, so the start is
                                    // tried only once.
                                    return false;
                                }
                            });

                        }else{
                            //8.0 以下系统
                            activity.startService(serviceIntent);
                        }
                    }catch (Throwable e){
                        //启动失败时忽略
                    }
                }
            }
        });
    }
}
