package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Stand-in for the WeChat open SDK's API: only the calls this SDK makes (see WXAPIFactory).
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(WXLaunchMiniProgram.Req req);
}
