/*
 * Connects PayReceiveActivity's views and clicks when ButterKnife.bind runs in onCreate. The
 * constructor finds each required view in source by id, casts it to the field's type and assigns
 * it to the activity's package-private fields, which is why those fields cannot be private. The
 * three buttons also get debouncing click listeners that call onAliPay, onWxPay and onBack on the
 * target. Those methods therefore have no callers inside the activity itself.
 */
package com.telrorix.tssg.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sy.wcyxz.R;

public class PayReceiveActivity_ViewBinding implements Unbinder {
  @UiThread
  public PayReceiveActivity_ViewBinding(final PayReceiveActivity target, View source) {
    View view;
    // The description names the field and method in the error ButterKnife raises when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.alipay, "field 'alipay' and method 'onAliPay'");
    target.alipay = Utils.castView(view, R.id.alipay, "field 'alipay'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAliPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.wxpay, "field 'wxpay' and method 'onWxPay'");
    target.wxpay = Utils.castView(view, R.id.wxpay, "field 'wxpay'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWxPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn' and method 'onBack'");
    target.backBtn = Utils.castView(view, R.id.backBtn, "field 'backBtn'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Display-only views need no listener, so lookup and cast happen in one call.
    target.itemImg = Utils.findRequiredViewAsType(source, R.id.itemImg, "field 'itemImg'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.itemName, "field 'itemName'", TextView.class);
    target.itemNum = Utils.findRequiredViewAsType(source, R.id.itemNum, "field 'itemNum'", TextView.class);
    target.itemPrize = Utils.findRequiredViewAsType(source, R.id.itemPrize, "field 'itemPrize'", TextView.class);
    target.orderPrize = Utils.findRequiredViewAsType(source, R.id.orderPrize, "field 'orderPrize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
