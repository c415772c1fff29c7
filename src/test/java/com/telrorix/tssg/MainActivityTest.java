package com.telrorix.tssg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telrorix.tssg.payment.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheGameUrlWithTimeStamp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.matches(java.util.regex.Pattern.quote(GameSdk.gameUrl) + "\\?t=\\d+"));
    }
}
