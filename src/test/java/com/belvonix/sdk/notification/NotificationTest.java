/*
 * Robolectric tests that drive the Notification entry points from a launched stub game and check
 * what the system records. The sent notifications are checked to post one ongoing notification
 * under NOTIFICATION_ID, each replacing the last. The foreground path is checked to start
 * ForegroundService only once and only with a live game activity. Running the service is checked
 * to raise the channel's importance and post the same notification, and destroying it to remove
 * that notification.
 */
package com.belvonix.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * These statics outlive a single test, so a game or live flag left by one test would change
     * what startForegroundNotification does in the next.
     */
    @After
    public void clearStatics() {
        UnityPlayer.currentActivity = null;
        ForegroundService.activity = null;
        ForegroundService.serviceIsLive = false;
    }

    /**
     * setup() runs the lifecycle through onCreate, where the stub sets
     * UnityPlayer.currentActivity, which the notification code reads.
     */
    private static Activity launchGame() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Lets the IdleHandler added by startForegroundNotification run, then returns the service started. */
    private Intent startedService() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes one recorded start and gives null when none is left, which is why a
        // second call can prove no extra start happened.
        return shadowOf(app).getNextStartedService();
    }

    private void assertPosted(int layout) {
        // A count of one means the second post replaced the first under the same id instead of
        // adding another.
        assertEquals(1, manager.getActiveNotifications().length);
        android.app.Notification posted = shadowOf(manager).getNotification(Notification.NOTIFICATION_ID);
        assertEquals("happy_slice", posted.getChannelId());
        assertTrue((posted.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(layout, posted.contentView.getLayoutId());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void expandedThenBigPictureNotificationReplaceEachOther() {
        launchGame();
        Notification.startSentNotification();
        // Without the service, the channel is expected at default importance; the service path
        // later expects high on the same channel id.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                manager.getNotificationChannel("happy_slice").getImportance());
        assertPosted(R.layout.custom_notification_expand);

        Notification.startSentNotification_2();
        assertPosted(R.layout.custom_notification_bigpic);
    }

    @Test
    public void foregroundServiceStartsOnceAndPostsItsNotification() {
        Activity game = launchGame();
        Notification.startForegroundNotification();
        assertEquals(game, ForegroundService.activity);
        Intent started = startedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, started);
        // Plays the system's part: create, then deliver the start intent with flags 0 and start id
        // 1.
        service.create().startCommand(0, 1);
        assertTrue(ForegroundService.serviceIsLive);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("happy_slice").getImportance());
        assertEquals(Notification.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertPosted(R.layout.custom_notification_expand);

        Notification.startForegroundNotification();
        // The service is live now, so a second request must start nothing.
        assertNull(startedService());

        service.destroy();
        assertFalse(ForegroundService.serviceIsLive);
        // Destroying the service is expected both to clear the live flag and to take its
        // notification down.
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void foregroundServiceNeedsALiveActivity() {
        // No game has been launched, so there is no current activity and nothing may start.
        Notification.startForegroundNotification();
        assertNull(startedService());
        assertNull(ForegroundService.activity);

        // A finished activity is still held in currentActivity, yet no service may start for it.
        launchGame().finish();
        Notification.startForegroundNotification();
        assertNull(startedService());
    }

    /** A game whose foreground service start the system refuses, as Android 12 does in the background. */
    public static class RefusedGame extends UnityPlayerActivity {
        @Override
        public android.content.ComponentName startForegroundService(Intent service) {
            throw new IllegalStateException("startForegroundService() not allowed");
        }
    }

    @Test
    public void refusedForegroundStartIsIgnored() {
        Robolectric.buildActivity(RefusedGame.class).setup();
        Notification.startForegroundNotification();
        assertNull(startedService());
    }
}
