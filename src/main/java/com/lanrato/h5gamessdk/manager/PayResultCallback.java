/*
 * Handles a payment-result query reply the same way as the inline callback in
 * PayManager.callbackPayResult, as a named DataCallback bound to one game order number. It works
 * on PayManager's static pending list through package-private accessors. Code 1 reports success
 * and removes the order. Code 0 counts another attempt and removes the order at the retry limit.
 * Other codes report failure and remove it.
 */
package com.lanrato.h5gamessdk.manager;

import android.os.Bundle;

import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

// 支付结果查询回调
class PayResultCallback implements DataCallback<JSONObject> {
    final Runnable enclosing;
    final String finalOrderId;

    PayResultCallback(Runnable outer, String orderId) {
        enclosing = outer;
        finalOrderId = orderId;
    }

    public void callbackSuccess(JSONObject paramObject) {
        Logger.printLog("PayManager", " getPayResult type: " + ",callbackSuccess:" + paramObject.toString());
        String msg = paramObject.optString("msg");
        // 未找到对应订单时使用第一个
        int index = 0;

        // Falls back to index 0 when no pending order has this game order number, so another order
        // may be updated.
        for (int i = 0; i < PayManager.getListPayInfo().size(); ++i) {
            if (PayManager.getListPayInfo().get(i).getCpOrderId().equals(finalOrderId)) {
                index = i;
                break;
            }
        }

        if (PayManager.getListPayInfo().size() != 0) {
            if (1 == paramObject.optInt("code")) {
                CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
                GDTReportManager.getInstance().reportGDTPayNumData();
                GDTReportManager.getInstance().reportGDTPayData();
                PayManager.getListPayInfo().get(index).setIsSuccess(true);
                PayManager.getListPayInfo().remove(index);
            } else if (paramObject.optInt("code") == 0) {
                // requestTime is recorded, and a failure reported, only on the first pending reply
                // (count 1); the order is dropped once the count reaches PayManager's limit of 6.
                int count = PayManager.getListPayInfo().get(index).getRequestCount();
                if (count == 1) {
                    PayManager.getListPayInfo().get(index).setRequestTime((int) (System.currentTimeMillis() / 1000L));
                    CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                }

                PayManager.getListPayInfo().get(index).setRequestCount(count + 1);
                PayManager.getListPayInfo().get(index).setIsSuccess(false);
                if (count >= PayManager.getRequestCount()) {
                    PayManager.getListPayInfo().remove(index);
                }
            } else {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                PayManager.getListPayInfo().get(index).setIsSuccess(true);
                PayManager.getListPayInfo().remove(index);
            }
        }

    }

    public void callbackError(String paramString) {
        Logger.printErrorLog("PayManager", " getPayResult type: " + ",callbackError: " + paramString);

        // On a network error the matching order is dropped and failure is reported.
        for (int i = 0; i < PayManager.getListPayInfo().size(); ++i) {
            if (PayManager.getListPayInfo().get(i).getCpOrderId().equals(finalOrderId)) {
                PayManager.getListPayInfo().get(i).setIsSuccess(true);
                PayManager.getListPayInfo().remove(i);
                break;
            }
        }

        CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
    }
}
