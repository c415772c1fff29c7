/*
 * Turns a JSON command from the game into updates on the shared static GameSdk.reportClient, then
 * posts that client's signed parameters. handle reads the integer "opt" and records it. The switch
 * copies the fields that op carries onto the same client. Ops 3 and 4 also pass the raw text to
 * GameSdk.reportRole, and op 5 also records a purchase from GameSdk.payParams. A new thread then
 * sends the report.
 */
package com.telrorix.tssg.command;

import com.telrorix.tssg.HttpPoster;
import com.telrorix.tssg.analytics.AnalyticsHelper;
import com.telrorix.tssg.payment.GameSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandHandler {
    public static void handle(String param) {
        try {
            // A JSONException from parsing or from any read below, such as a missing "openid" for
            // op 1, goes to the empty catch, so no report is posted. Fields set before the failing
            // read stay on reportClient.
            JSONObject paramObj = new JSONObject(param);
            int op = paramObj.getInt("opt");
            // Stored as text, so opt 3 becomes "3". Ops with no case, such as 2, still record it
            // and still post.
            GameSdk.reportClient.setOpt(op + "");
            switch (op) {
                case 1: {
                    GameSdk.reportClient.setOpenId(paramObj.getString("openid"));
                    AnalyticsHelper.registerEvent("dawx", true);
                    break;
                }
                case 3: {
                    // reportRole runs before "roleId" is read, so a payload without roleId still
                    // reaches reportRole but then skips the post.
                    GameSdk.reportRole(param);
                    GameSdk.reportClient.setRid(paramObj.getString("roleId"));
                    break;
                }
                case 4: {
                    GameSdk.reportRole(param);
                    break;
                }
                case 5: {
                    GameSdk.reportClient.setValue(paramObj.getString("value"));
                    AnalyticsHelper.trackPurchase("dawx", GameSdk.payParams.getProductName(), GameSdk.payParams.getProductId(),
                            GameSdk.payParams.getCount(), "rmb", GameSdk.payParams.getPayChannelType(), true, GameSdk.payParams.getTotalPrice());
                    break;
                }
                case 6: {
                    GameSdk.reportClient.setValue(paramObj.getString("value"));
                    break;
                }
                case 7: {
                    GameSdk.reportClient.setValue(paramObj.getString("value"));
                    break;
                }
                case 8: {
                    GameSdk.reportClient.setValue(paramObj.getString("value"));
                    break;
                }
                default:
                    break;
            }
            // Send the collected report off the calling thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getSignedParams is read when the thread runs, so the post carries
                        // whatever reportClient holds at that moment. Failures are only printed.
                        HttpPoster hp = HttpPoster.create();
                        hp.post(GameSdk.reportClient.getSignedParams());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (JSONException e) {

        }
    }
}
