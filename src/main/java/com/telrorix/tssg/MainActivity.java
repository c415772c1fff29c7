/*
 * Hosts an HTML5 game in a WebView and connects it to native payment, analytics, permission and
 * screenshot code. onCreate stores the package name in GameSdk.channelId and sets up the WebView
 * with the js2java bridge and an asset-serving client. It then creates loadedPaths, initialises
 * GameSdk, loads the game URL and registers a receiver for payment broadcasts. Page scripts call
 * callJavaFunc, which dispatches by name on the UI thread; replies go back through sendToJs to
 * java2js.callJsFunc in the page. loadedPaths is created before startGame loads the page, which
 * loadAssetResponse depends on.
 */
package com.telrorix.tssg;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrorix.tssg.analytics.AnalyticsHelper;
import com.telrorix.tssg.command.CommandHandler;
import com.telrorix.tssg.pay.PayBroadcast;
import com.telrorix.tssg.pay.PayReceiveActivity;
import com.telrorix.tssg.payment.GameSdk;
import com.sy.wcyxz.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends FragmentActivity {
    String logTag = "MainActivity";

    WebView webView;

    ImageView bgImage;

    /**
     * Distinct asset paths the page has requested, in first-request order; filled by
     * loadAssetResponse.
     */
    public ArrayList loadedPaths;

    public MainMessageReceiver messageReceiver;

    /**
     * Strips the app-specific suffix from each external files dir to reach the volume root, e.g.
     * /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0, and uses the
     * first Pictures folder that exists or can be made. path keeps the last candidate even when
     * none could be made, so null comes back only when no dirs are listed. The name uses the app
     * name and the current minute, so two shots in one minute share a name and the later one
     * overwrites the earlier.
     */
    private File createScreenshotFile() {
        File path = null;
        File[] fileDirs = getExternalFilesDirs(null);
        for (int i = 0; i < fileDirs.length; i++) {
            String rootPath = fileDirs[i].getPath().replace("/Android/data/" + getApplicationContext().getPackageName() + "/files", "");
            path = new File(rootPath + "/Pictures");
            if (path.exists() || path.mkdirs()) {
                break;
            }
        }
        if (path != null) {
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmm");// 设置日期格式
            String date = df.format(new Date());
            String imageName = getString(R.string.app_name) + "_" + date + ".jpg";
            return new File(path.getPath() + File.separator + imageName);
        }
        return null;
    }

    private void initData() {
        loadedPaths = new ArrayList();
        GameSdk.init(this);
    }

    private void startGame() {
        loadGameUrl();
    }


    private void initWebView() {
        // IDs are resolved by resource name at runtime; an unknown name gives 0 and findViewById
        // then returns null.
        webView = findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
        bgImage = findViewById(getResources().getIdentifier("bgImg", "id", getPackageName()));
        // Exposes this activity's @JavascriptInterface methods to page scripts as the global
        // object js2java.
        webView.addJavascriptInterface(this, "js2java");

        // Serves known assets locally and hides the splash image when a page finishes.
        webView.setWebViewClient(new SplashHidingWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);


        // Must run after setContentView, since it reads the first child of the content frame.
        KeyboardResizeHelper.install(this);

        settings.setDomStorageEnabled(true);
    }

    /**
     * Renders the window's decor view from its drawing cache to a JPEG at quality 70 and asks the
     * media scanner to index the file. Every path shows a toast and then calls completeScreenShot
     * in the page, so the script gets one reply on success or failure.
     */
    private void captureScreen() {

        // 首先这里是设置是否允许截图，默认为false。
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bmp = view.getDrawingCache();
        if (bmp != null) {
            // 这些设置是针对于当前Activity的，而不是整个手机屏幕。
            try {

                // A null file makes the FileOutputStream constructor throw, which the catch
                // reports as a failed save.
                File filePath = createScreenshotFile();

                FileOutputStream os = new FileOutputStream(filePath);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
                    os.flush();
                } finally {
                    // Closing in finally releases the file handle even when compress throws.
                    os.close();
                }

                //广播更新相册
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Without this scan the new image would not appear in the gallery until the system
                // rescans storage.
                scannerIntent.setData(Uri.fromFile(filePath));
                sendBroadcast(scannerIntent);

            } catch (Exception e) {
                Toast.makeText(this, "截屏保留失败", Toast.LENGTH_SHORT).show();
                sendToJs("completeScreenShot", "");
                return;
            }
        } else {
            Toast.makeText(this, "截屏保留失败", Toast.LENGTH_SHORT).show();
            sendToJs("completeScreenShot", "");
            return;
        }
        Toast.makeText(this, "截屏保留成功", Toast.LENGTH_SHORT).show();
        sendToJs("completeScreenShot", "");
    }

    /**
     * Returns a local asset for any request whose path matches a file in the app's assets, and
     * otherwise leaves the fetch to the WebView. Both the WebResourceRequest and the String
     * overloads funnel into loadAssetResponse.
     */
    class ResourceInterceptingWebViewClient extends WebViewClient {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            WebResourceResponse resource = loadAssetResponse(uri);
            if (resource != null) {
                return resource;
            }
            // A null result from loadAssetResponse means no asset matched, so the default network
            // load runs.
            return super.shouldInterceptRequest(view, request);

        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            Uri uri = Uri.parse(url);
            WebResourceResponse resource = loadAssetResponse(uri);
            if (resource != null) {
                return resource;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Maps the URL path to an asset name, e.g. /js/game.min_ab12.js becomes js/game.min.js, and
     * records it in loadedPaths. If the asset opens, it is returned with a MIME type taken from
     * its extension, status 200 and open CORS headers. A missing asset makes open throw, which is
     * logged and yields null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse loadAssetResponse(Uri uri) {

        Log.i("checkUrl", uri.toString());
        String assetsPath = uri.getPath();
        // Everything from the first .min_ onward is replaced by .min.js, so all suffixed variants
        // resolve to one asset name.
        int index = assetsPath.indexOf(".min_");
        if (index != -1) {
            assetsPath = assetsPath.substring(0, index);
            assetsPath += ".min.js";
        }

        if (!TextUtils.isEmpty(assetsPath)) {
            // Asset names are relative, so the leading slash of the URL path is dropped.
            assetsPath = assetsPath.substring(1);
            Log.e("checkUrl", assetsPath);
        }

        if (assetsPath.indexOf("huoh5sdkuse") != -1 || assetsPath.indexOf("huoh5sdk") != -1) {
        } else if (assetsPath.indexOf("init_HuoSu_H5_SDK") != -1) {
        }

        // Keeps loadedPaths free of duplicates; the search is linear in the list size.
        if (loadedPaths.indexOf(assetsPath) == -1) {
            loadedPaths.add(assetsPath);
        }

        try {
            InputStream localCopy = getAssets().open(assetsPath);

            if (localCopy != null) {
                Log.e("assetsPath", assetsPath);
                // A name without a dot uses the whole name as the extension, since lastIndexOf
                // gives -1 and substring starts at 0; an unknown extension gives a null MIME type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(assetsPath.substring(assetsPath.lastIndexOf(".") + 1));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                // The headers allow any origin, so page scripts can read asset responses across
                // origins.
                return new WebResourceResponse(mimeType, "", 200, "ok", headers, localCopy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private void loadGameUrl() {
        long time = new Date().getTime();
        // The millisecond timestamp makes the URL different on each launch, so an HTTP cache entry
        // for an earlier URL is not reused.
        String gameUrl = GameSdk.gameUrl + "?t=" + time;
        Log.d(logTag, "gameUrl:" + gameUrl);
        webView.loadUrl(gameUrl);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));


        PackageManager manager = this.getPackageManager();
        try {
            // channelId is this app's own package name; if the lookup fails, the exception is
            // logged and channelId keeps its previous value.
            GameSdk.channelId = manager.getPackageInfo(this.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The order matters: startGame loads into the webView set up here, and initData creates
        // loadedPaths before the first page request. The receiver is registered last, so
        // broadcasts sent during setup are not received.
        initWebView();

        initData();

        startGame();

        registerPayReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Pausing and resuming the WebView follows the activity, so page timers and media stop
            // while it is hidden.
            webView.onResume();
        }
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        // Pairs with registerReceiver in registerPayReceiver, which onCreate calls.
        unregisterReceiver(messageReceiver);
    }

    /**
     * Back presses are consumed, so the activity is not closed by the back key.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @JavascriptInterface
    public void callJavaFunc(final String functionName) {
        // For script calls with no argument; param is null in the dispatch.
        callJavaFunc(functionName, null);
    }

    /**
     * The bridge calls this off the UI thread, so the dispatch is posted with runOnUiThread. An
     * empty name does nothing and unknown names are ignored. checkPermission and getPermission
     * switch on param, so a null param throws there.
     */
    @JavascriptInterface
    public void callJavaFunc(final String functionName, final String param) {

        if (!TextUtils.isEmpty(functionName)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (functionName) {
                        case "initPay":
                            // The payment activity opens only when GameSdk accepts the order built
                            // from param.
                            if (!GameSdk.createOrder(param)) break;
                            Intent intent = new Intent(MainActivity.this, PayReceiveActivity.class);
                            MainActivity.this.startActivity(intent);
                            break;
                        case "login":
                            break;
                        case "agreePrivate":
                            AnalyticsHelper.init(MainActivity.this);
                            GameSdk.reportClient.refreshParams();
                            // Sends command opt 2 once analytics is started and the report
                            // parameters are refreshed.
                            CommandHandler.handle("{'opt':2}");
                            break;
                        case "canclePrivate":
                            // Declining ends the whole process at once.
                            System.exit(0);
                            break;
                        case "report":
                            CommandHandler.handle(param);
                            break;
                        case "pay":
                            if (!GameSdk.createOrder(param)) break;
                            // Unlike initPay, this notifies listeners by broadcast instead of
                            // starting an activity.
                            Intent payBroadcast = new Intent(PayBroadcast.ACTION_CREATE_ORDER);
                            MainActivity.this.sendBroadcast(payBroadcast);
                            break;
                        case "startScrrenshot":
                            Toast.makeText(MainActivity.this, "游戏正在截屏保存账号信息至相册", Toast.LENGTH_SHORT).show();
                            //保证消息提示能显示出来
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    captureScreen();
                                }
                            }, 500);

                            break;
                        case "checkPermission":
                            boolean granted = false;
                            switch (param) {
                                case "STORAGE":
                                    // Storage counts as granted only when both read and write are
                                    // held.
                                    granted = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                                    break;
                                case "PHONE":
                                    granted = hasPermission(Manifest.permission.READ_PHONE_STATE);
                                    break;
                                default:
                                    break;
                            }
                            // The reply name carries the category, e.g. param PHONE gives
                            // permissionResult_PHONE with the value 1_ followed by the report
                            // client's JSON. Unknown categories keep granted false and report 0.
                            if (granted) {
                                Log.i("检测权限返回", "1");
                                sendToJs("permissionResult_" + param, "1" + "_" + GameSdk.reportClient.toJson());
                            } else {
                                Log.i("检测权限返回", "0");
                                sendToJs("permissionResult_" + param, "0" + "_" + GameSdk.reportClient.toJson());
                            }
                            break;
                        case "getPermission":
                            switch (param) {
                                case "STORAGE":
                                    // The result comes back later through sendToJs as
                                    // getPermissionResult_ plus the category.
                                    requestStoragePermission();
                                    break;
                                case "PHONE":
                                    requestPhonePermission();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "openGame":
                            // Stores param as the game id in the report client.
                            GameSdk.reportClient.setGameId(param);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread because the WebView is used there. An empty value calls callJsFunc
     * with just the name. Both strings are escaped, so a quote or backslash cannot close the
     * literal early, e.g. it's becomes it\'s.
     */
    private void sendToJs(final String functionName, final String value) {
        if (!TextUtils.isEmpty(functionName)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(value)) {
                        webView.loadUrl("javascript:java2js.callJsFunc('" + escapeJs(functionName) + "')");
                    } else {
                        webView.loadUrl("javascript:java2js.callJsFunc('" + escapeJs(functionName) + "','" + escapeJs(value) + "')");
                    }
                }
            });
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        // Backslashes are escaped first; otherwise the backslashes added for quotes and newlines
        // would be doubled again.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The receiver handles channel selection and payment success, and onDestroy unregisters it.
     */
    public void registerPayReceiver() {
        messageReceiver = new MainMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayBroadcast.ACTION_CHANNEL_SELECTED);
        filter.addAction(PayBroadcast.ACTION_PAY_SUCCESS);
        // 动态注册
        registerReceiver(messageReceiver, filter);
    }

    public class MainMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PayBroadcast.ACTION_CHANNEL_SELECTED)) {
                // Passes the pending payment parameters to the page as a JSON string.
                sendToJs("payForSDK", GameSdk.payParams.toJsonString());
            } else if (intent.getAction().equals(PayBroadcast.ACTION_PAY_SUCCESS)) {
                // A missing amount defaults to 0; e.g. amount 30 gives the command
                // {'opt':5,'value':30}.
                int amount = intent.getIntExtra("amount", 0);
                String jsonStr = "{'opt':5,'value':" + amount + "}";
                CommandHandler.handle(jsonStr);
            }
        }
    }

    public boolean hasPermission(String permission) {
        // A new RxPermissions wrapper is made per call; isGranted reads the current state without
        // prompting.
        RxPermissions rxPermissions = new RxPermissions(this);
        return rxPermissions.isGranted(permission);
    }

    public void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one combined result, true only when both storage permissions are
        // granted.
        rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            sendToJs("getPermissionResult_STORAGE", "1");
                        } else {
                            sendToJs("getPermissionResult_STORAGE", "0");
                        }
                    }
                });
    }

    public void requestPhonePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // Replies with 1 or 0 under getPermissionResult_PHONE; unlike the storage
                        // request, a denial also shows a toast.
                        if (granted) {
                            sendToJs("getPermissionResult_PHONE", "1");
                        } else {
                            sendToJs("getPermissionResult_PHONE", "0");
                            Toast.makeText(MainActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

}
