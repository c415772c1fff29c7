/*
 * Tests the reports MainActivity sends and the checkPermission and device id answers. Each test
 * starts a fresh ReportCatcher before the activity and stops it afterwards, so reports from one
 * test do not reach another. The report tests call the bridge and take each report in the order it
 * arrived.
 */
package com.telrorix.tssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.provider.Settings;

import com.telrorix.tssg.payment.ReportClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private ReportCatcher server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Created first so endpointUrl points at it before the activity can send anything.
        server = new ReportCatcher();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    private static boolean logged(String tag, String start) {
        // True when any message for the tag starts with the prefix.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void agreePrivateStartsAnalyticsAndSendsSignedOpt2() throws Exception {
        // agreePrivate starts analytics, whose log starts with "init ", and sends an opt 2 report.
        activity.callJavaFunc("agreePrivate");
        JSONObject report = server.next();
        assertEquals("2", report.getString("opt"));
        // The eid sent is the one saved in the "data" preferences.
        assertEquals(activity.getSharedPreferences("data", 0).getString("eid", ""), report.getString("eid"));
        assertEquals(Build.MODEL, report.getString("msg"));
        assertEquals("com.sy.wcyxz", report.getString("site"));
        assertEquals(ReportCatcher.expectedSign(report), report.getString("sign"));
        assertTrue(logged("AppLog", "init "));
    }

    @Test
    public void reportsAndOpenGameSetFieldsThatLaterReportsKeep() throws Exception {
        activity.callJavaFunc("openGame", "55");
        // Single-quoted JSON is accepted because org.json parses it leniently.
        activity.callJavaFunc("report", "{'opt':1,'openid':'u1'}");
        JSONObject report = server.next();
        assertEquals("1", report.getString("opt"));
        assertEquals("u1", report.getString("openid"));
        // The gameid set by openGame is carried into this report.
        assertEquals("55", report.getString("gameid"));
        assertTrue(logged("AppLog", "register dawx true"));

        activity.callJavaFunc("report", "{'opt':3,'roleId':'r9','roleName':'Ann','roleLv':12}");
        report = server.next();
        // roleId is sent as rid, and the openid from the earlier report is kept.
        assertEquals("r9", report.getString("rid"));
        assertEquals("u1", report.getString("openid"));

        activity.callJavaFunc("report", "{'opt':6,'value':'30'}");
        report = server.next();
        assertEquals("6", report.getString("opt"));
        assertEquals("30", report.getString("value"));
        // A later report still carries the rid set by the role report.
        assertEquals("r9", report.getString("rid"));
        assertEquals(ReportCatcher.expectedSign(report), report.getString("sign"));
    }

    @Test
    public void aRoleWithABalanceThatIsNoNumberIsStillReported() throws Exception {
        // A non-numeric balance does not stop the role report.
        activity.callJavaFunc("report", "{'opt':3,'roleId':'r9','balance':'lots'}");
        assertEquals("r9", server.next().getString("rid"));
    }

    @Test
    public void aReportThatIsNotJsonOrHasNoOptSendsNothing() throws Exception {
        activity.callJavaFunc("report", "not-json");
        activity.callJavaFunc("report", "{'value':'3'}");
        // Neither bad report arrives within 500 ms.
        assertNull(server.nextWithin(500));
    }

    @Test
    public void checkPermissionAnswersWithGrantStateAndClientInfo() {
        // The answer ends in an underscore and JSON with the client's eid and site.
        String info = "_{\"eid\":\"test\",\"site\":\"com.sy.wcyxz\"}";
        activity.callJavaFunc("checkPermission", "STORAGE");
        assertEquals("javascript:java2js.callJsFunc('permissionResult_STORAGE','0" + info + "')", shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.callJavaFunc("checkPermission", "STORAGE");
        // Read permission alone still gives 0; STORAGE answers 1 only once write is granted too.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("'0_"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.callJavaFunc("checkPermission", "STORAGE");
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("'1_"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.callJavaFunc("checkPermission", "PHONE");
        // PHONE answers 1 once READ_PHONE_STATE is granted.
        assertEquals("javascript:java2js.callJsFunc('permissionResult_PHONE','1" + info + "')", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void eidIsALongAndroidIdElseASavedRandomId() {
        // A short ANDROID_ID is not used: a random id of eight lowercase letters and eight digits
        // is made and saved.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "short");
        String saved = ReportClient.getDeviceId(activity);
        assertTrue(saved, saved.matches("[a-z]{8}[0-9]{8}"));
        // The second call returns the saved id rather than making a new one.
        assertEquals(saved, ReportClient.getDeviceId(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A 16-character ANDROID_ID is returned unchanged.
        assertEquals("9774d56d682e549c", ReportClient.getDeviceId(activity));
    }
}
