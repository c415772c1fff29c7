/*
 * Holds order data for one payment. Typed fields filled by GameSdk.createOrder sit beside the raw
 * order JSON, which the mht and payChannelType accessors read and write directly by key. Those
 * accessors catch JSONException, print it and return an empty string, so a missing key reads as
 * "". toJsonString returns the raw JSON, including keys added through setMhtOrderStartTime or
 * setPayChannelType.
 */
package com.telrorix.tssg.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
    private String orderId;
    private int price;
    private int count;
    private String productId;
    private String productName;
    private String productDesc;
    private int exchangeRate;
    private String currencyName;
    private String extension;
    /**
     * Shared reference set through setRoleInfo; toString dereferences it, so it must be set before
     * toString is called.
     */
    private RoleInfoParams roleInfo;
    private String notifyUrl;
    private String productIcon;
    private String cpSign;
    /**
     * The order object passed to setOrderJson, held by reference; it must be set before any JSON
     * accessor or toJsonString runs, since they dereference it.
     */
    private JSONObject orderJson;

    public int getCount() {
        return this.count;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return this.price;
    }

    public String getProductIcon() {
        return this.productIcon;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    /**
     * Unit price times count, e.g. price 6 and count 3 give 18; the arithmetic is int, so it wraps
     * if the product exceeds Integer.MAX_VALUE.
     */
    public int getTotalPrice() {
        return this.price * this.count;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getCpSign() {
        return this.cpSign;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    /**
     * payChannelType is not among the keys createOrder copies into fields, so it comes only from
     * the order JSON or from setPayChannelType.
     */
    public String getPayChannelType() {
        try {
            return this.orderJson.getString("payChannelType");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes into the shared order JSON, so the value shows up in getMhtOrderStartTime and
     * toJsonString.
     */
    public void setMhtOrderStartTime(String mhtOrderStartTime) {
        try {
            this.orderJson.put("mhtOrderStartTime", mhtOrderStartTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getString returns non-string values as text, e.g. a numeric 600 reads as "600"; a missing
     * key yields "" after the stack trace.
     */
    public String getMhtOrderAmt() {
        try {
            return this.orderJson.getString("mhtOrderAmt");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getMhtOrderDetail() {
        try {
            return this.orderJson.getString("mhtOrderDetail");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getMhtOrderName() {
        try {
            return this.orderJson.getString("mhtOrderName");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getMhtOrderNo() {
        try {
            return this.orderJson.getString("mhtOrderNo");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getMhtOrderStartTime() {
        try {
            return this.orderJson.getString("mhtOrderStartTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * productDesc, exchangeRate, currencyName and extension can be read only through this string,
     * since no getters exist for them.
     */
    public String toString() {
        return "PayParams{" +
                "orderId='" + this.orderId + '\'' +
                ", price=" + this.price +
                ", count=" + this.count +
                ", productId='" + this.productId + '\'' +
                ", productName='" + this.productName + '\'' +
                ", productDesc='" + this.productDesc + '\'' +
                ", exchangeRate=" + this.exchangeRate +
                ", currencyName='" + this.currencyName + '\'' +
                ", extension='" + this.extension + '\'' +
                ", roleInfo=" + this.roleInfo.toString() +
                '}';
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * Serializes the stored JSON object, not the typed fields, so setters such as setPrice do not
     * change this output.
     */
    public String toJsonString() {
        return this.orderJson.toString();
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public void setOrderTime(String time) {
    }

    public void setPayChannelType(String payChannelType) {
        try {
            this.orderJson.put("payChannelType", payChannelType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOrderJson(JSONObject orderJson) {
        this.orderJson = orderJson;
    }

    public void setRoleInfo(RoleInfoParams roleInfo) {
        this.roleInfo = roleInfo;
    }
}
