package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Stand-in for the WeChat open SDK's factory. The WeChat app cannot run here: the API it makes
 * logs the app id it registers and the mini program and path that sendReq would open.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(WXLaunchMiniProgram.Req req) {
                Log.i(TAG, "launch mini program " + req.userName + " path " + req.path
                        + " type " + req.miniprogramType + " from app " + appId);
                // Always true, unlike the real SDK without WeChat installed.
                return true;
            }
        };
    }
}
