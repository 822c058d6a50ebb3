package com.tencent.mm.opensdk.modelbiz;

/**
 * Stand-in for the WeChat open SDK's mini program launch request: its fields only.
 */
public class WXLaunchMiniProgram {
    public static class Req {
        public String userName;
        public String path;
        public int miniprogramType;
    }
}
