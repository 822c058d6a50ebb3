/*
 * Robolectric tests that drive PayManager's Alipay flow against a mock HTTP server. A payWithSDK
 * call with payment type 2 creates an order, requests the order string, runs PayTask and reports
 * to the game's callback. Queued replies are consumed in request order, and nextBody returns the
 * posted form bodies in the same order. The cases cover a paid order, an unpaid answer, a non-9000
 * status, create-order answers that raise a dialog, a toast or a failure, and real-name
 * authentication followed by a second create-order.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlipayPayTest extends PayTestSupport {
    /**
     * Create-order reply with code 1 and order id O9; the next request posts order_id=O9.
     */
    private static final String ORDER_CREATED = "{\"code\":1,\"data\":{\"order_id\":\"O9\"}}";

    /**
     * Opens a pay page for SQ200, then asks for payment type 2 on order SQ200 with amount 12; the
     * body and purchase-log checks depend on these values.
     */
    private void payWithAlipay() throws Exception {
        openPayPage("SQ200");
        PayManager.getInstance().payWithSDK(new JSONObject(
                "{\"paymentType\":2,\"payData\":{\"order_no\":\"SQ200\",\"money\":\"12\",\"envelope_id\":\"e1\",\"rebate_id\":\"r1\"}}"));
    }

    /**
     * True once PayManager has logged a line starting with 支付. The unpaid case gives no other
     * visible sign to wait for.
     */
    private boolean alipayAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PayManager")) {
            if (item.msg.startsWith("支付")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paidAlipayOrderReachesTheGame() throws Exception {
        answer(ORDER_CREATED);
        answer("{\"code\":1,\"data\":\"app_id=x&biz_content=y\"}");
        // 9000 is the paid status here, and it reaches the game as success 10000.
        PayTask.setResultStatusForTest("9000");

        payWithAlipay();
        runUntil(() -> !results.isEmpty());

        assertEquals(Collections.singletonList("success 10000"), results);
        String created = nextBody();
        // The create-order body carries the terminal, the token, the platform order number and the
        // envelope id.
        assertTrue(created, created.contains("terminal=alipay_app") && created.contains("token=tok")
                && created.contains("order_no=SQ200") && created.contains("envelope_id=e1"));
        // The second request posts only the created order id to fetch the order string.
        assertEquals("order_id=O9", nextBody());
        assertEquals("report purchase money:12", ShadowLog.getLogsForTag("ThirdDataReportManager").get(0).msg);
    }

    @Test
    public void unpaidIsSilentAndOtherStatusesFail() throws Exception {
        answer(ORDER_CREATED);
        // Without 9000 set here, PayTask's answer counts as unpaid: PayManager logs it, but the
        // game receives no result.
        answer("{\"code\":1,\"data\":\"order\"}");
        payWithAlipay();
        runUntil(this::alipayAnswered);
        assertTrue(alipayAnswered());
        assertTrue(results.isEmpty());

        // Status 4000 fails to the game with -10006 and the status in the message, and a toast
        // shows the same code.
        PayTask.setResultStatusForTest("4000");
        PayManager.getInstance().alipayV2(true, "order");
        runUntil(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("failure -10006 error:4000"), results);
        assertEquals("订单支付失败，状态码：4000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createOrderAnswersOtherThanSuccess() throws Exception {
        // Code 10002 puts the server message in an alert dialog instead of failing to the game.
        answer("{\"code\":10002,\"msg\":\"未成年限额\"}");
        payWithAlipay();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("未成年限额"));

        // Code 0 only shows the server message as a toast.
        answer("{\"code\":0,\"msg\":\"参数错误\"}");
        payWithAlipay();
        runUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        // A 500 reply fails to the game with -10006 and the HTTP status text produced by
        // DoRequestUtils.
        server.enqueue(new MockResponse().setResponseCode(500));
        payWithAlipay();
        runUntil(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("failure -10006 HTTP 500"), results);
        // Three requests, all create-order, because none of those answers led to an order-string
        // request.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void realNameAuthenticationCreatesTheOrderAgain() throws Exception {
        // Code -24 opens the real-name dialog instead of failing.
        answer("{\"code\":-24,\"msg\":\"请实名\"}");
        payWithAlipay();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof SQRealNameDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the form; its children 0, 1 and 2 are the name field,
        // the ID field and the submit button.
        LinearLayout form = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // Submitting with empty fields only shows a toast and sends nothing, so the dialog stays
        // open.
        form.getChildAt(2).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("110101199001011234");
        // The first reply authenticates the user. The second answers the repeated create-order,
        // and its code 0 only shows a toast.
        answer("{\"code\":1,\"msg\":\"认证成功\"}");
        answer("{\"code\":0,\"msg\":\"again\"}");
        form.getChildAt(2).performClick();
        // Three requests in order: the first create-order, the authentication, and the
        // create-order sent again.
        runUntil(() -> server.getRequestCount() == 3);

        assertFalse(dialog.isShowing());
        // Skips the first create-order body.
        nextBody();
        String auth = nextBody();
        // The name arrives UTF-8 percent-encoded, as DoRequestUtils builds the form.
        assertTrue(auth, auth.contains("real_name=%E5%BC%A0%E4%B8%89") && auth.contains("id_card=110101199001011234"));
        // The third request is create-order again, which proves a successful authentication
        // restarts the order.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("/create_order"));
    }
}
