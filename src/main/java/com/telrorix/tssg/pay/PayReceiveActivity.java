/*
 * Runs the checkout screen. It shows the item from GameSdk.payParams, takes a pay-channel choice,
 * builds and signs the order query for the Ipaynow plugin, and reports the outcome. A channel
 * button stores the channel code, stamps the start time and broadcasts ACTION_CHANNEL_SELECTED.
 * The order is submitted only when an ACTION_CREATE_ORDER broadcast reaches the receiver
 * registered in onCreate. submitOrder fills params, PayOrderTask builds the query and starts the
 * plugin, and onIpaynowTransResult toasts the result and closes the screen.
 */
package com.telrorix.tssg.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.telrorix.tssg.payment.GameSdk;
import com.telrorix.tssg.util.QueryBuilder;
import com.sy.wcyxz.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PayReceiveActivity extends Activity implements ReceivePayResult {


    private IpaynowPlugin payPlugin;

    Button alipay;
    Button wxpay;

    Button backBtn;

    ImageView itemImg;

    TextView itemName;
    TextView itemNum;
    TextView itemPrize;

    TextView orderPrize;

    /**
     * Request fields keyed by name. The map is never cleared, so the payChannelType put by the
     * last button press stays in it and ends up in the sorted query with the fields from
     * fillOrderParams.
     */
    private HashMap<String, String> params = new HashMap<>();
    public PayMessageReceiver messageReceiver;


    public class PayOrderTask extends AsyncTask<String, Integer, String> {


        /**
         * Sorts params by key without URL-encoding, so {mhtOrderNo=A1, appId=X} gives
         * "appId=X&mhtOrderNo=A1". The signature from payParams.getCpSign() is then appended last,
         * outside the sorted part.
         */
        protected String doInBackground(String... args) {

            String urlParam = QueryBuilder.buildQuery(
                    params, true, false
            );

            String mhtSignature = "mhtSignature=" + GameSdk.payParams.getCpSign();

            return urlParam + "&" + mhtSignature;
        }

        @Override
        protected void onPostExecute(String param) {

            // This is the same loading view launchPayChannel showed. It is dismissed here and then
            // handed to the plugin as its custom loading view.
            loading.dismiss();

            String reservedKey = "mhtReserved";

            boolean hasReserved = !TextUtils.isEmpty(params.get(reservedKey));

            if(hasReserved) {
                // Only when mhtReserved is non-empty and found in the query is it replaced by its
                // URLEncoder form. String.replace swaps every occurrence, including identical text
                // inside other values.
                if(param.contains(params.get(reservedKey))) {
                    param = param.replace(params.get(reservedKey), URLEncoder.encode(params.get(reservedKey)));
                }
                payPlugin.setCustomLoading(loading)
                        .setCallResultReceiver(PayReceiveActivity.this)
                        .pay(param);
            } else {
                payPlugin.setCustomLoading(loading)
                        .setCallResultReceiver(PayReceiveActivity.this)
                        .pay(param);
            }
        }
    }

    /**
     * Sends payParams' total price as "amount"; onIpaynowTransResult calls this only for respCode
     * "00".
     */
    private void broadcastPaySuccess() {
        Intent intent = new Intent(PayBroadcast.ACTION_PAY_SUCCESS);
        intent.putExtra("amount",GameSdk.payParams.getTotalPrice());
        sendBroadcast(intent);
    }

    @SuppressWarnings("unused")
    public void onAliPay() {
        params.put("payChannelType", "12");
        // The start time is stamped here, before the order is built, because fillOrderParams
        // copies it into mhtOrderStartTime. The pattern yields 14 digits.
        GameSdk.payParams.setMhtOrderStartTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        GameSdk.payParams.setPayChannelType("12");
        launchPayChannel();
    }

    @SuppressWarnings("unused")
    public void onWxPay() {
        params.put("payChannelType", "13");
        GameSdk.payParams.setMhtOrderStartTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        GameSdk.payParams.setPayChannelType("13");
        launchPayChannel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payPlugin.onActivityDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;

        StringBuilder msg = new StringBuilder();
        // respCode=00 交易成功， respCode=02交易取消， respCode=03交易状态未知 ，respCode=01 交易失败
        if (respCode.equals("00")) {
            msg.append("交易状态:成功");
            broadcastPaySuccess();
        } else if (respCode.equals("02")) {
            msg.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            msg.append("交易状态:失败");
            msg.append("\n");
            msg.append("错误码:").append(errorCode);
            msg.append("原因:"+respMsg);
        } else if(respCode.equals("03")) {
            msg.append("交易状态:未知");
            msg.append("\n");
            msg.append("原因:"+respMsg);
        }else {
            msg.append("respCode=").append(respCode);
            msg.append("\n"); msg.append("respMsg=").append(respMsg);
        }

        Toast.makeText(this,msg.toString(),Toast.LENGTH_LONG).show();
        PayReceiveActivity.this.finish();
    }

    public class PayMessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(PayBroadcast.ACTION_CREATE_ORDER))
            {
                submitOrder();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onBack() {
        PayReceiveActivity.this.finish();
    }

    private IpaynowLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        // payPlugin and loading must exist before any button or broadcast callback runs, since
        // launchPayChannel, PayOrderTask and onDestroy all use them.
        payPlugin = IpaynowPlugin.getInstance().init(this);
        payPlugin.unCkeckEnvironment();

        loading = payPlugin.getDefaultLoading();

        showItemInfo();

        registerPayReceiver();
    }

    /**
     * Called from PayMessageReceiver. fillOrderParams must run first because PayOrderTask reads
     * params on its background thread.
     */
    private void submitOrder() {
        fillOrderParams();
        new PayOrderTask().execute();
    }

    private void fillOrderParams() {

        // Request parameters for the WP001 payment call
        params.put("funcode", "WP001");
        params.put("version", "1.0.3");
        params.put("appId", "YOUR_IPAYNOW_APP_ID");

        params.put("mhtOrderNo",GameSdk.payParams.getMhtOrderNo() );
        params.put("mhtOrderName", GameSdk.payParams.getMhtOrderName());

        params.put("mhtOrderType", "01");
        params.put("mhtCurrencyType", "156");
        params.put("mhtOrderAmt", "" + GameSdk.payParams.getMhtOrderAmt());
        params.put("mhtOrderDetail", GameSdk.payParams.getMhtOrderDetail());
        params.put("mhtOrderTimeOut", "3600");
        params.put("mhtOrderStartTime", GameSdk.payParams.getMhtOrderStartTime());
        params.put("notifyUrl", GameSdk.payParams.getNotifyUrl());
        params.put("mhtCharset", "UTF-8");
        params.put("deviceType", "01");
        params.put("mhtSubAppId", "YOUR_WECHAT_APP_ID");
        params.put("mhtLimitPay", "0");
        params.put("mhtSignType", "MD5");
    }

    private void showLoading() {
        loading.setLoadingMsg("正在生成订单");
        loading.show();
    }

    private void launchPayChannel() {
        showLoading();
        Intent intent = new Intent(PayBroadcast.ACTION_CHANNEL_SELECTED);
        intent.putExtra("payChannelType",params.get("payChannelType"));
        sendBroadcast(intent);
    }

    private void showItemInfo() {

        Glide.with(this).load("https://cdn.shop.example/items/"+GameSdk.payParams.getProductIcon()).into(itemImg);
        itemName.setText(GameSdk.payParams.getProductName());
        itemNum.setText(GameSdk.payParams.getCount()+"");
        itemPrize.setText(GameSdk.payParams.getPrice()/100 + "元");
        // Divides the price by 100 for display. The order total multiplies count by price before
        // dividing.
        orderPrize.setText((GameSdk.payParams.getCount() * GameSdk.payParams.getPrice()/100) + "元");
    }

    public void registerPayReceiver()
    {
        messageReceiver = new PayMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayBroadcast.ACTION_CREATE_ORDER);
        registerReceiver(messageReceiver, filter);
    }
}
