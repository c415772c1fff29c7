/*
 * Drives MainActivity under Robolectric from a file of steps, playing both the host and the web
 * page: a step calls the JS bridge, taps a view, grants a permission, fires the page-finished
 * callback or moves the main looper's clock forward. After setup and after every step, report()
 * runs pending work, follows an activity start or finish by swapping the front controller, and
 * prints what is new since the previous report: the loaded URL, a toast, a loading dialog, logs,
 * broadcasts and files. The last-seen fields and the two counters carry that state from one report
 * to the next. Blank lines and lines starting with # are skipped.
 */
package com.telrorix.tssg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: Robolectric hosts the app and this run does the host's and the page's part.
 * mvn -q test -Dtest=AppHost -Dsteps=FILE -Dreport.url=URL
 * Steps, one a line: js NAME [PARAM] | tap VIEW_ID | grant PERMISSION | loaded | wait MS
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Only log lines with one of these tags are printed; all others are passed over but still
     * counted.
     */
    private static final List<String> LOG_TAGS = Arrays.asList("AppLog", "IpaynowPlugin");

    /**
     * Used to grant permissions and to read the broadcasts the app sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Always MainActivity; js and loaded steps go here because the page lives in its web view.
     */
    private ActivityController<MainActivity> main;
    /**
     * The activity on top, either main or one started from it; tap steps look up views here.
     */
    private ActivityController<? extends Activity> front;
    /**
     * Compared by reference in report(), and handed back to onPageFinished by the loaded step.
     */
    private String lastUrl;
    private Toast lastToast;
    private Dialog lastDialog;
    /**
     * Index into ShadowLog's list; entries below it have already been looked at.
     */
    private int logsSeen;
    /**
     * Index into the application's broadcast list; entries below it have already been printed.
     */
    private int broadcastsSeen;
    /**
     * Paths already printed, so the first report lists every file that exists and later ones only
     * new ones.
     */
    private final Set<String> files = new HashSet<>();

    @Test
    public void run() throws Exception {
        // Set before the activity is built so that even its first reports go to the given server.
        if (System.getProperty("report.url") != null) {
            HttpPoster.endpointUrl = System.getProperty("report.url");
        }
        System.out.println("> start");
        // setup() runs create, start and resume, so the page load has already begun.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        front = main;
        // Prints what startup did before any step runs.
        report();
        // The steps property must name a readable file; each line is trimmed before it is checked.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            report();
        }
        // Reports are posted from the app's own threads, and the test process could end before
        // they are sent.
        Thread.sleep(1000); // the last reports are still on their way
    }

    private void step(String line) {
        // Splits at the first space only, so "js pay {'a': 1}" gives the verb "js" and the arg
        // "pay {'a': 1}".
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : null;
        Activity activity = front.get();
        switch (parts[0]) {
            case "js":
                // Splits again so the JSON may contain spaces: "pay {'a': 1}" calls pay with
                // "{'a': 1}", while "agreePrivate" alone takes the one-argument form.
                String[] call = arg.split(" ", 2);
                if (call.length > 1) {
                    main.get().callJavaFunc(call[0], call[1]);
                } else {
                    main.get().callJavaFunc(call[0]);
                }
                break;
            case "tap":
                // Resolves the id name in the front activity's package, so "tap alipay" clicks
                // R.id.alipay on the pay screen.
                activity.findViewById(activity.getResources().getIdentifier(arg, "id", activity.getPackageName())).performClick();
                break;
            case "grant":
                // Takes the full permission name, such as android.permission.READ_PHONE_STATE.
                shadowOf(app).grantPermissions(arg);
                break;
            case "loaded":
                // Reports the last URL as finished loading, as the web view would once the page is
                // ready.
                shadowOf(main.get().webView).getWebViewClient().onPageFinished(main.get().webView, lastUrl);
                break;
            case "wait":
                // Moves the looper clock forward by MS, running every task that falls due within
                // it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            default:
                // An unknown verb fails the run rather than being skipped.
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    // Lets the app's own threads run, then prints what the app did
    private void report() throws InterruptedException {
        // Six rounds of idle and a 50 ms sleep give background threads about 300 ms to post their
        // results back to the main looper.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // getNextStartedActivity removes the intent it returns, so each start is printed once.
        Intent started = shadowOf(front.get()).getNextStartedActivity();
        if (started != null) {
            System.out.println("  starts " + started.getComponent().getClassName());
            main.pause();
            // The new activity is built from the started intent itself, so it gets the same
            // extras.
            front = Robolectric.buildActivity(activityClass(started), started).setup();
            printTexts(front.get().getWindow().getDecorView());
        }
        // A finishing front activity is torn down and main is resumed, so later steps act on main
        // again.
        if (front != main && front.get().isFinishing()) {
            System.out.println("  " + front.get().getClass().getSimpleName() + " closes");
            front.pause().stop().destroy();
            main.resume();
            front = main;
        }
        String url = shadowOf(main.get().webView).getLastLoadedUrl();
        // Reference comparison: the shadow hands back the string it stored, so a new load gives a
        // new object.
        if (url != lastUrl) {
            System.out.println("  webView loads " + url);
            lastUrl = url;
        }
        // Identity comparison, so a second toast with the same text is still printed.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only progress dialogs are printed and remembered; any other dialog is ignored.
        if (dialog != lastDialog && dialog instanceof ProgressDialog) {
            lastDialog = dialog;
            System.out.println("  loading shows " + shadowOf((ProgressDialog) dialog).getMessage());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            if (LOG_TAGS.contains(logs.get(logsSeen).tag)) {
                System.out.println("  " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
            }
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent sent = broadcasts.get(broadcastsSeen);
            System.out.println("  broadcast " + sent.getAction() + (sent.getData() != null ? " " + sent.getData() : ""));
        }
        // Starts one level above external storage so files written anywhere under it are found.
        listNewFiles(Environment.getExternalStorageDirectory().getParentFile());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first walk that prints each TextView with an id, buttons included, as its id name
     * followed by its text.
     */
    private void printTexts(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * listFiles returns null for a path that is not a readable directory, which ends that branch.
     */
    private void listNewFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listNewFiles(child);
            } else if (files.add(child.getPath())) {
                System.out.println("  file written " + child + " (" + child.length() + " bytes)");
            }
        }
    }
}
