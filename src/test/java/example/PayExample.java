/*
 * Walks the game through the SDK's pay calls and prints what each one leads to, with no
 * assertions. Robolectric hosts a plain Activity, a PayServer listens on the port of
 * SDK_PAY_RESULT_URL, and callback 5 prints pay outcomes. Each step is init, goPay, payWithSDK,
 * getPayResult or goAppPay. After each step, waitForLog polls the captured log for a line that the
 * step should produce and prints it.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.callback.SDKCallback;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import payserver.PayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric as the Android host, against the stand-in pay server of
 * stubs/: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void play() throws Exception {
        // Sending ShadowLog to stdout puts the SDK's own log lines among the printed results, and
        // waitForLog reads the same captured logs.
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAppManager.getInstance().setContext(game);
        // Taking the port from SDK_PAY_RESULT_URL makes the SDK's requests to that host land on
        // this local server.
        PayServer server = new PayServer(Uri.parse(UrlManager.getInstance().getUrlByName("SDK_PAY_RESULT_URL")).getPort());
        server.start();
        CallbackManager.getInstance().setCallback(5, new SDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                System.out.println("==> pay callback: onSuccess " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println("==> pay callback: onFailure " + code + " " + msg);
            }
        });
        PayManager pay = PayManager.getInstance();

        pay.init(game);
        System.out.println("==> init: WeChat app pay supported = " + pay.isSupportAppPay() + ", app id " + PayManager.APP_ID);

        goPay(pay, game, "001");
        // paymentType 2 with order_no SQ001 names the order that goPay with "001" just recorded.
        pay.payWithSDK(new JSONObject("{\"paymentType\":2,\"payData\":{\"order_no\":\"SQ001\",\"money\":\"6\"}}"));
        System.out.println("==> payWithSDK: server " + waitForLog("createOrder type: ,callbackSuccess"));
        System.out.println("==> payWithSDK: Alipay " + waitForLog("支付"));

        // payWithSDK took order 001 out of the pay page's list: the result query is for the next one
        pay.getPayResult(goPay(pay, game, "002"));
        System.out.println("==> getPayResult: server " + waitForLog("getPayResult type: ,callbackSuccess"));

        // The app_id is PayManager.APP_ID itself, and the wait looks for the line the WXAPI logs
        // when sendReq is called.
        pay.goAppPay(new JSONObject("{\"app_id\":\"" + PayManager.APP_ID + "\",\"original_id\":\"gh_0123456789ab\",\"prepay_id\":\"wx42\"}"));
        System.out.println("==> goAppPay: WeChat " + waitForLog("launch mini program"));

        pay.pauseTimerTask();
        server.stop();
    }

    /** The game's order and the pay page with the platform's order; returns the page's payData. */
    private static String goPay(PayManager pay, Activity game, String number) throws Exception {
        // The game order gets CP plus the number and the page gets SQ plus the same number, so
        // "001" gives CP001 and SQ001.
        pay.setDistributePayData("{\"appid\":\"1001\",\"uid\":\"u42\",\"gid\":\"7\",\"sid\":\"1\",\"sname\":\"一区\","
                + "\"actor_id\":\"r9\",\"actor_name\":\"勇者\",\"order_no\":\"CP" + number + "\",\"money\":\"6\","
                + "\"subject\":\"60元宝\",\"time\":\"1765500000\",\"sign\":\"game-sign\"}");
        // The JSON is base64-encoded, where NO_WRAP keeps it on one line, and then URL-encoded. It
        // is encoded once more when placed in the query, and this once-encoded value is what goPay
        // returns and what getPayResult receives.
        String payData = URLEncoder.encode(Base64.encodeToString(("{\"order_no\":\"SQ" + number + "\",\"uid\":\"u42\","
                + "\"game_id\":\"7\",\"money\":\"6\",\"subject\":\"60元宝\"}").getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        pay.goPay("http://127.0.0.1/h5pay?payData=" + URLEncoder.encode(payData, "UTF-8") + "&user_token=token42");
        // Robolectric records the Intent instead of launching it, and getNextStartedActivity takes
        // it off that record, so each goPay call reads its own page.
        Intent page = shadowOf(game).getNextStartedActivity();
        System.out.println("==> goPay: opens " + page.getComponent().getShortClassName() + " \""
                + page.getStringExtra("title") + "\" at " + page.getStringExtra("url"));
        return payData;
    }

    /** Lets the SDK's threads and main looper run until a log line holds the text; returns that line. */
    private static String waitForLog(String text) throws Exception {
        // There are up to 100 rounds, each sleeping 50 ms and idling the main looper 500 ms, which
        // is about 5 s of real time. Every round rescans all captured logs, so a line left by an
        // earlier step would match too.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // This text is returned rather than thrown, so a step that logs nothing only prints it and
        // play carries on.
        return "(nothing came back)";
    }
}
