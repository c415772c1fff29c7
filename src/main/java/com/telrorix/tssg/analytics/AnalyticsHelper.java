/*
 * Wraps an analytics SDK in static calls with no state of its own: init configures and starts it
 * with fixed settings and custom header values, onPause and onResume pass the activity lifecycle
 * through, and the last two methods forward registration and purchase events unchanged. init is
 * the only method that configures the SDK.
 */
package com.telrorix.tssg.analytics;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;

public class AnalyticsHelper {
    public static void init(Context context) {
        InitConfig config = new InitConfig("YOUR_APP_ID", "1");
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        // Passing the application context means the SDK receives no reference to the calling
        // activity from this call.
        AppLog.init(context.getApplicationContext(), config);

        HashMap<String, Object> map = new HashMap<>();
        map.put("level", 8); // int
        map.put("gender", "female"); // String
        AppLog.setHeaderInfo(map);
    }

    public static void onPause(Context context) {
        AppLog.onPause(context);
    }

    public static void onResume(Context context) {
        AppLog.onResume(context);
    }

    public static void registerEvent(String eventName, boolean isSuccess) {
        GameReportHelper.onEventRegister(eventName, isSuccess);
    }

    public static void trackPurchase(String product_id, String product_name,
            String product_content, int product_count, String currency_type,
            String payment_type, boolean is_success, int revenue) {
        GameReportHelper.onEventPurchase(product_id, product_name,
                product_content, product_count, currency_type, payment_type,
                is_success, revenue);
    }
}
