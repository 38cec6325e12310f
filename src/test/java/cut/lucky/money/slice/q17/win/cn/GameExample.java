/*
 * A runnable walkthrough that prints state rather than asserting it. It launches the stub game and
 * calls each Notification entry point in turn, draining the main looper after each so deferred
 * work has run. After each step it lists the active notifications. It plays the system's part by
 * creating any service that was started, then creates a WeChat API and delivers a faked WeChat
 * sign-in result to WXEntryActivity.
 */
package cut.lucky.money.slice.q17.win.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.belvonix.sdk.notification.ForegroundService;
import com.belvonix.sdk.notification.Notification;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import cut.lucky.money.slice.q17.win.cn.wxapi.WXEntryActivity;
import cut.lucky.money.slice.q17.win.cn.wxapi.WXEntryActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the parts of Unity and the WeChat app, which are not available here, and prints what
 * Android holds after each step. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * For each active notification, prints its id and channel, its layout as a resource name
     * rather than a number, the class its tap opens and whether it is ongoing.
     */
    private void printNotifications(String step) {
        System.out.println(step);
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            System.out.println("  notification " + posted.getId() + " on channel " + n.getChannelId()
                    + ", layout " + app.getResources().getResourceEntryName(n.contentView.getLayoutId())
                    + ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()
                    + ", ongoing " + ((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0));
        }
    }

    /**
     * Runs everything queued on the main thread, including work that startForegroundNotification
     * defers, before the next step looks at the result.
     */
    private void letMainThreadRun() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Without the setup above, currentActivity would still be null and this line would throw.
        System.out.println("game started, current activity: " + UnityPlayer.currentActivity.getLocalClassName());

        Notification.startSentNotification();
        letMainThreadRun();
        printNotifications("after startSentNotification():");

        Notification.startSentNotification_2();
        letMainThreadRun();
        printNotifications("after startSentNotification_2():");

        Notification.startForegroundNotification();
        letMainThreadRun();
        // This is null when no service was started, for example without a live activity or when
        // the start was refused, hence the guard below.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("after startForegroundNotification(): service started: "
                + (started == null ? "none" : started.getComponent().getClassName()));
        if (started != null) {
            Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        }
        printNotifications("service live: " + ForegroundService.serviceIsLive);

        // The API must exist before the result arrives; without one, WXEntryActivity closes at
        // once without handling it.
        WXAPIFactoryBridge.createWXAPI(app, "wx_app_id", false);
        Intent result = WXEntryActivityTest.resultFromWeChat(app, true);
        // create() alone runs onCreate, which handles the intent; the screen reports finishing if
        // it closed there.
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, result).create().get();
        System.out.println("WeChat result delivered to " + result.getComponent().getClassName()
                + ", screen finishing: " + screen.isFinishing());
    }
}
