/*
 * Checks PayManager.goPay from the game's side. A readable payData records an SQPayInfo that pairs
 * the platform's order number with the game's order, and it starts WebViewActivity, whose WebView
 * loads PayManager's pay URL. A payData that is not the expected JSON records nothing but still
 * starts the page. startWebView with a null Activity or an empty URL starts nothing.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.model.SQPayInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPayTest extends PayTestSupport {

    @Test
    public void goPayRecordsTheOrderAndOpensThePayPage() throws Exception {
        // openPayPage sets the game order CP1 first and then sends platform order SQ100, so the
        // recorded entry should hold SQ100, CP1 and money 6.
        openPayPage("SQ100");

        SQPayInfo order = PayManager.getListPayInfo().get(0);
        assertEquals("SQ100", order.getSqOrderId());
        assertEquals("CP1", order.getCpOrderId());
        assertEquals("6", order.getMoney());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building an activity from the started Intent runs WebViewActivity's setup, and the first
        // child of its content view is taken to be the WebView.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("客户端储值", page.getTitle().toString());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PayManager.getInstance().getPayUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void undecodablePayDataStillOpensThePageButNoBadStartDoes() throws Exception {
        PayManager.getInstance().setDistributePayData(GAME_ORDER);
        // This payData is not URL-encoded base64 JSON, so no order is recorded, yet the whole URL
        // reaches the page unchanged in the "url" extra.
        PayManager.getInstance().goPay("http://127.0.0.1/h5pay?payData=bm90IGpzb24");
        assertTrue(PayManager.getListPayInfo().isEmpty());
        assertEquals("http://127.0.0.1/h5pay?payData=bm90IGpzb24",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Each of these calls lacks one input, an Activity or a URL, so no Intent may follow the
        // one already taken above.
        PayManager.getInstance().startWebView(null, "http://127.0.0.1/h5pay", "t", null);
        PayManager.getInstance().startWebView(activity, "", "t", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
