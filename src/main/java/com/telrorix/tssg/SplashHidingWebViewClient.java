/*
 * A WebView client that keeps its parent's asset interception and also hides the activity's splash
 * background image once a page finishes loading.
 */
package com.telrorix.tssg;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

class SplashHidingWebViewClient extends MainActivity.ResourceInterceptingWebViewClient {

    final MainActivity mainActivity;

    SplashHidingWebViewClient(MainActivity activity) {
        // Binds the inner parent class to this activity, so its calls to loadAssetResponse use
        // this activity's loadedPaths and assets.
        activity.super();
        mainActivity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {


        super.onPageFinished(view, url);

        // Hide the background image once the page has loaded
        mainActivity.bgImage.setVisibility(View.GONE);

    }
}
