/*
 * Tests MainActivity under Robolectric, each on a freshly set-up activity: the web view's setup
 * and first URL, hiding the splash, request interception, the getPermission and startScrrenshot
 * bridge calls, lifecycle forwarding and the keyboard resize. The activity answers the page by
 * loading a javascript: URL that calls java2js.callJsFunc, so most answers are checked as the web
 * view's last loaded URL.
 */
package com.telrorix.tssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telrorix.tssg.payment.GameSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the game URL is already loaded when each test
        // begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The latest answer to the page is the last URL the web view loaded.
     */
    private String lastCall() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Strips the app-specific part from the first external files directory to get the shared
     * storage root, then appends Pictures: ".../Android/data/PKG/files" becomes ".../Pictures".
     */
    private File pictures() {
        File dir = activity.getExternalFilesDirs(null)[0];
        return new File(dir.getPath().replace("/Android/data/" + activity.getPackageName() + "/files", "") + "/Pictures");
    }

    @Test
    public void startSetsUpTheWebViewAndLoadsTheGameUrlWithTimeStamp() {
        // Pattern.quote makes the game URL match literally; only the t parameter's digits vary.
        assertTrue(lastCall(), lastCall().matches(java.util.regex.Pattern.quote(GameSdk.gameUrl) + "\\?t=\\d+"));
        // The activity itself is the object the page reaches as js2java.
        assertSame(activity, shadowOf(activity.webView).getJavascriptInterface("js2java"));
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof SplashHidingWebViewClient);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("com.sy.wcyxz", GameSdk.channelId);
    }

    @Test
    public void theSplashHidesWhenThePageHasLoaded() {
        assertEquals(View.VISIBLE, activity.bgImage.getVisibility());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, lastCall());
        assertEquals(View.GONE, activity.bgImage.getVisibility());
    }

    @Test
    public void aRequestNotBundledFallsThroughAndItsMinPathIsKeptOnce() {
        WebView webView = activity.webView;
        for (int i = 0; i < 2; i++) {
            // null means the web view loads the request itself; the request for js/game.min_9f3a
            // is still recorded, as js/game.min.js.
            assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://h5m.game.example/js/game.min_9f3a"));
        }
        // Two identical requests leave a single entry.
        assertEquals(List.of("js/game.min.js"), activity.loadedPaths);
    }

    @Test
    public void getPermissionAnswersRefusedThenGranted() {
        // Robolectric grants nothing by default, so the first answer is '0' and the failure toast
        // is shown.
        activity.callJavaFunc("getPermission", "PHONE");
        assertEquals("javascript:java2js.callJsFunc('getPermissionResult_PHONE','0')", lastCall());
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        // PHONE is answered from READ_PHONE_STATE.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.callJavaFunc("getPermission", "PHONE");
        assertEquals("javascript:java2js.callJsFunc('getPermissionResult_PHONE','1')", lastCall());
        activity.callJavaFunc("getPermission", "STORAGE");
        assertEquals("javascript:java2js.callJsFunc('getPermissionResult_STORAGE','0')", lastCall());
        // With read and write storage both granted, STORAGE answers '1'.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.callJavaFunc("getPermission", "STORAGE");
        assertEquals("javascript:java2js.callJsFunc('getPermissionResult_STORAGE','1')", lastCall());
    }

    @Test
    public void aScreenshotIsSavedAsJpegInPicturesAndScanned() throws Exception {
        activity.callJavaFunc("startScrrenshot");
        // The toast is shown before the capture, which runs later on the looper.
        assertEquals("游戏正在截屏保存账号信息至相册", ShadowToast.getTextOfLatestToast());
        // 500 ms of looper time lets the delayed capture and save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        File[] saved = pictures().listFiles();
        assertEquals(1, saved.length);
        // The name is tssg_ followed by eight digits, an underscore, four digits and .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("tssg_\\d{8}_\\d{4}\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // FF D8 is the JPEG start-of-image marker, so the file really is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(saved[0].getPath(), sent.get(sent.size() - 1).getData().getPath());
        assertEquals("截屏保留成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:java2js.callJsFunc('completeScreenShot')", lastCall());
    }

    @Test
    public void aScreenshotThatCannotBeWrittenStillAnswersThePage() throws Exception {
        // A plain file at the Pictures path keeps the directory from being created, so writing the
        // screenshot fails.
        pictures().getParentFile().mkdirs();
        assertTrue(pictures().createNewFile());
        activity.callJavaFunc("startScrrenshot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("截屏保留失败", ShadowToast.getTextOfLatestToast());
        // Even after the failure the page is told the screenshot is complete.
        assertEquals("javascript:java2js.callJsFunc('completeScreenShot')", lastCall());
    }

    @Test
    public void pauseAndResumeReachTheWebViewAndAnalytics() {
        // Pausing and resuming reach the web view and log to AppLog; the last two AppLog lines are
        // those two calls.
        controller.pause();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(activity.webView).wasOnResumeCalled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        assertEquals("onPause MainActivity", logs.get(logs.size() - 2).msg);
        assertEquals("onResume MainActivity", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void theContentFollowsTheVisibleFrameWhenTheKeyboardShowsAndHides() {
        View content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The root view's height before the keyboard appears.
        int full = content.getRootView().getHeight();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // With the visible frame at half the display, the content becomes that height plus the
        // status bar: with 1000 and 50 it would be 550.
        display.setHeight(full / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2 + statusBar, content.getLayoutParams().height);
        // At four fifths of the height the content goes back to the full height.
        display.setHeight(full * 4 / 5);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, content.getLayoutParams().height);
    }
}
