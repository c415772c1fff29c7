/*
 * Builds a signed parameter map for reporting. The constructor seeds fixed defaults and sets
 * GameSdk.siteId from the package channel. Setters and refreshParams update single entries.
 * getSignedParams copies the nine stored values plus the site into a new map with a signature over
 * a fixed key order. getDeviceId supplies eid from the system android_id, or else from a random id
 * saved once in preferences.
 */
package com.telrorix.tssg.payment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.bytedance.hume.readapk.HumeSDK;
import com.telrorix.tssg.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportClient {
    private Activity activity;
    /**
     * Every key that getSignedParams reads is seeded in the constructor, so none reads back as
     * null unless a setter stores null.
     */
    private Map params;
    public ReportClient(Activity activity) {
        this.activity = activity;
        this.params = new HashMap();
        this.params.put("gameid", "0");
        this.params.put("spanid", "100");
        this.params.put("eid", "test");
        this.params.put("openid", "0");
        this.params.put("rid", "0");
        this.params.put("opt", "0");
        this.params.put("value", "0");
        this.params.put("msg", "android");
        this.params.put("app_key", "YOUR_APP_KEY");
        GameSdk.siteId = getChannel(activity);
    }

    public static String getDeviceId(Context context) {
        String eid = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // An id of ten characters or fewer is passed over in favour of the stored fallback.
        if (eid != null && eid.length() > 10) {
            return eid;
        }
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String saveEid = sp.getString("eid", "");
        // The generated id is saved with commit, so later calls return the same value until app
        // data is cleared.
        if (saveEid == null || saveEid.length() <= 0) {
            saveEid = generateEid();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("eid", saveEid);
            editor.commit();
        }
        return saveEid;
    }

    /**
     * Returns eight lowercase letters followed by eight digits; each index rounds Math.random()
     * times the last index, so it stays in range, e.g. 0.5 times 25 rounds to 13, giving 'n'.
     */
    private static String generateEid() {
        char[] letters = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
        char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        String str = "";

        for(int i = 0; i < 8; ++i) {
            str = str + letters[(int) Math.round(Math.random() * (letters.length - 1))];
        }

        for(int i = 0; i < 8; ++i) {
            str = str + digits[(int)Math.round(Math.random() * (digits.length - 1))];
        }

        return str;
    }

    public void setOpenId(String openId) {
        this.params.put("openid", openId);
    }

    /**
     * Replaces the constructor's eid and msg with the device id and model; until it runs,
     * getSignedParams sends "test" and "android".
     */
    public void refreshParams() {
        this.params.put("eid", getDeviceId(this.activity));
        this.params.put("msg", Build.MODEL);
        GameSdk.siteId = getChannel(this.activity);
    }

    public void setValue(String value) {
        this.params.put("value", value);
    }

    public Map getSignedParams() {
        Map p = new HashMap();
        p.put("gameid", this.params.get("gameid"));
        p.put("spanid", this.params.get("spanid"));
        p.put("eid", this.params.get("eid"));
        p.put("openid", this.params.get("openid"));
        p.put("rid", this.params.get("rid"));
        p.put("opt", this.params.get("opt"));
        p.put("value", this.params.get("value"));
        p.put("msg", this.params.get("msg"));
        p.put("app_key", this.params.get("app_key"));
        p.put("site", GameSdk.siteId);
        // The signed text is key=value pairs joined by & in this fixed order, ending with site,
        // e.g. gameid=0&spanid=100&...&site=101, so the text depends on this order.
        String sign = SignUtils.sign(new StringBuffer().append("gameid").append("=").append(this.params.get("gameid")).append("&").append("spanid").append("=").append(this.params.get("spanid")).append("&").append("eid").append("=").append(this.params.get("eid")).append("&").append("openid").append("=").append(this.params.get("openid")).append("&").append("rid").append("=").append(this.params.get("rid")).append("&").append("opt").append("=").append(this.params.get("opt")).append("&").append("value").append("=").append(this.params.get("value")).append("&").append("msg").append("=").append(this.params.get("msg")).append("&").append("app_key").append("=").append(this.params.get("app_key")).append("&").append("site").append("=").append(GameSdk.siteId).toString());
        p.put("sign", sign);
        return p;
    }


    public void setOpt(String opt) {
        this.params.put("opt", opt);
    }
    public void setRid(String rid) {
        this.params.put("rid", rid);
    }

    private String getChannel(Activity activity) {
        String channel = HumeSDK.getChannel(activity);
        // A null or empty channel from the package falls back to GameSdk.channelId.
        return channel != null && channel.length() > 0 ? channel : GameSdk.channelId;
    }

    public void setGameId(String gameid) {
        this.params.put("gameid", gameid);
    }

    /**
     * Only eid and site go in, concatenated straight into the string.
     */
    public String toJson() {
        return "{\"eid\":\"" + this.params.get("eid") + "\",\"site\":\"" + GameSdk.siteId + "\"}";
    }
}
