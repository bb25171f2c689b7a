/*
 * Each test gets a fresh in-process server from the @Before hook and drops it in @After. Tests log
 * in by writing preferences directly, open a screen through Robolectric, and then pump the main
 * looper with waitFor or settle until the reply callbacks have run. They read the outcome with
 * texts or started.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in in-process for each test and offers the host's part: waiting for
 * replies, logging in a seeded member, reading what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /** Seeded member 1 (password 123456, is_ver 1). */
    static final String MOBILE = "13800000001", APPKEY = "5ff86abb29933f80";
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        ((MyApp) RuntimeEnvironment.getApplication()).getmQueue().stop();
        // The app's queue is stopped on the line above before the server goes down. A server left
        // registered as running would also be stopped by the next test's StubServer.start.
        server.stop();
    }

    /**
     * No request is made here; only the four preference keys are written. The server's member
     * check compares mobile and appkey against the row found by user_id, so the values must match
     * a seeded user, as the defaults for member 1 do.
     */
    static void login(String mobile, String appkey, int userId, int isVer) {
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_name", mobile);
        SPUtils.put(RuntimeEnvironment.getApplication(), "appkey", appkey);
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_id", userId);
        SPUtils.put(RuntimeEnvironment.getApplication(), "is_ver", isVer);
    }

    static void login() {
        login(MOBILE, APPKEY, 1, 1);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. If the condition throws, the exception leaves waitFor at
        // once instead of being retried.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs callbacks that network threads have posted to the main
            // looper since the last round.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets the requests under way land. */
    static void settle() throws Exception {
        // There are 25 rounds of idle plus a 20 ms sleep, about half a second in all. The final
        // idle after the loop runs whatever was posted during the last sleep.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under view, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is GONE or INVISIBLE hides its whole subtree, even children that are set
        // VISIBLE. TextViews with empty text add no line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The next screen the activity started, or null. */
    static Intent started(Activity activity) {
        // Robolectric takes the intent off its list, so a second call gives the following start,
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }
}
