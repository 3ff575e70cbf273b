/*
 * Mutable holder for one order whose result is still to be looked up. It keeps the game's order
 * fields, the SDK server's order id and two request counters. All values are stored exactly as
 * given, with no validation or parsing, and money stays text such as "6.00". Every field except
 * requestCount starts as null, false or 0 until set. requestCount starts at 1 instead, so a
 * freshly built order already reads as its first request.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 待查询结果的订单：CP 订单信息与 SQ 订单号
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
     * The game's own order number, such as CP1001 in the example. It is kept apart from sqOrderId.
     */
    private String cpOrderId;
    /**
     * Kept as text, so no rounding or parsing happens in this class.
     */
    private String money;
    private String subject;
    /**
     * Text as given, for example the example's "1765500000".
     */
    private String orderTime;
    private String gameCoin;
    private String productId;
    private String referer;
    private String pData;
    private String extData;
    private String deviceInfo;
    private String cpSign;
    /**
     * The SDK server's order number, such as SQ1001 in the example.
     */
    private String sqOrderId;
    private boolean isSuccess;
    /**
     * The first pending answer, at count 1, notifies the game and stamps requestTime.
     */
    private int requestCount = 1;
    /**
     * Plain int, 0 until setRequestTime stamps it.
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

    /**
     * Reads the counter that starts at 1.
     */
    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Replaces the count outright. Nothing here increments it, so the caller supplies the next
     * value.
     */
    public void setRequestConunt(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestTime() {
        return requestTime;
    }

    /**
     * Overwrites requestTime with no check against the previous value.
     */
    public void setRequestTime(int requestTime) {
        this.requestTime = requestTime;
    }
}
