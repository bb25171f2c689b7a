package com.velsarex.zhengbei;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a person (README): creates MyApp, launches the launcher activity against the
 * server stand-in that is already running, and prints what each screen shows. -Dtaps takes the
 * user's input in order, separated by ';': a visible text or @id name to tap, "@id=text" to type
 * into a field, "back" to press the Back key, "pull down" or "pull up" to pull the screen's
 * pull-to-refresh list. The next screen a tap opens is launched and printed too. -Dimages puts
 * image files on the device's storage and turns its storage permission on, as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    // A screen that finishes hands its result back to the screen that opened it.

    @Test
    public void run() throws Exception {
        String images = System.getProperty("images", "");
        if (!images.isEmpty()) {
            Environment.getExternalStorageDirectory().mkdirs();
            for (String path : images.split(",")) {
                Files.copy(new File(path).toPath(), new File(Environment.getExternalStorageDirectory(), new File(path).getName()).toPath());
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show(screen);
        String taps = System.getProperty("taps", "立即进入");
        Deque<Activity> back = new ArrayDeque<>();
        Deque<Intent> opened = new ArrayDeque<>();
        for (String tap : taps.split(";")) {
            if (tap.isEmpty()) continue;
            System.out.println(">>> " + tap);
            if (tap.equals("back")) {
                if (!pressBack(screen)) return;
            } else if (tap.startsWith("pull ")) {
                pull(screen, tap.equals("pull up"));
            } else if (tap.startsWith("@") && tap.contains("=")) {
                ((TextView) find(screen, tap.substring(0, tap.indexOf('=')))).setText(tap.substring(tap.indexOf('=') + 1));
            } else {
                View view = find(screen, tap);
                if (view == null) throw new AssertionError("nothing to tap: " + tap);
                tap(view);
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

    /** Sends the Back key as a device does; false once the program has left by System.exit. */
    static boolean pressBack(Activity screen) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        } catch (SecurityException exit) {
            System.out.println("=== the program has left: " + exit.getMessage());
            return false;
        } finally {
            System.setSecurityManager(null);
        }
    }

    static void show(Activity screen) throws Exception {
        TestBase.settle();
        System.out.println("=== " + screen.getClass().getSimpleName() + "\n" + TestBase.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog\n" + TestBase.texts(dialog.getWindow().getDecorView()));
        }
        PopupWindow popup = popup();
        if (popup != null) {
            System.out.println("=== popup\n" + TestBase.texts(popup.getContentView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /** The popup window that shows, or null. */
    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** Where a tap may land: a popup that shows first, then the screen, then its dialog. */
    static List<View> roots(Activity screen) {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = popup();
        if (popup != null) roots.add(popup.getContentView());
        roots.add(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    static View find(Activity screen, String what) {
        int id = screen.getResources().getIdentifier(what.substring(1), "id", screen.getPackageName());
        for (View root : roots(screen)) {
            View view = what.startsWith("@") ? shown(root, v -> v.getId() == id) : byText(root, what);
            if (view != null) return view;
        }
        return null;
    }

    static void tap(View view) {
        if (view instanceof AdapterView && !view.hasOnClickListeners() && ((AdapterView<?>) view).getSelectedView() != null) {
            // a banner or album shows one item at a time: the tap lands on that item
            View item = ((AdapterView<?>) view).getSelectedView(), clickable = shown(item, View::hasOnClickListeners);
            view = clickable != null ? clickable : item;
        }
        // a tap on a text reaches the nearest view around it that takes clicks, or the row of a list
        View target = view;
        while (!target.hasOnClickListeners() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            (target.hasOnClickListeners() ? target : view).performClick();
        }
    }

    /** Scrolls the shown pull-to-refresh list to the end that is pulled, then pulls it with a finger. */
    static void pull(Activity screen, boolean up) throws Exception {
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) shown(screen.getWindow().getDecorView(), v -> v instanceof PullToRefreshBase);
        if (list == null) throw new AssertionError("nothing to pull");
        View inner = list.getRefreshableView();
        int way = up ? -1 : 1;
        for (int i = 0; i < 1000 && inner.canScrollVertically(-way); i++) {
            if (inner instanceof AbsListView) ((AbsListView) inner).scrollListBy(-way * inner.getHeight() / 2);
            else inner.scrollBy(0, -way * inner.getHeight() / 2);
        }
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 10; d <= 600; d += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, d, MotionEvent.ACTION_MOVE, x, y + way * d, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, y + way * 600, 0));
    }

    static View byText(View view, String text) {
        return shown(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view on screen (not hidden, nor inside a hidden view) that matches. */
    static View shown(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
