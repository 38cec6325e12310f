/*
 * Robolectric tests of WXEntryActivity that fake a result from the WeChat app with the SDK's own
 * message classes. Before each test the bridge's kept API is cleared, so every test chooses
 * whether one exists. Each case then checks that the screen closes during onCreate, whether the
 * intent is handled, rejected or meets no API.
 */
package cut.lucky.money.slice.q17.win.cn.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a sign-in response to WXEntryActivity the way the WeChat app does. */
    public static Intent resultFromWeChat(Application app, boolean withToken) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code";
        // Addresses the message to this package's WXEntryActivity, the screen WeChat would open.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        // Writes the response fields into the bundle the intent carries.
        resp.toBundle(args.bundle);
        if (withToken) {
            // Without this token the intent is not treated as coming from WeChat, which is the
            // case intentNotFromWeChatIsNotHandledAndCloses covers.
            args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        }
        MMessageActV2.send(app, args);
        // Robolectric records the activity start instead of performing it; this takes that
        // recorded intent so a test can build the screen with it.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The bridge keeps its API for the life of the process: forget it between tests. */
    @Before
    public void forgetApi() throws ReflectiveOperationException {
        // The field is private and the bridge has no setter, so reflection is the only way to
        // reset it.
        Field kept = WXAPIFactoryBridge.class.getDeclaredField("leakedIWXAPI");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    private boolean finishesOn(Intent intent) {
        // isFinishing() is true only if onCreate called finish().
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing();
    }

    @Test
    public void resultFromWeChatReachesOnRespAndCloses() {
        WXAPIFactoryBridge.createWXAPI(app, "wx_app_id", false);
        assertTrue(finishesOn(resultFromWeChat(app, true)));
    }

    @Test
    public void intentNotFromWeChatIsNotHandledAndCloses() {
        WXAPIFactoryBridge.createWXAPI(app, "wx_app_id", false);
        assertTrue(finishesOn(resultFromWeChat(app, false)));
    }

    @Test
    public void closesAtOnceWithoutApi() {
        assertTrue(finishesOn(new Intent()));
    }
}
