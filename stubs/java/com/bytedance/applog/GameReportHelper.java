// Stand-in for the analytics SDK's GameReportHelper (an outside service no registry serves): logs each event it is given.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String productId, String productName, String productContent, int productCount,
            String currencyType, String paymentType, boolean isSuccess, int revenue) {
        Log.i(AppLog.TAG, "purchase " + productId + " " + productName + " " + productContent + " " + productCount
                + " " + currencyType + " " + paymentType + " " + isSuccess + " " + revenue);
    }
}
