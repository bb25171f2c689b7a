package com.velsarex.zhengbei;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a person (README): creates MyApp, launches the launcher activity against the
 * server stand-in that is already running, and prints what each screen shows. -Dtaps takes the
 * user's input in order, separated by ';': a visible text or @id name to tap, "@id=text" to type
 * into a field, "back" to press Back. The next screen a tap opens is launched and printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    // A screen that finishes hands its result back to the screen that opened it.

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show(screen);
        String taps = System.getProperty("taps", "立即进入");
        Deque<Activity> back = new ArrayDeque<>();
        Deque<Intent> opened = new ArrayDeque<>();
        for (String tap : taps.split(";")) {
            if (tap.isEmpty()) continue;
            System.out.println(">>> " + tap);
            if (tap.equals("back")) {
                screen.onBackPressed();
            } else if (tap.startsWith("@") && tap.contains("=")) {
                ((TextView) find(screen, tap.substring(0, tap.indexOf('=')))).setText(tap.substring(tap.indexOf('=') + 1));
            } else {
                View view = find(screen, tap);
                if (view == null) throw new AssertionError("nothing to tap: " + tap);
                // a tap on a text reaches the nearest view around it that takes clicks
                View target = view;
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
                (target.hasOnClickListeners() ? target : view).performClick();
            }
            TestBase.settle();
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (screen.isFinishing() && !back.isEmpty()) {
                // back to the screen that opened this one, with this one's result
                Activity done = screen;
                screen = back.pop();
                shadowOf(screen).receiveResult(opened.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } else if (next != null && next.intent.getComponent() != null) {
                back.push(screen);
                opened.push(next.intent);
                screen = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
            } else if (next != null) {
                System.out.println("=== handed to the system: " + next.intent);
            }
            show(screen);
        }
    }

    static void show(Activity screen) throws Exception {
        TestBase.settle();
        System.out.println("=== " + screen.getClass().getSimpleName() + "\n" + TestBase.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog\n" + TestBase.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    static View find(Activity screen, String what) {
        if (what.startsWith("@")) {
            return screen.findViewById(screen.getResources().getIdentifier(what.substring(1), "id", screen.getPackageName()));
        }
        View view = byText(screen.getWindow().getDecorView(), what);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = byText(dialog.getWindow().getDecorView(), what);
        }
        return view;
    }

    static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
