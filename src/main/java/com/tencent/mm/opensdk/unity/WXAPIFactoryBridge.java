/*
 * Creates a WeChat API through the SDK factory and keeps the latest one in a static field, so code
 * that runs later, such as the entry screen, can fetch it.
 */
package com.tencent.mm.opensdk.unity;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The game's way to the SDK's WXAPIFactory. Keeps the API it creates so that WXEntryActivity
 * can hand it the results that WeChat sends back.
 */
public class WXAPIFactoryBridge {
    private static IWXAPI leakedIWXAPI;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Each call replaces the kept API, so only the newest remains reachable here.
        leakedIWXAPI = WXAPIFactory.createWXAPI(context, appId, checkSignature);
        return leakedIWXAPI;
    }

    /** The API created last, or null before any was. */
    public static IWXAPI getLeakedIWXAPI() {
        return leakedIWXAPI;
    }
}
