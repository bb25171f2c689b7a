/*
 * Tests the project and news detail screens: opening them from the home screen, the counts and
 * text shown, marking interest, revealing the contact, the album leading into the image browser,
 * the login check and unknown ids. The detail and tap helpers wait either for a toast or for a
 * label that appears once data loads, so both success and error paths return. row looks up the
 * server-side records that a view, interest or contact tap writes for a user and project pair.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsarex.zhengbei.common.bannerview.ViewFlow;
import com.velsarex.zhengbei.news.NewsDetailActivity;
import com.velsarex.zhengbei.project.ProjectDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends TestBase {

    static ProjectDetailActivity detail(int id) throws Exception {
        final ProjectDetailActivity a = open(ProjectDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("id", id));
        // Ends on either a toast or the loaded view count, so an unknown id such as 999 still
        // returns instead of timing out.
        waitFor(() -> ShadowToast.getLatestToast() != null || texts(a).contains("浏览:"));
        return a;
    }

    static void tap(Activity a, int id, String toast) throws Exception {
        // Clears the previous toast, so an earlier message is not taken as this tap's answer.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The contact tap may only reveal the contact text, without a toast; a null expected toast
        // skips the toast check.
        waitFor(() -> ShadowToast.getLatestToast() != null || texts(a).contains("联系人:"));
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    JsonObject row(String table, int userId, int projectId) {
        for (JsonElement e : server.state().getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            // Returns the first row matching both ids, or null if there is none. Each row must
            // carry both fields.
            if (o.get("project_id").getAsInt() == projectId && o.get("user_id").getAsInt() == userId) return o;
        }
        return null;
    }

    MainActivity main() throws Exception {
        final MainActivity main = open(MainActivity.class);
        // Waits for both the project grid and the notice list to fill, so the taps that follow
        // find their views.
        waitFor(() -> ((GridView) main.findViewById(R.id.gv_project)).getAdapter().getCount() > 0
                && ((ViewGroup) main.findViewById(R.id.main_notice)).getChildCount() > 0);
        return main;
    }

    @Test
    public void projectDetailFromHomeShowsCountsInterestAndContact() throws Exception {
        login();
        MainActivity main = main();
        main.findViewById(R.id.ll_detail).performClick();
        Intent next = started(main);
        // The home ll_detail view opens project 16.
        assertEquals(16, next.getIntExtra("id", 0));
        ProjectDetailActivity a = open(ProjectDetailActivity.class, next);
        waitFor(() -> texts(a).contains("浏览:"));
        assertTrue(texts(a).contains("跨境电商平台招募商家入驻\n供应\n类别:渠道和平台-电商平台\n地区:广东省-深圳市\n"
                + "2024-05-22\n浏览:92\n感兴趣:11\n跨境电商平台招募商家入驻。"));
        assertEquals(1, ((ViewFlow) a.findViewById(R.id.viewflow)).getAdapter().getCount());
        // A view record for user 1 is written because this test is logged in. In
        // loginCheckSecondInterestAndMissingIds, where the first open happens without login, none
        // is written.
        assertTrue(row("views", 1, 16) != null);

        tap(a, R.id.go_favorite, "已表示感兴趣");
        // The interest count rises from 11 to 12 on the screen after the tap.
        assertTrue(texts(a).contains("感兴趣:12"));
        tap(a, R.id.go_link, null);
        assertTrue(texts(a).contains("联系人:张伟\n联系电话:13800000001"));
        assertTrue(row("favorites", 1, 16) != null && row("links", 1, 16) != null);

        // Clicks the toolbar's child at index 1 and expects the screen to finish with RESULT_OK.
        a.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar).getChildAt(1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void newsDetailFromHomeNotice() throws Exception {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.main_notice)).getChildAt(2).performClick();
        Intent next = started(main);
        NewsDetailActivity a = open(NewsDetailActivity.class, next);
        waitFor(() -> texts(a).contains("2024-05-01"));
        assertTrue(texts(a).contains("正贝平台正式上线啦\n2024-05-01\n正贝平台正式上线。会员可免费发布"));
    }

    @Test
    public void albumTapOpensImageBrowserAtThatImage() throws Exception {
        ProjectDetailActivity a = detail(3);
        ViewFlow album = a.findViewById(R.id.viewflow);
        // Selects the second image; the browser intent must carry both image URLs and index 1.
        album.setSelection(1);
        album.getSelectedView().performClick();
        Intent next = started(a);
        String img = a.getString(R.string.imgurl);
        assertEquals(Arrays.asList(img + "/img/orange.png", img + "/img/banner1.png"),
                next.getStringArrayListExtra(ImageBrowserActivity.EXTRA_IMAGE_URLS));
        assertEquals(1, next.getIntExtra(ImageBrowserActivity.EXTRA_IMAGE_INDEX, -1));
        ImageBrowserActivity b = open(ImageBrowserActivity.class, next);
        ViewPager pager = b.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 shows as "2/2"; moving to page 0 shows "1/2".
        assertTrue(texts(b).contains("2/2"));
        pager.setCurrentItem(0);
        assertTrue(texts(b).contains("1/2"));
    }

    @Test
    public void loginCheckSecondInterestAndMissingIds() throws Exception {
        ProjectDetailActivity a = detail(3);
        // Without login, the interest tap opens LoginActivity with isBack 1, and no view or
        // interest record is stored.
        a.findViewById(R.id.go_favorite).performClick();
        Intent next = started(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("isBack", 0));
        assertTrue(row("views", 1, 3) == null && row("favorites", 1, 3) == null);

        login();
        tap(a, R.id.go_favorite, "已表示感兴趣");
        // The second interest tap is refused, so the count stays at 2 on screen and on the server.
        tap(a, R.id.go_favorite, "您已经表示过感兴趣了");
        assertTrue(texts(a).contains("感兴趣:2"));
        // projects[2] is project 3
        assertEquals(2, server.state().getAsJsonArray("projects").get(2).getAsJsonObject().get("num_favorite").getAsInt());

        ShadowToast.reset();
        // The unknown project id ends in an error toast rather than in the loaded label.
        detail(999);
        assertEquals("该信息不存在或已删除", ShadowToast.getTextOfLatestToast());
        open(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", 99));
        // An unknown news id gives its own toast.
        waitFor(() -> "该文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
