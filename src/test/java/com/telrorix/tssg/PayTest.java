/*
 * Tests the payment path across MainActivity and PayReceiveActivity: initPay opens the pay screen
 * with the order, a channel tap asks the page to sign it through payForSDK, pay hands the signed
 * order to IpaynowPlugin, and the plugin's answer is shown, may be reported and closes the screen.
 * Before each test the screen is opened by initPay with ORDER and built from the intent
 * MainActivity started. Tests that depend on the pay task's own thread idle the looper until a
 * condition holds.
 */
package com.telrorix.tssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.sy.wcyxz.R;
import com.telrorix.tssg.pay.PayBroadcast;
import com.telrorix.tssg.pay.PayReceiveActivity;
import com.telrorix.tssg.payment.GameSdk;
import com.telrorix.tssg.payment.PayParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * amount 600 with count 2 is shown as 6元 each and 12元 in all, so the amount is counted in
     * hundredths.
     */
    private static final String ORDER = "{'amount':600,'count':2,'props_name':'60 gems','itemIcon':'gem.png','itemId':'g60'}";
    /**
     * The page's answer to payForSDK: the order with its merchant fields, cpsign and the chosen
     * channel.
     */
    private static final String SIGNED_ORDER = "{'amount':600,'count':2,'props_name':'60 gems','mhtOrderNo':'NO1',"
            + "'mhtOrderName':'gems','mhtOrderAmt':'1200','mhtOrderDetail':'d','mhtOrderStartTime':'20261212060000',"
            + "'notify_url':'https://pay.example/n','cpsign':'5f2b1c','payChannelType':'12'}";

    private MainActivity main;
    private ActivityController<PayReceiveActivity> payScreen;
    private PayReceiveActivity pay;

    @Before
    public void openPayScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.callJavaFunc("initPay", ORDER);
        // Built from the very intent initPay started, so the order extras reach the screen.
        payScreen = Robolectric.buildActivity(PayReceiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        pay = payScreen.get();
    }

    // Runs the main looper while the pay task's thread works
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; the final assert fails the test instead
        // of letting it hang.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(int id) {
        pay.findViewById(id).performClick();
        // The click may post work, which idle() runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private static String lastLog(String tag) {
        // Throws if the tag has no logs yet.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void initPayShowsTheOrderAndBackCloses() throws Exception {
        assertEquals("60 gems", text(R.id.itemName));
        assertEquals("2", text(R.id.itemNum));
        assertEquals("6元", text(R.id.itemPrize));
        assertEquals("12元", text(R.id.orderPrize));
        // Glide keeps the requested model in a private field of the request it stores as the
        // view's tag; reflection reads it to check the image URL built from itemIcon.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://cdn.shop.example/items/gem.png", model.get(pay.findViewById(R.id.itemImg).getTag()));
        tap(R.id.backBtn);
        assertTrue(pay.isFinishing());
        payScreen.pause().stop().destroy();
        // After destroy, the screen's messageReceiver is no longer registered with the
        // application.
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() == pay.messageReceiver));
    }

    @Test
    public void aMalformedOrderOpensNoScreenAndStartsNoPayment() {
        // Kept so the test can show that a bad initPay leaves the current order in place.
        PayParams order = GameSdk.payParams;
        // An amount that is not a number opens no screen, and pay with text that is not JSON sends
        // no create-order broadcast.
        main.callJavaFunc("initPay", "{'amount':'abc'}");
        main.callJavaFunc("pay", "not-json");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertSame(order, GameSdk.payParams);
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> PayBroadcast.ACTION_CREATE_ORDER.equals(i.getAction())));
    }

    @Test
    public void aChannelTapShowsTheLoadingAndAsksThePageToSignTheOrder() throws Exception {
        tap(R.id.alipay);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在生成订单", shadowOf(loading).getMessage());
        String url = shadowOf(main.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:java2js.callJsFunc('payForSDK','{"));
        // Cuts from the first { up to the two closing characters ') to read the order JSON sent to
        // the page.
        assertEquals("12", new JSONObject(url.substring(url.indexOf("{"), url.length() - 2)).getString("payChannelType"));
        // A second channel tap asks again with payChannelType 13.
        tap(R.id.wxpay);
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().contains("\"payChannelType\":\"13\""));
    }

    @Test
    public void payHandsTheSortedSignedQueryToThePluginAndItsCancelCloses() throws Exception {
        tap(R.id.alipay);
        // The signed order from the page; the alipay tap before it chose channel 12.
        main.callJavaFunc("pay", SIGNED_ORDER);
        idleUntil(pay::isFinishing);
        // The plugin's log shows the pay string: keys sorted by name and joined as key=value with
        // &, with mhtSignature appended last from cpsign.
        assertEquals("pay appId=YOUR_IPAYNOW_APP_ID&deviceType=01&funcode=WP001&mhtCharset=UTF-8&mhtCurrencyType=156"
                + "&mhtLimitPay=0&mhtOrderAmt=1200&mhtOrderDetail=d&mhtOrderName=gems&mhtOrderNo=NO1"
                + "&mhtOrderStartTime=20261212060000&mhtOrderTimeOut=3600&mhtOrderType=01&mhtSignType=MD5"
                + "&mhtSubAppId=YOUR_WECHAT_APP_ID&notifyUrl=https://pay.example/n&payChannelType=12&version=1.0.3"
                + "&mhtSignature=5f2b1c", lastLog("IpaynowPlugin"));
        // When answerNextPay has not set an answer, the plugin's result is a cancel, shown in this
        // toast.
        assertEquals("交易状态:取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuccessfulPayReportsOpt5WithPriceTimesCount() throws Exception {
        try (ReportCatcher server = new ReportCatcher()) {
            // Makes the next pay answer with code 00, which the screen treats as success.
            IpaynowPlugin.answerNextPay("00");
            main.callJavaFunc("pay", SIGNED_ORDER);
            idleUntil(pay::isFinishing);
            assertEquals("交易状态:成功", ShadowToast.getTextOfLatestToast());
            JSONObject report = server.next();
            assertEquals("5", report.getString("opt"));
            // The reported value is price times count: 600 × 2 = 1200.
            assertEquals("1200", report.getString("value"));
            assertEquals("purchase dawx 60 gems 1 2 rmb 12 true 1200", lastLog("AppLog"));
        }
    }

    @Test
    public void eachOtherAnswerHasItsTextAndCloses() {
        // 01 shows the error code and message, 03 the message only, and any other code echoes
        // respCode and respMsg.
        String[][] answers = {
                {"01", "交易状态:失败\n错误码:E1原因:no money"},
                {"03", "交易状态:未知\n原因:no money"},
                {"99", "respCode=99\nrespMsg=no money"}};
        for (String[] answer : answers) {
            ResponseParams response = new ResponseParams();
            response.respCode = answer[0];
            response.errorCode = "E1";
            response.respMsg = "no money";
            // Called directly, as the plugin would call it, without a payment running.
            pay.onIpaynowTransResult(response);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        // After these answers the screen is finishing.
        assertTrue(pay.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anMhtReservedValueIsUrlEncodedInThePayString() throws Exception {
        // The screen's private parameter map is reached by reflection to add a field that the
        // order does not carry.
        Field params = PayReceiveActivity.class.getDeclaredField("params");
        params.setAccessible(true);
        ((Map<String, String>) params.get(pay)).put("mhtReserved", "a b&c");
        main.callJavaFunc("pay", SIGNED_ORDER);
        idleUntil(pay::isFinishing);
        // The value is form-encoded in the pay string: space becomes + and & becomes %26.
        assertTrue(lastLog("IpaynowPlugin").contains("&mhtReserved=a+b%26c&"));
    }
}
