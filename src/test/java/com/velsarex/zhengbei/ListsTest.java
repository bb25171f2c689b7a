/*
 * Exercises the member's list screens reached from the my tab, both through the UI and through
 * direct form posts to the app URL. post sends the same form fields the app would, picking the key
 * by member, and the UI tests then check the rows those posts leave behind. myTab opens the main
 * screen on the my tab and drains pending started intents, so door can take the next intent a tap
 * starts, open that screen and wait for its rows. The remaining tests drive only the server,
 * comparing the order of item ids per member.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.Member.FavoriteProjectActivity;
import com.velsarex.zhengbei.project.ProjectDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends TestBase {
    /**
     * Key sent for member 2; member 1 sends APPKEY from the base class.
     */
    static final String APPKEY2 = "8e15e69a846780c7";

    /** Posts an action as the detail screen does, for member 1 or 2. */
    static JsonObject post(int member, String action, String form) throws Exception {
        // The action goes in the query string; every other field goes in the form body.
        String url = RuntimeEnvironment.getApplication().getString(R.string.appurl) + "?action=" + action;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The member number also picks the mobile and key, e.g. member 2 sends
            // "id=3&user_id=2&mobile=13800000002&appkey=" followed by APPKEY2.
            out.write((form + "&user_id=" + member + "&mobile=1380000000" + member + "&appkey="
                    + (member == 1 ? APPKEY : APPKEY2)).getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole body at once; a reply that is not a
        // JSON object throws here.
        return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    static MainActivity myTab() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_my).performClick();
        settle();
        while (started(main) != null) ;
        return main;
    }

    /** Taps a door of the my tab and opens the list screen it starts, once its rows are in. */
    static Activity door(MainActivity main, int id, int rows) throws Exception {
        main.findViewById(id).performClick();
        Intent next = started(main);
        // Opens whatever activity class the intent names, so one helper serves every door.
        Activity a = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // The pull-to-refresh list adds a header and a footer to the adapter count, so door(main,
        // id, 1) waits for 3 and an empty list for 2.
        waitFor(() -> list(a).getAdapter().getCount() == rows + 2);
        return a;
    }

    static ListView list(Activity a) {
        // Returns the inner ListView the pull-to-refresh wrapper holds, which is the one carrying
        // the adapter.
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    @Test
    public void myInterestIsRemovedAndGoneOnReload() throws Exception {
        login();
        MainActivity main = myTab();
        Activity a = door(main, R.id.go_invest, 1);
        assertTrue(texts(a).contains("我的收藏\n供\n推荐\n天使基金投资早期科技项目\n详情\n感兴趣"));
        // Child 0 is the header, so child 1 is the first data row.
        Button favorite = list(a).getChildAt(1).findViewById(R.id.go_favorite);
        favorite.performClick();
        waitFor(() -> "已取消感兴趣".equals(ShadowToast.getTextOfLatestToast()));
        // The button's left drawable must now be the unchecked heart.
        assertEquals(R.mipmap.ic_love_nocheck, shadowOf(favorite.getCompoundDrawables()[0]).getCreatedFromResId());
        // Reopening with 0 expected rows waits until the list comes back empty, so the removal
        // held on the server.
        door(main, R.id.go_invest, 0);
    }

    @Test
    public void listsShowWhatTheDetailScreenRecordedAndRowsOpenDetail() throws Exception {
        // Records made the way the detail screen does: member 2 shows interest in and links to
        // project 3, and member 1 links to and views project 6.
        post(2, "user_project_favorite", "id=3");
        post(2, "user_project_link", "id=3");
        post(1, "user_project_link", "id=6");
        post(1, "get_project_detail", "id=6");
        login();
        MainActivity main = myTab();
        // Each entry is door id, the project id the first row must open, and the rows the list
        // must show; e.g. go_investmy shows 4 rows and its first row opens project 3.
        int[][] doors = {{R.id.go_investmy, 3, 4}, {R.id.go_link, 6, 2}, {R.id.go_linkmy, 3, 3}, {R.id.go_view, 6, 3}};
        for (int[] d : doors) {
            Activity a = door(main, d[0], d[2]);
            list(a).getChildAt(1).findViewById(R.id.ll_detail).performClick();
            Intent detail = started(a);
            assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(d[1], detail.getIntExtra("id", 0));
        }
    }

    @Test
    public void messagesTabShowsMessagesAndPopup() throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_message).performClick();
        // Three messages plus the list's header and footer.
        waitFor(() -> list(main).getAdapter().getCount() == 5);
        assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("我的消息\n有人查看了您的联系方式\n王磊(未读)\n2024-05-22\n"
                + "有人对您的信息感兴趣\n李娜(未读)\n2024-05-21\n您的信息已审核通过\n系统消息(已读)\n2024-05-20"));
        // Child 2 is the second message row.
        list(main).getChildAt(2).findViewById(R.id.container).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("李娜对您发布的“新能源电池项目寻求合作”表示感兴趣。\n", texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
    }

    static String ids(JsonObject reply) {
        StringBuilder sb = new StringBuilder();
        // Throws if the reply has no items array.
        for (JsonElement e : reply.getAsJsonArray("items")) sb.append(e.getAsJsonObject().get("id").getAsInt()).append(' ');
        // The trim drops the trailing space; no items gives "".
        return sb.toString().trim();
    }

    @Test
    public void eachListHoldsOnlyTheMembersOwnRecords() throws Exception {
        post(1, "user_project_favorite", "id=4");
        post(1, "user_project_favorite", "id=8");
        // The two new favourites come before the one member 1 already had, newest first.
        assertEquals("8 4 2", ids(post(1, "get_user_favorite_list", "")));
        assertEquals("10 5", ids(post(2, "get_user_favorite_list", "")));
        assertEquals("1 10 5", ids(post(1, "get_user_favorite_my_list", "")));
        assertEquals("4 2", ids(post(2, "get_user_favorite_my_list", "")));
        assertEquals("4", ids(post(1, "get_user_link_list", "")));
        assertEquals("16 1", ids(post(1, "get_user_link_my_list", "")));
        assertEquals("2 4", ids(post(1, "get_user_view_list", "")));
        assertEquals("3 2 1", ids(post(1, "get_user_message", "")));
        assertEquals("4", ids(post(2, "get_user_message", "")));
    }

    @Test
    public void removedInterestLeavesTheCounts() throws Exception {
        // Status 1 marks a successful removal of member 1's interest in project 2.
        assertEquals(1, post(1, "user_project_favorite_remove", "project_id=2").get("status").getAsInt());
        assertEquals(0, post(1, "get_usercount", "").getAsJsonObject("items").get("num_favorite").getAsInt());
        // The owner's count of members interested in their projects drops too.
        assertEquals(0, post(2, "get_usercount", "").getAsJsonObject("items").get("num_myfavorite").getAsInt());
        assertEquals("", ids(post(2, "get_user_favorite_my_list", "")));
        // The project's own count in search results still reads 5 after the removal.
        assertEquals(5, post(2, "get_project_list", "key=天使基金").getAsJsonArray("items").get(0).getAsJsonObject().get("num_favorite").getAsInt());
        // A second removal is refused with a message instead of a status.
        assertEquals("您还没有表示过感兴趣", post(1, "user_project_favorite_remove", "project_id=2").get("msg").getAsString());
    }

    @Test
    public void listsNeedLogin() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_message).performClick();
        settle();
        // Logged out, the message tab starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        // A wrong stored key; the list screen still opens but the server refuses it.
        login(MOBILE, "bad", 1, 1);
        Activity a = open(FavoriteProjectActivity.class);
        waitFor(() -> "登陆失效,请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        // Only the header and footer remain, as no rows were loaded.
        assertEquals(2, list(a).getAdapter().getCount());
    }
}
