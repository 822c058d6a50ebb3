/*
 * Runs in-app payment for the H5 game SDK. goPay decodes the order carried in a payment page URL,
 * stores it as an SQPayInfo in a static pending list, prepares the polling timer and opens the
 * payment web page. For Alipay, payWithSDK takes the order off that list and chains createOrder,
 * orderPay and alipayV2, whose result returns through mHandler. getPayResult(String) queries the
 * server for one pending order and starts a 2-second timer; each tick calls getPayResult(), which
 * re-queries pending orders with growing gaps until the list empties and the timer is cancelled.
 * init and goAppPay launch a WeChat mini program instead. Outcomes reach the game through callback
 * 5 of CallbackManager.
 */
package com.lanrato.h5gamessdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.alipay.AuthResult;
import com.lanrato.h5gamessdk.alipay.OrderInfoUtil;
import com.lanrato.h5gamessdk.alipay.PayResult;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayManager {
    private static final String TAG = "PayManager";

    private static PayManager instance;
    /**
     * Amount of the current Alipay order, set in payWithSDK and reported by mHandler on success;
     * it is static, so a later order overwrites it.
     */
    private static String mMoney;

    /**
     * Pending orders: goPay adds them, and they are removed when payWithSDK takes one or a result
     * query settles it. The list is static and shared with PayResultCallback through
     * getListPayInfo.
     */
    private static List<SQPayInfo> listPayInfo = new ArrayList<>();

    /**
     * Server codes from createOrder that mark an age band; all three show the same anti-addiction
     * tips dialog with the server's message.
     */
    private static final int ORDER_RESP_CODE_AGE_LESS_8 = 10001; // 8岁 以下
    private static final int ORDER_RESP_CODE_AGE_8_AND_16 = 10002; // 8岁-16岁
    private static final int ORDER_RESP_CODE_AGE_16_AND_18 = 10003; // 16岁-18岁

    /**
     * what-codes for mHandler messages; the three paymentType values below are a separate
     * numbering, so SDK_PAY_FLAG and SDK_WXPAY_FLAG share the value 1 without clashing.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_H5PAY_FLAG = 0;
    private static final int SDK_WXPAY_FLAG = 1;
    private static final int SDK_ALIPAY_FLAG = 2;

    // 微信支付对应appid
    private static final String WX_PAY_APPID = "WX_PAY_APPID";

    /**
     * Created together in initTimer and dropped together in cancelTimer, because a cancelled Timer
     * or TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set only by startTimer and cleared by cancelTimer, so the task is scheduled at most once per
     * timer.
     */
    private static boolean timerRun = false;
    /**
     * Once an order's request count passes this, getPayResult stops querying it; the result
     * callback removes an order once the count reaches it.
     */
    private static int mRequestCount = 6;// 支付结果查询次数上限
    /**
     * Codes for a user without real-name binding; createOrder shows the real-name dialog and
     * retries the order after it.
     */
    private static final int ORDER_RESP_CODE_NO_BIND_LOGIN = -24;
    private static final int ORDER_RESP_CODE_NO_BIND_NO_LOGIN = -25;
    /**
     * Holds the WeChat app id after init succeeds; it stays empty until then.
     */
    public static String APP_ID = "";

    private PayManager() {

    }

    /**
     * Lazy singleton with a double-checked lock; creating the instance also creates mHandler on
     * the calling thread.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private so PayResultCallback can read and change the shared pending list itself.
     */
    static List<SQPayInfo> getListPayInfo() {
        return listPayInfo;
    }

    static int getRequestCount() {
        return mRequestCount;
    }


    /**
     * RSA2签名
     */
    public static final String RSA2_PRIVATE = "";
    public static final String alipay_APPID = "";
    public static final String alipay_PID = "";
    public static final String alipay_TARGET_ID = "";

    /**
     * Handler() binds to the Looper of the thread that builds the singleton, so Alipay results and
     * timer-posted polls run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the map returned by PayTask.payV2 in alipayV2.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Logger.printLog(TAG, "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // Success goes to callback 5 with code 10000; the amount kept in mMoney is
                        // then reported.
                        CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
                        GDTReportManager.getInstance().reportGDTPayNumData();
                        GDTReportManager.getInstance().reportGDTPayData(mMoney);
                        ThirdDataReportManager.getInstance(null).reportPurchase(mMoney);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Logger.printLog(TAG, "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        String resultMsg = "";
                        if (resultStatus.equals("4000")) {
                            resultMsg = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            resultMsg = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // 用户中途取消，不提示也不回调
                            break;
                        } else if (resultStatus.equals("6002")) {
                            resultMsg = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            resultMsg = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            resultMsg = "正在处理中……";
                        } else {
                            resultMsg = "其它支付错误";
                        }
                        // Each failure status except 6001 shows a toast with the message and
                        // status, then reports -10006 with the raw status.
                        CommonUtils.showToast(SDKAppManager.getInstance().getContext(),
                                resultMsg + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(5).onFailure(-10006,
                                "error:" + resultStatus);
                    }
                    break;
                }
                // Only logs the authorization outcome; no callback is fired.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        Logger.printLog(TAG, "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Returns the URL saved by goPay; createOrder reads payData and user_token from it, so goPay
     * must run first.
     */
    public String getPayUrl() {
        return mPayUrl;
    }

    public void setPayUrl(String mPayUrl) {
        this.mPayUrl = mPayUrl;
    }

    private String mPayUrl = "";

    private static String distributePayData = "";

    /**
     * JSON string with the game's order fields, which goPay copies into each SQPayInfo. If it is
     * not valid JSON, goPay's exception is caught and the order is not recorded.
     */
    public void setDistributePayData(String payData) {
        distributePayData = payData;
    }

    /**
     * Cleared by goPay; nothing else in this class reads it.
     */
    public boolean isGoPay = false;

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its
     * result map to mHandler with SDK_PAY_FLAG. The shared context is cast to Activity, so it must
     * be one.
     */
    public void alipayV2(boolean rsa2, final String orderInfo) {
        OrderInfoUtil.buildOrderParamMap(alipay_APPID, rsa2);

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) SDKAppManager.getInstance().getContext());
                // 完整的符合支付宝参数规范的订单信息
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.printLog(TAG, "msp" + result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only paymentType 2 (Alipay) acts; 0 does nothing and 1 only logs. For Alipay it takes the
     * matching pending order off the list, so the timer stops polling it, and starts createOrder
     * with terminal "alipay_app".
     */
    public void payWithSDK(JSONObject obj) {

        String terminal = "";
        int paymentType = obj.optInt("paymentType", 0);
        String orderId = "";
        String envelopeId = "";
        String rebateId = "";

        JSONObject payData = obj.optJSONObject("payData");

        if (paymentType == SDK_H5PAY_FLAG) {

        } else if (SDK_WXPAY_FLAG == paymentType) {
            Logger.printLog(TAG, "微信支付");
        } else if (SDK_ALIPAY_FLAG == paymentType) {
            terminal = "alipay_app";
            orderId = payData.optString("order_no");

            envelopeId = payData.optString("envelope_id");
            rebateId = payData.optString("rebate_id");
            mMoney = payData.optString("money");

            // Match on the SDK order number. Example: list holds order "A1" with money "6" and
            // payData has order_no "A1", money ""; mMoney becomes "6", the entry is removed, and
            // the next timer tick finds the list empty and cancels the timer.
            for (int i = 0; i < listPayInfo.size(); i++) {
                if (listPayInfo.get(i).getSqOrderId().equals(orderId)) {
                    if (listPayInfo.size() != 0) {
                        if (mMoney.isEmpty()){
                            mMoney = listPayInfo.get(i).getMoney();
                        }
                        listPayInfo.remove(i);
                    }
                    break;
                }
            }

            createOrder(terminal, orderId, envelopeId, rebateId);
        }
    }


    /**
     * payData is URL-decoded, then Base64-decoded into JSON. Only the SDK order number comes from
     * that JSON; all other fields come from distributePayData. A parsing failure is logged and the
     * page still opens.
     */
    public void goPay(String payPlatformUrl) {
        Uri uri = Uri.parse(payPlatformUrl);
        String payData = uri.getQueryParameter("payData");
        try {
            payData = URLDecoder.decode(payData, "UTF-8");
            payData = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            JSONObject json = new JSONObject(payData);
            JSONObject distributeJson = new JSONObject(distributePayData);
            SQPayInfo sqPayInfo = new SQPayInfo();
            sqPayInfo.setAppId(distributeJson.optString("appid"));
            sqPayInfo.setUid(distributeJson.optString("uid"));
            sqPayInfo.setGameId(distributeJson.optString("gid"));
            sqPayInfo.setServerId(distributeJson.optString("sid"));
            sqPayInfo.setServerName(distributeJson.optString("sname"));
            sqPayInfo.setRoleId(distributeJson.optString("actor_id"));
            sqPayInfo.setRoleName(distributeJson.optString("actor_name"));
            sqPayInfo.setCpOrderId(distributeJson.optString("order_no"));
            sqPayInfo.setMoney(distributeJson.optString("money"));
            sqPayInfo.setSubject(distributeJson.optString("subject"));
            sqPayInfo.setOrderTime(distributeJson.optString("time"));
            sqPayInfo.setGameCoin(distributeJson.optString("game_coin"));
            sqPayInfo.setProductId(distributeJson.optString("product_id"));
            sqPayInfo.setReferer(distributeJson.optString("referer"));
            sqPayInfo.setpData(distributeJson.optString("pdata"));
            sqPayInfo.setExtData(distributeJson.optString("ext"));
            sqPayInfo.setDeviceInfo(distributeJson.optString("device_info"));
            sqPayInfo.setCpSign(distributeJson.optString("sign"));
            sqPayInfo.setSqOrderId(json.optString("order_no"));
            sqPayInfo.setIsSuccess(false);
            listPayInfo.add(sqPayInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only builds the timer; polling starts later, in startTimer from getPayResult(String) or
        // resumeTimerTask.
        initTimer();
        setPayUrl(payPlatformUrl);
        isGoPay = false;
        startWebView(SDKAppManager.getInstance().getContext(), payPlatformUrl, "客户端储值", null);
    }

    /**
     * Builds a new pair only when both are null, so repeated calls do not create a second timer.
     * The task posts getPayResult to mHandler, so polls run on the handler's thread, not the Timer
     * thread.
     */
    private void initTimer() {
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getPayResult();
                            }
                        });
                        Logger.printLog(TAG, " getPayResult type: " + ",timerTask :");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Both references are nulled so the next initTimer builds fresh objects. timerRun is reset so
     * startTimer can schedule again.
     */
    private void cancelTimer() {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            timerRun = false;
        }
    }

    /**
     * First run after 2 seconds, then every 2 seconds. The timerRun check matters because
     * scheduling a TimerTask twice makes Timer throw.
     */
    private void startTimer() {
        if (!timerRun && timer != null && timerTask != null) {
            timerRun = true;
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * Pausing throws the timer away rather than suspending it; resumeTimerTask builds a new one.
     */
    public void pauseTimerTask() {
        cancelTimer();
    }

    /**
     * Starts polling even if nothing is pending; the first tick then finds an empty list and
     * cancels the timer.
     */
    public void resumeTimerTask() {
        initTimer();
        startTimer();
    }

    /**
     * 开启webView浏览器页面
     */
    public void startWebView(Context activity, String url, String title, Bundle bundle) {
        // A null context or empty URL silently does nothing.
        if (activity == null || StringVerifyUtil.isEmpty(url)) {
            return;
        }

        Logger.printLog(TAG, "pay startWebView url=" + url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Extras from bundle are added after url and title, so a bundle holding those keys
        // overrides them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 创建订单
     */
    public void createOrder(final String paymentType, final String orderId, final String envelopeId, final String rebateId) {
        String payResultUrl = UrlManager.getInstance().getUrlByName(
                "SDK_CREATE_ORDER_URL");
        HashMap<String, Object> requestHashMap = new HashMap<>();
        try {
            Uri uri = Uri.parse(getPayUrl());
            String payData = uri.getQueryParameter("payData");
            String token = uri.getQueryParameter("user_token");
            payData = URLDecoder.decode(payData, "UTF-8");
            payData = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, payData);
            JSONObject json = new JSONObject(payData);
            requestHashMap.put("uid", json.optString("uid"));
            requestHashMap.put("game_id", json.optString("game_id"));
            requestHashMap.put("sid", json.optString("sid"));
            requestHashMap.put("actor_id", json.optString("actor_id"));
            requestHashMap.put("order_no", json.optString("order_no"));
            requestHashMap.put("money", json.optString("money"));
            requestHashMap.put("subject", json.optString("subject"));
            requestHashMap.put("time", json.optString("time"));
            requestHashMap.put("sign", json.optString("sign"));
            requestHashMap.put("terminal", paymentType);
            requestHashMap.put("isclient", "1");
            requestHashMap.put("h5_tj_data", new DeviceInfo().getDeviceInfo());
            requestHashMap.put("token", token);
            requestHashMap.put("bid", UserInformation.getInstance().getData_package_name());
            requestHashMap.put("sdk_version", "3.8.0");
            requestHashMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
            requestHashMap.put("product_id", json.optString("product_id", ""));
            requestHashMap.put("rebate_id", rebateId);
            requestHashMap.put("envelope_id", envelopeId);
            requestHashMap.put("fx_c_game_id", UserInformation.getInstance().getData_fx_c_game_id());
            requestHashMap.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());
            requestHashMap.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0);
            Logger.printLog(TAG, requestHashMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request and the callbacks use the shared SDK context, not a caller-supplied one.
        final Context activity = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.printLog(TAG, " createOrder type: " + ",callbackSuccess:" + paramObject.toString());

                int code = paramObject.optInt("code");
                String msg = paramObject.optString("msg", "");
                if (1 == code) {
                    JSONObject data = paramObject.optJSONObject("data");
                    String order_id = data.optString("order_id");
                    Logger.printLog(TAG, " createOrder type: " + ",order_id:" + order_id);
                    orderPay(order_id);
                } else {
                    switch (code) {
                        case ORDER_RESP_CODE_AGE_LESS_8://小于8岁
                        case ORDER_RESP_CODE_AGE_8_AND_16:// 8岁-16岁
                        case ORDER_RESP_CODE_AGE_16_AND_18: {//16岁-18岁
                            AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
                        }
                        break;
                        case ORDER_RESP_CODE_NO_BIND_LOGIN:
                        case ORDER_RESP_CODE_NO_BIND_NO_LOGIN: {
                            AntiAddictionManager.getInstance().showRealNameAuthDialog(false, new SQRealNameDialog.DialogDismissCallback() {
                                @Override
                                public void onDismiss(int status) {
                                    if (status == 1) {
                                        createOrder(paymentType, orderId, envelopeId, rebateId);
                                    }
                                }
                            });
                        }
                        break;
                        default:
                            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), msg);
                            break;
                    }

                }
            }

            @Override
            public void callbackError(String paramString) {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
            }
        };
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(payResultUrl, activity, requestHashMap, false));
    }

    /**
     * 请求支付
     */
    public void orderPay(final String orderId) {
        String payResultUrl = UrlManager.getInstance().getUrlByName(
                "SDK_PAY_APP_URL");
        HashMap<String, Object> requestHashMap = new HashMap<>();
        try {

            requestHashMap.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Context activity = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.printLog(TAG, " orderPay type: " + ",callbackSuccess:" + paramObject.toString());
                String data = paramObject.optString("data");
                Logger.printLog(TAG, " orderPay type: " + ",data:" + data);
                alipayV2(true, data);
            }

            @Override
            public void callbackError(String paramString) {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
            }
        };
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(payResultUrl, activity, requestHashMap, false));
    }

    /**
     * 支付结果回调
     */
    public void callbackPayResult(final HashMap<String, Object> requestHashMap) {
        if (requestHashMap == null || TextUtils.isEmpty((String) requestHashMap.get("order_no"))) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String payResultUrl = UrlManager.getInstance().getUrlByName(
                        "SDK_PAY_RESULT_URL");
                // money must be present in the map; it is reported as the purchase amount on
                // success.
                final String finalOrderID = requestHashMap.get("order_no").toString();
                final String money = requestHashMap.get("money").toString();
                final Context activity = SDKAppManager.getInstance().getContext();
                DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        Logger.printLog(TAG, " getPayResult type: " + ",callbackSuccess:" + paramObject.toString());
                        String msg = paramObject.optString("msg");
                        // 未找到对应订单时使用第一个
                        int index = 0;
                        for (int i = 0; i < listPayInfo.size(); i++) {
                            if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                                index = i;
                                break;
                            }
                        }

                        // The size check keeps the index-0 fallback from reading an empty list.
                        if (listPayInfo.size() != 0) {
                            // Code 1 means paid: report success and the amount, then drop the
                            // order.
                            if (1 == paramObject.optInt("code")) {
                                CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
                                GDTReportManager.getInstance().reportGDTPayNumData();
                                GDTReportManager.getInstance().reportGDTPayData(money);
                                ThirdDataReportManager.getInstance(null).reportPurchase(money);
                                listPayInfo.get(index).setIsSuccess(true);
                                listPayInfo.remove(index);
                            } else if (paramObject.optInt("code") == 0) {
                                int count = listPayInfo.get(index).getRequestCount();
                                if (count == 1) {
                                    listPayInfo.get(index).setRequestTime((int) (System.currentTimeMillis() / 1000));
                                    CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                                }
                                listPayInfo.get(index).setRequestCount(count + 1);
                                listPayInfo.get(index).setIsSuccess(false);
                                if (count >= mRequestCount) {
                                    listPayInfo.remove(index);
                                }
                            } else {
                                CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                                listPayInfo.get(index).setIsSuccess(true);
                                listPayInfo.remove(index);
                            }

                        }
                    }

                    @Override
                    public void callbackError(String paramString) {
                        Logger.printErrorLog(TAG, " getPayResult type: " + ",callbackError: " + paramString);
                        // A network error drops the matching order and reports failure; no retry
                        // is made.
                        for (int i = 0; i < listPayInfo.size(); i++) {
                            if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                                listPayInfo.get(i).setIsSuccess(true);
                                listPayInfo.remove(i);
                                break;
                            }
                        }
                        CallbackManager.getInstance().getCallback(5).onFailure(-10006, paramString);
                    }
                };
                DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(payResultUrl, activity, requestHashMap, false));
                // Ends this thread's message loop so the helper thread can finish after sending
                // the request.
                Looper.myLooper().quit();
            }
        };

        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                new Handler().postDelayed(runnable, 500);
                Looper.loop();
            }
        };
        thread.start();
    }


    /**
     * Runs on each timer tick. An empty list cancels the timer. Orders with a count of 0 are
     * skipped, and those over mRequestCount are only flagged. At most one order is queried per
     * tick: the first whose gap of 2^count seconds since requestTime has passed. Example: count 2,
     * requestTime 100, now 103 gives a gap of 3, which is less than 4, so that order is skipped
     * this tick.
     */
    public void getPayResult() {
        if (listPayInfo.size() == 0) {
            cancelTimer();
            return;
        } else {
            for (int i = 0; i < listPayInfo.size(); i++) {
                int count = listPayInfo.get(i).getRequestCount();
                if (count > mRequestCount) {
                    listPayInfo.get(i).setIsSuccess(true);
                } else if (count != 0) {
                    // 2 to the power count: 4 seconds at count 2, 64 at count 6.
                    int intervalSeconds = (int) Math.pow(2, count);
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    int requestTime = listPayInfo.get(i).getRequestTime();
                    if (currentTime - requestTime >= intervalSeconds) {
                        HashMap<String, Object> requestHashMap = new HashMap<>();
                        try {
                            requestHashMap.put("appid", listPayInfo.get(i).getAppId());
                            requestHashMap.put("uid", listPayInfo.get(i).getUid());
                            requestHashMap.put("game_id", listPayInfo.get(i).getGameId());
                            requestHashMap.put("sid", listPayInfo.get(i).getServerId());
                            requestHashMap.put("sname", listPayInfo.get(i).getServerName());
                            requestHashMap.put("actor_id", listPayInfo.get(i).getRoleId());
                            requestHashMap.put("actor_name", listPayInfo.get(i).getRoleName());
                            requestHashMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                            requestHashMap.put("product_id", listPayInfo.get(i).getProductId());
                            requestHashMap.put("money", listPayInfo.get(i).getMoney());
                            requestHashMap.put("subject", listPayInfo.get(i).getSubject());
                            requestHashMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                            requestHashMap.put("time", listPayInfo.get(i).getOrderTime());
                            requestHashMap.put("referer", listPayInfo.get(i).getReferer());
                            requestHashMap.put("pdata", listPayInfo.get(i).getpData());
                            requestHashMap.put("ext", listPayInfo.get(i).getExtData());
                            requestHashMap.put("sign", listPayInfo.get(i).getCpSign());
                            requestHashMap.put("device_info", listPayInfo.get(i).getDeviceInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callbackPayResult(requestHashMap);
                        return;
                    } else {
                        continue;
                    }

                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Decodes payData the same way as goPay and finds the pending order by its SDK order number.
     * The query itself is keyed by the game's order number, order_no = cpOrderId. After the query,
     * polling starts; if nothing matched, only the timer starts.
     */
    public void getPayResult(String payData) {
        Logger.printLog(TAG, " getPayResult1 type: " + ",payData:" + payData);
        HashMap<String, Object> requestHashMap = new HashMap<>();
        try {
            payData = URLDecoder.decode(payData, "UTF-8");
            payData = new String(Base64.decode(payData.getBytes(), Base64.NO_WRAP));
            Logger.printLog(TAG, " getPayResult2 type: " + ",payData:" + payData);
            JSONObject json = new JSONObject(payData);
            String orderID = json.optString("order_no");
            for (int i = 0; i < listPayInfo.size(); i++) {
                if (orderID.equals(listPayInfo.get(i).getSqOrderId())) {
                    requestHashMap.put("appid", listPayInfo.get(i).getAppId());
                    requestHashMap.put("uid", listPayInfo.get(i).getUid());
                    requestHashMap.put("game_id", listPayInfo.get(i).getGameId());
                    requestHashMap.put("sid", listPayInfo.get(i).getServerId());
                    requestHashMap.put("sname", listPayInfo.get(i).getServerName());
                    requestHashMap.put("actor_id", listPayInfo.get(i).getRoleId());
                    requestHashMap.put("actor_name", listPayInfo.get(i).getRoleName());
                    requestHashMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                    requestHashMap.put("product_id", listPayInfo.get(i).getProductId());
                    requestHashMap.put("money", listPayInfo.get(i).getMoney());
                    requestHashMap.put("subject", listPayInfo.get(i).getSubject());
                    requestHashMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                    requestHashMap.put("time", listPayInfo.get(i).getOrderTime());
                    requestHashMap.put("referer", listPayInfo.get(i).getReferer());
                    requestHashMap.put("pdata", listPayInfo.get(i).getpData());
                    requestHashMap.put("ext", listPayInfo.get(i).getExtData());
                    requestHashMap.put("sign", listPayInfo.get(i).getCpSign());
                    requestHashMap.put("device_info", listPayInfo.get(i).getDeviceInfo());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackPayResult(requestHashMap);
        startTimer();
    }

    private boolean isSupportAppPay = false;
    private IWXAPI api;

    /**
     * Reads the WeChat app id from game.cfg using the key WX_PAY_APPID. An empty value disables
     * app pay; otherwise the WeChat API is created and registered, and APP_ID is set.
     */
    public void init(Context act) {
        Logger.printLog(TAG, TAG + " init");
        String appid = SDKUtil.readProperties(act, "game.cfg").getProperty(WX_PAY_APPID, "");
        Logger.printDebugLog(TAG, TAG + " init,appid:" + appid);

        if (TextUtils.isEmpty(appid)) {
            isSupportAppPay = false;
            return;
        }

        api = WXAPIFactory.createWXAPI(act, appid, false);
        api.registerApp(appid);
        isSupportAppPay = true;
        APP_ID = appid;
    }

    public boolean isSupportAppPay() {
        return isSupportAppPay;
    }


    /**
     * Checks that app pay is enabled, the API exists and the order is not null, then continues on
     * the main thread, posting there if called from another thread.
     */
    public void goAppPay(final JSONObject orderJson) {
        Logger.printLog(TAG, "goAppPay()");
        if (!isSupportAppPay()) {
            Logger.printErrorLog(TAG, "AppPay not support! goAppPay fail!");
            return;
        }

        if (api == null) {
            Logger.printErrorLog(TAG, "wx api not init! goAppPay fail!");
            return;
        }

        if (orderJson == null) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "App支付参数为空");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    doAppRealPay(orderJson);
                }
            });

            return;
        }

        doAppRealPay(orderJson);
    }

    /**
     * app_id, original_id and prepay_id are all required; if any is missing, a toast is shown and
     * nothing is sent.
     */
    private void doAppRealPay(JSONObject orderJson) {
        Logger.printLog(TAG, "goAppPay() doAppRealPay:" + (orderJson == null ? "" : orderJson.toString()));
        String appId = orderJson.optString("app_id", "");
        String originalId = orderJson.optString("original_id", "");
        String prepayId = orderJson.optString("prepay_id", "");

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(originalId)) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "支付失败，缺少必要参数[-1]");
            return;
        }

        // 跳转到微信小程序
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // The mini program receives the app id and prepay id as query parameters of its index
        // page.
        String path = "pages/index/index?appId=" + appId + "&prepayId=" + prepayId;
        req.userName = originalId;
        req.path = path;
        // 0 selects the release build of the mini program in the WeChat open SDK.
        req.miniprogramType = 0;
        api.sendReq(req);
    }
}
