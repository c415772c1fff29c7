// Stand-in for the Hume SDK, which reads a channel written into the installed APK.
// No APK is installed here, so no channel is found and callers fall back to their own.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
