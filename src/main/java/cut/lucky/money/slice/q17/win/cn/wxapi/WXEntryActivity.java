package cut.lucky.money.slice.q17.win.cn.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;

/**
 * Screen the SDK opens to deliver results. It only stays open long enough to pass the intent on.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IWXAPI api = WXAPIFactoryBridge.getLeakedIWXAPI();
        // With no API instance, or an intent that the SDK does not handle, nothing will call
        // back, so the screen closes at once.
        if (api != null) {
            if (!api.handleIntent(getIntent(), this)) finish();
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not served here: close as after a response.
        this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Closes after any response, whatever its result.
        this.finish();
    }
}
