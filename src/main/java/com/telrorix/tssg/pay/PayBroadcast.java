package com.telrorix.tssg.pay;

/**
 * Broadcast actions passed between MainActivity and PayReceiveActivity during a payment.
 */
public class PayBroadcast {
    // The page sent the signed order: the pay screen hands it to the payment plugin
    public static final String ACTION_CREATE_ORDER = "com.telrorix.tssg.pay.CREATE_ORDER";
    // A pay channel was chosen: MainActivity answers the page's payForSDK
    public static final String ACTION_CHANNEL_SELECTED = "com.telrorix.tssg.pay.CHANNEL_SELECTED";
    // The payment succeeded: MainActivity reports it
    public static final String ACTION_PAY_SUCCESS = "com.telrorix.tssg.pay.PAY_SUCCESS";
}
