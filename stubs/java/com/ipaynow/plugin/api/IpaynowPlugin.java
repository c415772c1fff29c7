// Stand-in for the payment plugin (a billing service, not rebuilt here). It logs the pay string it is
// handed and answers unpaid (respCode 02); only a test's own call to answerNextPay gives another answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static String nextAnswer;

    private Context context;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** For tests: the respCode that the next payment answers with instead of 02. */
    public static void answerNextPay(String respCode) {
        nextAnswer = respCode;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading(context);
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        Log.i("IpaynowPlugin", "pay " + payData);
        final ResponseParams response = new ResponseParams();
        response.respCode = nextAnswer != null ? nextAnswer : "02";
        response.respMsg = "no payment service here";
        nextAnswer = null;
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onIpaynowTransResult(response);
            }
        });
    }

    public void onActivityDestroy() {
        context = null;
        receiver = null;
    }
}
