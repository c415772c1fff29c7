/*
 * Keeps payment state in static fields shared across the app. init creates empty role and order
 * holders and the report client. reportRole turns a JSON string into a new RoleInfoParams and
 * copies its role id into the report client. createOrder turns an order JSON into a new PayParams
 * that keeps the raw object and a reference to the current role. init must run before reportRole,
 * which dereferences reportClient. Both parsers fill absent keys with defaults, and on a parse
 * error they put the previous holder back.
 */
package com.telrorix.tssg.payment;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdk {

        public static RoleInfoParams roleInfo;
        public static PayParams payParams;
        public static ReportClient reportClient;
        public static String gameUrl = "https://h5m.game.example/media2.php/game/open_game/game_id/55.html?pid=0";
        /**
         * Starts as "101", but the ReportClient constructor and its refreshParams overwrite it
         * with the package channel or, when that is empty, with channelId.
         */
        public static String siteId = "101"; //渠道
        /**
         * Fallback for siteId when the package has no channel; while it stays empty, siteId
         * becomes empty once ReportClient runs.
         */
        public static String channelId = "";

        public static void init(Activity activity) {

            new UserInfo();
            roleInfo = new RoleInfoParams();
            payParams = new PayParams();
            reportClient = new ReportClient(activity);
        }

        /**
         * 上报游戏内身份信息
         **/
        public static void reportRole(String json) {
            // Keeping the old reference lets the catch restore it, since roleInfo is reassigned
            // before the fields that can fail are parsed.
            RoleInfoParams previous = roleInfo;
            try {
                JSONObject jsonObject = new JSONObject(json);

                roleInfo = new RoleInfoParams();
                roleInfo.setDataType(jsonObject.has("type") ? jsonObject.getInt("type") : 0);
                roleInfo.setRoleId(jsonObject.has("roleId") ? jsonObject.getString("roleId") : "1");
                roleInfo.setRoleVip(jsonObject.has("roleVip") ? jsonObject.getInt("roleVip") : 0);
                roleInfo.setRoleName(jsonObject.has("roleName") ? jsonObject.getString("roleName") : "1");
                roleInfo.setRoleLevel(jsonObject.has("roleLv") ? jsonObject.getInt("roleLv") : 1);
                roleInfo.setRolePartyId(jsonObject.has("partyId") ? jsonObject.getString("partyId") : "");
                roleInfo.setRolePartyName(jsonObject.has("partyName") ? jsonObject.getString("partyName") : "");
                // balance is read as a string and then parsed, so a non-numeric value such as
                // "abc" throws NumberFormatException, which the catch handles.
                roleInfo.setRoleBalance(jsonObject.has("balance") ? Float.valueOf(jsonObject.getString("balance")) : 0f);
                roleInfo.setServerId(jsonObject.has("serverId") ? jsonObject.getString("serverId") : "1");
                roleInfo.setServerName(jsonObject.has("serverName") ? jsonObject.getString("serverName") : "1服");
                // Runs only after every field parsed, so the report client's rid changes only on
                // success.
                reportClient.setRid(roleInfo.getRoleId());
            } catch (JSONException | NumberFormatException e) {
                roleInfo = previous;
            }
        }

        /**
         * 创建充值订单
         **/
        public static boolean createOrder(String json) {
            PayParams previous = payParams;
            try {
                JSONObject jsonObject = new JSONObject(json);
                payParams = new PayParams();
                payParams.setOrderJson(jsonObject);
                payParams.setOrderId(jsonObject.has("orderId") ? jsonObject.getString("orderId") : "");
                payParams.setPrice(jsonObject.has("amount") ? jsonObject.getInt("amount") : 1);
                payParams.setCount(jsonObject.has("count") ? jsonObject.getInt("count") : 1);
                payParams.setProductId(jsonObject.has("itemId") ? jsonObject.getString("itemId") : "1");
                payParams.setProductIcon(jsonObject.has("itemIcon") ? jsonObject.getString("itemIcon") : "");
                payParams.setNotifyUrl(jsonObject.has("notify_url") ? jsonObject.getString("notify_url") : ""); //支付回调url  服务器地址

                payParams.setProductName(jsonObject.has("props_name") ? jsonObject.getString("props_name") : "游戏币");
                payParams.setProductDesc(jsonObject.has("itemDesc") ? jsonObject.getString("itemDesc") : "游戏中使用的货币");
                payParams.setCurrencyName(jsonObject.has("currency") ? jsonObject.getString("currency") : "CNY");
                payParams.setExchangeRate(jsonObject.has("exchangeRate") ? jsonObject.getInt("exchangeRate") : 10);
                payParams.setExtension(jsonObject.has("extension") ? jsonObject.getString("extension") : "");
                payParams.setCpSign(jsonObject.has("cpsign") ? jsonObject.getString("cpsign") : "");
                payParams.setOrderTime(jsonObject.has("orderTime") ? jsonObject.getString("orderTime") : "");
                // Stores a reference to the current role; a later reportRole assigns a new object
                // to roleInfo, so this order keeps the role it was created with.
                payParams.setRoleInfo(roleInfo);
                return true;
            } catch (JSONException e) {
                payParams = previous;
                return false;
            }
        }
    }
