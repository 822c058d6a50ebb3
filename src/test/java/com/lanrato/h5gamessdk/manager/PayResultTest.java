/*
 * Tests how PayManager settles order results through three routes: a direct request by platform
 * order number, queries by game order number, and the timer that re-asks pending orders with a
 * back-off. Orders added to the list here are what the queries find and update. The tests also
 * check that no looping thread outlives its query.
 */
package com.lanrato.h5gamessdk.manager;

import com.lanrato.h5gamessdk.model.SQPayInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayResultTest extends PayTestSupport {
    /**
     * PayManager's pending list itself. Orders added here are the ones the queries find, and an
     * empty list shows an order was dropped.
     */
    private final List<SQPayInfo> orders = PayManager.getListPayInfo();

    /**
     * Query form as the tests call it: the game order number as order_no, and money 6.
     */
    private static HashMap<String, Object> query(String cpOrderId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_no", cpOrderId);
        map.put("money", "6");
        return map;
    }

    /**
     * Stages a pending order with a given retry count and a last-ask time in epoch seconds; 0 and
     * 0 mean it has never been asked.
     */
    private SQPayInfo order(String cpOrderId, int count, int requestTime) {
        SQPayInfo info = new SQPayInfo();
        info.setCpOrderId(cpOrderId);
        info.setMoney("6");
        info.setRequestCount(count);
        info.setRequestTime(requestTime);
        orders.add(info);
        return info;
    }

    /** Threads that sit in Looper.loop(), as a query's thread does until its looper quits. */
    private static Set<Thread> loopingThreads() {
        Set<Thread> looping = new HashSet<>();
        // Counts a thread while any android.os.Looper method whose name contains loop is on its
        // stack.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().contains("loop")) {
                    looping.add(thread.getKey());
                }
            }
        }
        return looping;
    }

    /**
     * Epoch seconds, the unit that requestTime is kept in.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void paidOrderReachesTheGameAndLeavesTheList() throws Exception {
        // SQ300 is the platform number that getPayResult looks up. The body it posts names game
        // order CP1 with app id a1 and money 6.
        openPayPage("SQ300");
        answer("{\"code\":1,\"msg\":\"ok\"}");

        // Code 1 means paid: the game gets success 10000, the order leaves the list and the
        // purchase is reported.
        PayManager.getInstance().getPayResult(payData("{\"order_no\":\"SQ300\"}"));
        runUntil(() -> !results.isEmpty());

        assertEquals(Collections.singletonList("success 10000"), results);
        String sent = nextBody();
        assertTrue(sent, sent.contains("order_no=CP1") && sent.contains("appid=a1") && sent.contains("money=6"));
        assertTrue(orders.isEmpty());
        assertEquals("report purchase money:6", ShadowLog.getLogsForTag("ThirdDataReportManager").get(0).msg);
    }

    @Test
    public void unknownOrderNoPostsNothing() throws Exception {
        openPayPage("SQ300");
        // An unknown platform number matches no order, so no request is made.
        PayManager.getInstance().getPayResult(payData("{\"order_no\":\"SQ999\"}"));
        settle();
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unpaidAnswersCountUpFailOnceAndDropAtTheLimit() throws Exception {
        // Snapshot taken before any query, so threads left running by earlier work are not counted
        // against this test.
        Set<Thread> loopingBefore = loopingThreads();
        SQPayInfo first = order("CP1", 0, 0);
        answer("{\"code\":0,\"msg\":\"未支付\"}");
        // The first unpaid answer only raises the count to 1; the game hears nothing.
        PayManager.getInstance().callbackPayResult(query("CP1"));
        runUntil(() -> first.getRequestCount() == 1);
        assertTrue(results.isEmpty());

        answer("{\"code\":0,\"msg\":\"未支付\"}");
        // The second unpaid answer raises the count to 2, fails once to the game and stamps
        // requestTime with the current second.
        PayManager.getInstance().callbackPayResult(query("CP1"));
        runUntil(() -> first.getRequestCount() == 2);
        assertEquals(Collections.singletonList("failure -10006 未支付"), results);
        // Allows one second between the stamp and this check.
        assertTrue(now() - first.getRequestTime() <= 1);

        // At count 6, the next unpaid answer drops the order.
        first.setRequestCount(6);
        answer("{\"code\":0,\"msg\":\"未支付\"}");
        PayManager.getInstance().callbackPayResult(query("CP1"));
        runUntil(orders::isEmpty);
        assertTrue(orders.isEmpty());
        // Waits until every looping thread is one that existed before, meaning each query's looper
        // has quit.
        runUntil(() -> loopingBefore.containsAll(loopingThreads()));
        assertTrue("each query's thread ends", loopingBefore.containsAll(loopingThreads()));
    }

    @Test
    public void otherAnswersAndFailedRequestsFailAndDropTheOrder() throws Exception {
        order("CP1", 0, 0);
        order("CP2", 0, 0);
        // Code -1 is neither paid nor unpaid: it fails with the server message and drops only CP2.
        answer("{\"code\":-1,\"msg\":\"订单异常\"}");
        PayManager.getInstance().callbackPayResult(query("CP2"));
        runUntil(() -> orders.size() == 1);
        assertEquals("CP1", orders.get(0).getCpOrderId());

        // A 503 reply fails with the HTTP status text and drops CP1 as well.
        server.enqueue(new MockResponse().setResponseCode(503));
        PayManager.getInstance().callbackPayResult(query("CP1"));
        runUntil(orders::isEmpty);
        assertEquals(Arrays.asList("failure -10006 订单异常", "failure -10006 HTTP 503"), results);
    }

    @Test
    public void timerAsksAgainAfterTheBackOff() throws Exception {
        // CP1 has count 0, which the timer never asks. CP2 was last asked 3 s ago, under its 2^2 =
        // 4 s wait.
        order("CP1", 0, 0);
        order("CP2", 2, now() - 3);
        PayManager.getInstance().getPayResult();
        settle();
        assertEquals("not yet 2^2 s since the last ask, nor ever asked", 0, server.getRequestCount());

        // At 4 s the wait is over, and only CP2 is asked.
        orders.get(1).setRequestTime(now() - 4);
        answer("{\"code\":0,\"msg\":\"未支付\"}");
        PayManager.getInstance().getPayResult();
        runUntil(() -> server.getRequestCount() == 1);
        assertTrue(nextBody().contains("order_no=CP2"));

        answer("{\"code\":0,\"msg\":\"未支付\"}");
        // A time of 0 makes CP2 due again at once, even though its count has grown.
        orders.get(1).setRequestTime(0);
        // Once the timer is resumed, it sends the query on its own.
        PayManager.getInstance().resumeTimerTask();
        runUntil(() -> server.getRequestCount() == 2);
        assertNotNull("the timer asks every 2 s", server.takeRequest(1, TimeUnit.SECONDS));
        // After pausing, even a due order gets no request within 3 s.
        PayManager.getInstance().pauseTimerTask();
        orders.get(1).setRequestTime(0);
        settle();
        assertNull("a paused timer asks no more", server.takeRequest(3, TimeUnit.SECONDS));
    }
}
