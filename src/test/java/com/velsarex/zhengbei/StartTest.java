/*
 * Exercises MainActivity's first screens under Robolectric. Each test enters through GuideActivity
 * and waits for the home grid to fill before checking anything. Some tests first edit the JSON
 * state of the shared StubServer to steer banners, versions or project dates, and one stops and
 * restarts it to provoke the network error toast. Intents that views launch are read back with
 * started() and checked by class name and extras, not opened. Private pull-to-refresh listeners
 * are reached by reflection so paging runs without a drag.
 */
package com.velsarex.zhengbei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jauker.widget.BadgeView;
import com.velsarex.zhengbei.common.bannerview.ViewFlow;
import com.velsarex.zhengbei.news.NewsDetailActivity;
import com.velsarex.zhengbei.project.ProjectDetailActivity;
import com.velsarex.zhengbei.project.SearchActivity;
import com.velsarex.zhengbei.project.SearchTagsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start, the tabs' badges, the version check and the home tab. */
public class StartTest extends TestBase {

    /**
     * Taps go_main on GuideActivity, asserts that the launched intent targets MainActivity, and
     * opens it with that intent. Returning only once gv_project's adapter has items means callers
     * always see the home list already loaded.
     */
    static MainActivity enter() throws Exception {
        GuideActivity guide = open(GuideActivity.class);
        guide.findViewById(R.id.go_main).performClick();
        Intent next = started(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = open(MainActivity.class, next);
        waitFor(() -> grid(main).getAdapter().getCount() > 0);
        return main;
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.gv_project);
    }

    @Test
    public void guideEntersMainAndBackAsksBeforeLeaving() throws Exception {
        MainActivity main = enter();
        assertTrue(main.findViewById(R.id.txt_home).isSelected());
        String shown = texts(main);
        // Each label doubles as the assertion message, so a failure names the text that was
        // missing.
        for (String label : new String[]{"首页", "消息", "搜索", "我的", "跨境电商平台招募商家入驻", "2024-05-22"}) {
            assertTrue(label, shown.contains(label));
        }
        // A single back press only warns with a toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
        final MainActivity main = enter();
        // The first page holds 20 projects.
        assertEquals(20, grid(main).getAdapter().getCount());
        PullToRefreshBase<ScrollView> refresh = (PullToRefreshBase<ScrollView>) main.findViewById(R.id.refresh_root);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ScrollView> listener = (PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(refresh);
        // With the server stopped, the pull-up request fails and shows the network error toast. A
        // new server is then started and stored back in the shared field so later code uses the
        // running one.
        server.stop();
        listener.onPullUpToRefresh(refresh);
        waitFor(() -> "网络连接失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        server = StubServer.start();
        // The retried pull-up appends page 2 for 23 items, and pull-down reloads page 1 back to
        // 20.
        listener.onPullUpToRefresh(refresh);
        waitFor(() -> grid(main).getAdapter().getCount() == 23);
        listener.onPullDownToRefresh(refresh);
        waitFor(() -> grid(main).getAdapter().getCount() == 20);
    }

    @Test
    public void bannerMovesByItselfAndOpensProjectOrNews() throws Exception {
        MainActivity main = enter();
        ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
        waitFor(() -> flow.getSelectedView() != null);
        // The position is read modulo 3 because the banner cycles through three items; item 0
        // links to project 16.
        assertEquals(0, flow.getSelectedItemPosition() % 3);
        flow.getSelectedView().performClick();
        Intent detail = started(main);
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("id", 0));

        // Advancing fake time by 4.1 seconds lets the banner's own timer move it to item 2, which
        // opens news 4 instead of a project.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(2, flow.getSelectedItemPosition() % 3);
        flow.getSelectedView().performClick();
        Intent news = started(main);
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(4, news.getIntExtra("id", 0));
    }

    @Test
    public void anEmptyBannerListShowsAPlaceholderThatTakesNoTap() throws Exception {
        // Reassigning each article of category 105 to category 0 empties the banner list, so the
        // flow shows a placeholder whose tap starts no activity.
        for (JsonElement a : server.state().getAsJsonArray("articles"))
            if (a.getAsJsonObject().get("category_id").getAsInt() == 105) a.getAsJsonObject().addProperty("category_id", 0);
        MainActivity main = enter();
        ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
        waitFor(() -> flow.getSelectedView() != null);
        flow.getSelectedView().performClick();
        assertNull(started(main));
    }

    @Test
    public void noticeOpensNewsWithIdAndTitle() throws Exception {
        MainActivity main = enter();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.main_notice);
        // The flipper fills with three notices; the first opens news 6 and passes its title as an
        // extra.
        waitFor(() -> flipper.getChildCount() == 3);
        flipper.getChildAt(0).performClick();
        Intent news = started(main);
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(6, news.getIntExtra("id", 0));
        assertEquals("谨防诈骗,交易前请核实对方身份", news.getStringExtra("title"));
    }

    @Test
    public void homeDoorsOpenTheirScreens() throws Exception {
        MainActivity main = enter();
        main.findViewById(R.id.go_money).performClick();
        Intent search = started(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // go_money passes the category label and id 52, while go_hot passes a hot-first orderby
        // and type 2.
        assertEquals("资金", search.getStringExtra("category"));
        assertEquals(52, search.getIntExtra("category_id", 0));
        main.findViewById(R.id.go_hot).performClick();
        search = started(main);
        assertEquals("is_hot desc,num_view desc", search.getStringExtra("orderby"));
        assertEquals(2, search.getIntExtra("type", 0));

        main.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchTagsActivity.class.getName(), started(main).getComponent().getClassName());

        // When logged out, go_add shows a not-logged-in toast and sends the user to LoginActivity.
        main.findViewById(R.id.go_add).performClick();
        assertEquals("您还未登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.go_all).performClick();
        // go_all swaps the project grid for the category grid, checked by visibility once the
        // looper has run.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.go_1_1).isShown());
        assertFalse(main.findViewById(R.id.gv_project).isShown());
    }

    /** The last badge laid over a tab label, or null. */
    static BadgeView badge(MainActivity main, int tab) {
        // Badges are added to the frame that holds the tab label, so that frame's last child is
        // the badge when there is one.
        ViewGroup frame = (ViewGroup) main.findViewById(tab).getParent();
        View last = frame.getChildAt(frame.getChildCount() - 1);
        return last instanceof BadgeView ? (BadgeView) last : null;
    }

    @Test
    public void badgesCountLinksPlusInterestsAndUnreadMessages() throws Exception {
        // After the default login, the my-tab badge reads 5 and the message badge reads 2.
        login();
        MainActivity main = enter();
        waitFor(() -> badge(main, R.id.txt_message) != null);
        settle();
        assertEquals("5", badge(main, R.id.txt_my).getText().toString());
        // The frame holding txt_my has just two children, the label and one badge, so repeated
        // count updates do not stack extra badges.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.txt_my).getParent()).getChildCount());
        assertEquals("2", badge(main, R.id.txt_message).getText().toString());
        assertTrue(badge(main, R.id.txt_message).isShown());
    }

    @Test
    public void badgesOfZeroHideAndAWrongAppkeyGivesZero() throws Exception {
        // Both counts are zero for this member, so both badges exist but are hidden.
        login("13800000003", "3a1c06f1987d5ef4", 3, 0);
        MainActivity main = enter();
        waitFor(() -> badge(main, R.id.txt_my) != null);
        settle();
        assertFalse(badge(main, R.id.txt_my).isShown());
        assertFalse(badge(main, R.id.txt_message).isShown());

        // With a wrong appkey, both badges still appear and read 0.
        login(MOBILE, "wrong", 1, 1);
        MainActivity other = enter();
        waitFor(() -> badge(other, R.id.txt_my) != null);
        settle();
        assertEquals("0", badge(other, R.id.txt_my).getText().toString());
        assertEquals("0", badge(other, R.id.txt_message).getText().toString());
    }

    @Test
    public void newerVersionOffersTheDownloadAndHandsItToTheInstaller() throws Exception {
        // Raising the server's verCode to 9 makes the version check offer a download. Confirming
        // it must end in a VIEW intent for an APK whose file is not empty.
        server.state().getAsJsonObject("version").addProperty("verCode", 9);
        MainActivity main = enter();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The lambda stores the intent in a one-element array because it cannot assign a local
        // variable.
        waitFor(() -> (install[0] = started(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        // With verCode unchanged, no alert appears even after pending work settles.
        enter();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlyAProjectOfTheLastThreeDaysCarriesTheNewMark() throws Exception {
        // Stamping the first project with the current add_time and is_jie 1 makes its cell show
        // image2, while the older second cell keeps it GONE.
        JsonObject fresh = server.state().getAsJsonArray("projects").get(0).getAsJsonObject();
        fresh.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        fresh.addProperty("is_jie", 1);
        MainActivity main = enter();
        GridView grid = grid(main);
        // getView with no convertView builds fresh cell views, so image2's visibility is read
        // straight from the adapter's binding.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.image2).getVisibility());
    }
}
