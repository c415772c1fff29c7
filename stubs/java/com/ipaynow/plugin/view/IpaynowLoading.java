// Stand-in for the payment plugin's loading view (a billing service, not rebuilt here): a plain progress dialog.
package com.ipaynow.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;

public class IpaynowLoading {
    private final ProgressDialog dialog;

    public IpaynowLoading(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void setLoadingMsg(String msg) {
        dialog.setMessage(msg);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
