/*
 * Mutable record for one pending order: the game's order details, the platform order number and
 * the polling state used while the order's result is queried. Instances sit in PayManager's
 * pending list. The result queries update requestCount and requestTime, and the tests show an
 * order leaving the list once it is paid, gets any other failing answer, or passes the retry
 * limit.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 一笔待查询结果的订单：游戏订单信息与平台订单号
 */
public class SQPayInfo {
    private String appId;
    private String uid;
    private String gameId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The game's own order number, which result queries send as order_no, for example CP1.
     */
    private String cpOrderId;
    /**
     * Amount as text, passed unchanged into the query body and the purchase report; 6 gives
     * money=6 and report purchase money:6.
     */
    private String money;
    private String subject;
    private String orderTime;
    private String gameCoin;
    private String productId;
    private String referer;
    private String pData;
    private String extData;
    private String deviceInfo;
    private String cpSign;
    /**
     * Platform order number. A result request naming it, such as SQ300, selects this order, and a
     * request naming an unknown number sends nothing.
     */
    private String sqOrderId;
    private boolean isSuccess;
    /**
     * Count of unpaid answers so far. The first unpaid answer is silent and the second reports one
     * failure to the game. An order already at 6 is dropped on its next unpaid answer.
     */
    private int requestCount;
    /**
     * Epoch seconds of the latest query. The timer asks again only after 2^requestCount seconds,
     * so at count 2 it skips at 3 s and asks at 4 s. The timer never asks an order whose count is
     * 0.
     */
    private int requestTime;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(String gameCoin) {
        this.gameCoin = gameCoin;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getpData() {
        return pData;
    }

    public void setpData(String pData) {
        this.pData = pData;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getSqOrderId() {
        return sqOrderId;
    }

    public void setSqOrderId(String sqOrderId) {
        this.sqOrderId = sqOrderId;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(int requestTime) {
        this.requestTime = requestTime;
    }
}
