/*
 * Holds the data of one purchase: order and product ids, signed data and its signature, completion
 * status, merchant trade id and purchase time. It has plain getters and setters and performs no
 * validation, so any value may be stored.
 */
package com.quavovo.kushow.model;

/**
 * 购买信息
 * 
 */
public class TransactionInfo {

    private String orderId;//订单ID
    private String productId;//商品ID
    private String singnatureData;//签名数据
    private String signature;//签名
    /**
     * No status constants are defined here, so callers decide what each int value of
     * completeStatus means.
     */
    private int completeStatus;//购买状态
    /**
     * tradeId is an int while orderId is a String, so a trade number outside int range cannot be
     * held in this field.
     */
    private int tradeId;//商户订单号
    /**
     * The purchase time is kept as text and is never converted to a number here.
     */
    private String purchaseTime;//购买时间
    
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSingnatureData() {
        return singnatureData;
    }

    public void setSingnatureData(String singnatureData) {
        this.singnatureData = singnatureData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public int getTradeId() {
        return tradeId;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

}
