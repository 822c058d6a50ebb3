package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.callback.SDKCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** What the pay tests share: the game's Activity and pay callback, the pay server, clean PayManager state. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestSupport {
    /**
     * The game's own order. WebPayTest expects its order_no CP1 and money 6 to end up in the
     * recorded SQPayInfo, next to the platform's order_no from the page.
     */
    static final String GAME_ORDER = "{\"appid\":\"a1\",\"uid\":\"u1\",\"gid\":\"g1\",\"sid\":\"s1\",\"order_no\":\"CP1\",\"money\":\"6\",\"subject\":\"60元宝\"}";

    protected Activity activity;
    protected MockWebServer server;
    /**
     * Callbacks may arrive on another thread than the test's. A copy-on-write list lets runUntil
     * read it while they add to it.
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        // Clears the PayManager singleton so each test gets a fresh instance rather than the
        // previous test's state.
        Field instance = PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The order list is reached through a static getter, so resetting the instance need not
        // empty it.
        PayManager.getListPayInfo().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // goPay starts the pay page from this Activity, which is where tests look for the started
        // Intent.
        SDKAppManager.getInstance().setContext(activity);
        CallbackManager.getInstance().setCallback(5, new SDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                results.add("success " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("failure " + code + " " + msg);
            }
        });
        server = new MockWebServer();
        // The SDK sends its pay requests to this configured URL, so the mock server must listen on
        // that URL's port.
        server.start(Uri.parse(UrlManager.getInstance().getUrlByName("SDK_PAY_RESULT_URL")).getPort());
    }

    @After
    public void tearDownGame() throws Exception {
        // Stops polling before the server goes away, so no request from this test reaches the next
        // one.
        PayManager.getInstance().pauseTimerTask();
        // The stub's status is static and would otherwise carry into later tests.
        PayTask.setResultStatusForTest("6001");
        server.shutdown();
    }

    /** payData as the H5 page carries it: URL-encoded base64 JSON. */
    static String payData(String json) throws Exception {
        // NO_WRAP keeps line breaks out of the base64. URL-encoding protects its '+', '/' and '='.
        return URLEncoder.encode(Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    /** The game's part before any pay: its order, then the pay page with the platform's order_no. */
    void openPayPage(String platformOrderNo) throws Exception {
        PayManager.getInstance().setDistributePayData(GAME_ORDER);
        String data = payData("{\"order_no\":\"" + platformOrderNo + "\",\"uid\":\"u1\",\"game_id\":\"g1\",\"money\":\"6\"}");
        // The query value is payData encoded once more, so its '%' signs arrive as '%25'.
        PayManager.getInstance().goPay("http://127.0.0.1/h5pay?payData=" + URLEncoder.encode(data, "UTF-8") + "&user_token=tok");
    }

    void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Moves Robolectric's clock and the main looper on, in real time too, until the condition holds or 5 s pass. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms real time, about 5 s. Each round also moves Robolectric's
        // main looper 500 ms, so delayed tasks fire. This never fails by itself: callers assert
        // afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets what was started run its course (about a second) when nothing is to come of it. */
    static void settle() throws Exception {
        // One second of real time is about 20 rounds, which moves the looper roughly 10 s.
        final long end = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    String nextBody() throws Exception {
        // If no request comes within 5 s, takeRequest gives null and this line throws
        // NullPointerException.
        return server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    }
}
