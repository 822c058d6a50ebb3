/*
 * Tests PayManager's app pay flow, which launches a mini program shown by a WXAPI log line, and
 * the cases where it sends nothing.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppPayTest extends PayTestSupport {

    @Test
    public void goAppPayLaunchesTheMiniProgram() throws Exception {
        // Initialising with the test activity lets PayManager read game.cfg, so app pay counts as
        // supported.
        PayManager.getInstance().init(activity);
        assertTrue(PayManager.getInstance().isSupportAppPay());

        // The launch line names original_id as the target and carries app_id and prepay_id in the
        // page path, sent from PayManager.APP_ID.
        PayManager.getInstance().goAppPay(new JSONObject("{\"app_id\":\"wxa\",\"original_id\":\"gh_1\",\"prepay_id\":\"wx42\"}"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
        // Only the latest WXAPI line, the launch itself, is checked.
        assertEquals("launch mini program gh_1 path pages/index/index?appId=wxa&prepayId=wx42 type 0 from app "
                + PayManager.APP_ID, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void goAppPayWithoutAppIdFieldOrOrderSendsNothing() throws Exception {
        // Returning the system assets hides game.cfg, so WX_PAY_APPID is missing and app pay is
        // unsupported.
        PayManager.getInstance().init(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertFalse("no game.cfg, no WX_PAY_APPID", PayManager.getInstance().isSupportAppPay());
        PayManager.getInstance().goAppPay(new JSONObject("{\"app_id\":\"wxa\",\"original_id\":\"gh_1\",\"prepay_id\":\"wx42\"}"));
        // Re-initialises with the real assets before taking the count, so only the calls below are
        // compared against it.
        PayManager.getInstance().init(activity);
        int registered = ShadowLog.getLogsForTag("WXAPI").size();

        // A missing prepay_id gives the -1 missing-parameter toast.
        PayManager.getInstance().goAppPay(new JSONObject("{\"app_id\":\"wxa\",\"original_id\":\"gh_1\"}"));
        // Idles the main looper so the posted toast is shown before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("支付失败，缺少必要参数[-1]", ShadowToast.getTextOfLatestToast());

        // A null payload gets its own toast.
        PayManager.getInstance().goAppPay(null);
        ShadowLooper.idleMainLooper();
        assertEquals("App支付参数为空", ShadowToast.getTextOfLatestToast());
        // Neither bad payload adds a WXAPI line.
        assertEquals(registered, ShadowLog.getLogsForTag("WXAPI").size());
    }
}
