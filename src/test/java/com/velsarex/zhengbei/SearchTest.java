/*
 * Drives the search screens end to end under Robolectric. It taps views in MainActivity's search
 * tab, SearchTagsActivity, GongActivity and SearchActivity, follows each launched intent into a
 * fresh SearchActivity, and compares the project ids in its list with expected id strings. Helpers
 * read rows through the HeaderViewListAdapter that PullToRefreshListView wraps around the real
 * adapter. They answer picker dialogs by finding the ListView inside the dialog's window. The last
 * test skips the UI and posts forms straight to the app's server URL, checking the fixture data
 * that the screen tests rely on.
 */
package com.velsarex.zhengbei;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.model.ProjectBean;
import com.velsarex.zhengbei.project.GongActivity;
import com.velsarex.zhengbei.project.SearchActivity;
import com.velsarex.zhengbei.project.SearchTagsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends TestBase {

    /** Taps row pos of the picker that shows now, then 确定. */
    static void pick(int pos) throws Exception {
        // Waits until the newest dialog is a showing AlertDialog that is not a ProgressDialog.
        // ProgressDialog extends AlertDialog, so without the second check a loading spinner shown
        // during a request would be taken for the picker.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's rows sit somewhere under the window's decor view, so the recursive search
        // below is needed to reach its ListView.
        ListView list = list((ViewGroup) d.getWindow().getDecorView());
        // Selects row pos first so that the positive button then confirms that choice; the id
        // argument just repeats the position.
        list.performItemClick(null, pos, pos);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work the confirmation posts to the main thread has run
        // before the caller inspects the screen.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first ListView under g, or null when the
     * tree holds none.
     */
    static ListView list(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // A ListView is returned as it is, any other ViewGroup is searched recursively, and a
            // plain view yields null so the loop moves on.
            ListView l = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? list((ViewGroup) v) : null;
            if (l != null) return l;
        }
        return null;
    }

    /** Ids of the listed projects once the request under way has landed. */
    static String rows(SearchActivity s) throws Exception {
        settle();
        PullToRefreshListView p = (PullToRefreshListView) s.findViewById(R.id.pullToRefreshListView);
        // The refreshable ListView hands back a HeaderViewListAdapter because of its header and
        // footer views. The project adapter must be unwrapped before getItem yields
        // ProjectBean.ItemsBean objects.
        ListAdapter a = ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        // Joins ids with single spaces in list order, so ids 1 and 2 give "1 2". Trim drops the
        // trailing space, and an empty list gives an empty string.
        for (int i = 0; i < a.getCount(); i++) sb.append(((ProjectBean.ItemsBean) a.getItem(i)).getId()).append(' ');
        return sb.toString().trim();
    }

    /**
     * Posts form as the request body to the app URL with the given action. Returns either the raw
     * JSON, when the reply is an array, or the space-separated ids of the items in a ProjectBean
     * reply.
     */
    static String ids(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.appurl) + "?action=" + action).openConnection();
        // Enabling output makes HttpURLConnection send a POST, with the form bytes written next as
        // its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one token; an empty body would make next() throw NoSuchElementException.
        String json = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // A reply starting with [ is returned unparsed, and the get_category and get_area checks
        // below match such arrays with regular expressions.
        if (json.startsWith("[")) return json;
        StringBuilder sb = new StringBuilder();
        for (ProjectBean.ItemsBean b : new Gson().fromJson(json, ProjectBean.class).getItems()) sb.append(b.getId()).append(' ');
        return sb.toString().trim();
    }

    /**
     * Asserts that from launched SearchActivity, then opens it with that same intent so its extras
     * decide the search it runs.
     */
    static SearchActivity follow(android.app.Activity from) {
        Intent next = started(from);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return open(SearchActivity.class, next);
    }

    @Test
    public void searchTabPicksCategoryAndSearchesByKeyword() throws Exception {
        // Tapping txt_search switches to the search tab, and the fragment's view is read only
        // after settle, once the switch has been processed.
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_search).performClick();
        settle();
        View tab = main.searchFragment.getView();
        tab.findViewById(R.id.tv_category).performClick();
        // Row 1 of the category picker carries the label that the next line expects to appear in
        // tv_category.
        pick(1);
        assertEquals("资金", ((TextView) tab.findViewById(R.id.tv_category)).getText().toString());
        ((TextView) tab.findViewById(R.id.tv_keyword)).setText("投资");
        tab.findViewById(R.id.go_search).performClick();
        // Searching stores the keyword in SPUtils under "keyword" before the result screen is
        // followed.
        assertEquals("投资", SPUtils.get(main, "keyword", ""));
        SearchActivity s = follow(main);
        // The chosen category reaches the new SearchActivity as well, which shows it and lists ids
        // 1 and 2 for this category and keyword.
        assertEquals("资金", ((TextView) s.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("1 2", rows(s));
    }

    @Test
    public void searchTagsOpenResultsForATagOrATypedKeyword() throws Exception {
        // History is stored as one comma-separated string, and the tags screen shows each entry as
        // its own tag, so texts() must report them on consecutive lines.
        SPUtils.put(RuntimeEnvironment.getApplication(), "keyword", "投资,电商");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tv_search).performClick();
        Intent next = started(main);
        SearchTagsActivity tags = open(SearchTagsActivity.class, next);
        assertTrue(texts(tags).contains("投资\n电商"));
        ((ViewGroup) tags.findViewById(R.id.ll_tags)).getChildAt(1).performClick();
        // Child 1 of ll_tags is the second stored keyword, and its results list just project 16.
        assertEquals("16", rows(follow(tags)));
        ((TextView) tags.findViewById(R.id.tv_keyword)).setText("合作");
        // A typed keyword opens results too, this time ids 5 and 23.
        tags.findViewById(R.id.go_search).performClick();
        assertEquals("5 23", rows(follow(tags)));
    }

    @Test
    public void resultsNarrowReorderAndPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        // go_money opens SearchActivity for a single category, whose unfiltered list holds five
        // projects.
        main.findViewById(R.id.go_money).performClick();
        SearchActivity s = follow(main);
        assertEquals("1 2 3 4 23", rows(s));
        // The first child of the tab bar container holds the type tabs, in the order the next line
        // checks.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) s.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
        assertTrue(texts(tabs).startsWith("全部\n股权投资\n债权融资\n资金需求"));
        // Child 2 narrows the list to ids 4 and 23; child 0 then resets the type so the area
        // filter below starts from all types.
        tabs.getChildAt(2).performClick();
        assertEquals("4 23", rows(s));
        tabs.getChildAt(0).performClick();
        s.findViewById(R.id.go_area).performClick();
        // Each picker confirmation issues a fresh request. Area row 1 narrows the list to 2 23,
        // and adding the lb choice leaves only 23.
        pick(1);
        assertEquals("上海市", ((TextView) s.findViewById(R.id.tv_area)).getText().toString());
        assertEquals("2 23", rows(s));
        s.findViewById(R.id.go_lb).performClick();
        pick(2);
        assertEquals("23", rows(s));
        s.findViewById(R.id.tv_category).performClick();
        // Row 0 of the category picker resets the category before sorting, and sort row 3 is the
        // one labelled with the hot order.
        pick(0);
        s.findViewById(R.id.go_sort).performClick();
        pick(3);
        assertEquals("最热", ((TextView) s.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals("11 23 21", rows(s));
        TextView key = (TextView) s.findViewById(R.id.tv_keyword);
        key.setText("并购");
        key.requestFocus();
        // Sets key as the activity's current focus in the shadow, so getCurrentFocus returns it
        // while the Enter key is handled.
        shadowOf(s).setCurrentFocus(key);
        int[] sent = {0};
        ((MyApp) s.getApplication()).getmQueue().addRequestEventListener((r, e) -> sent[0] += e == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0);
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, sent[0]);
        assertEquals("23", rows(s));

        // Opened without extras, SearchActivity lists the unfiltered first page of 20 ids.
        SearchActivity all = open(SearchActivity.class);
        assertEquals(20, rows(all).split(" ").length);
        PullToRefreshListView p = (PullToRefreshListView) all.findViewById(R.id.pullToRefreshListView);
        // The pull listener is a private field of PullToRefreshBase, so reflection reads
        // mOnRefreshListener2 to fire both pull callbacks directly instead of faking a drag.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 pull = (PullToRefreshBase.OnRefreshListener2) f.get(p);
        // Pulling up appends page 2, growing 20 rows to the full 23.
        pull.onPullUpToRefresh(p);
        assertEquals(23, rows(all).split(" ").length);
        all.findViewById(R.id.go_lb).performClick();
        pick(1);
        // An lb filter replaces the list with its 12 matches, and pulling down then reloads the
        // same filtered 12 rather than the unfiltered 20.
        assertEquals(12, rows(all).split(" ").length);
        pull.onPullDownToRefresh(p);
        assertEquals(12, rows(all).split(" ").length);
    }

    @Test
    public void categoryGridOpensResultsForItsCell() throws Exception {
        MainActivity main = open(MainActivity.class);
        // go_all reveals the category grid; its cell go_1_2 opens results with the lb label shown
        // below and ids 1, 3 and 23.
        main.findViewById(R.id.go_all).performClick();
        settle();
        main.findViewById(R.id.go_1_2).performClick();
        SearchActivity s = follow(main);
        assertEquals("需", ((TextView) s.findViewById(R.id.tv_lb)).getText().toString());
        assertEquals("1 3 23", rows(s));

        // Cells on GongActivity carry both a category and an lb. go_2_1 lists project 6, and go_4
        // opens a list of 10 and 11.
        GongActivity gong = open(GongActivity.class);
        gong.findViewById(R.id.go_2_1).performClick();
        s = follow(gong);
        assertEquals("项目", ((TextView) s.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("供", ((TextView) s.findViewById(R.id.tv_lb)).getText().toString());
        assertEquals("6", rows(s));
        gong.findViewById(R.id.go_4).performClick();
        assertEquals("10 11", rows(follow(gong)));
    }

    @Test
    public void searchTabLoginProfileAndHistoryRules() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_search).performClick();
        settle();
        View tab = main.searchFragment.getView();
        // Before login, both go_login and go_add lead to LoginActivity.
        tab.findViewById(R.id.go_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        tab.findViewById(R.id.go_add).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        // A member logged in with these arguments is sent by go_add to the profile screen, while
        // the plain login() below reaches the add-project screen.
        login(MOBILE, APPKEY, 1, 0);
        tab.findViewById(R.id.go_add).performClick();
        assertEquals("com.velsarex.zhengbei.Member.ProfileActivity", started(main).getComponent().getClassName());
        login();
        tab.findViewById(R.id.go_add).performClick();
        assertEquals("com.velsarex.zhengbei.project.AddProjectActivity", started(main).getComponent().getClassName());
        // Once logged in, go_login switches MainActivity to the tab whose txt_my label is then
        // selected.
        tab.findViewById(R.id.go_login).performClick();
        settle();
        assertTrue(main.findViewById(R.id.txt_my).isSelected());

        TextView key = (TextView) tab.findViewById(R.id.tv_keyword);
        // Each search passes its keyword and category_id 0 as extras. History keeps the non-empty
        // keywords in entry order, so the empty one is dropped, and 电商 stays even though 电商平台
        // contains it.
        for (String k : new String[]{"电商平台", "电商", "", "融资"}) {
            key.setText(k);
            tab.findViewById(R.id.go_search).performClick();
            Intent next = started(main);
            assertEquals(k, next.getStringExtra("keyword"));
            assertEquals(0, next.getIntExtra("category_id", -1));
        }
        assertEquals("电商平台,电商,融资", SPUtils.get(main, "keyword", ""));
    }

    @Test
    public void serverCategoriesAreasAndProjectListRules() throws Exception {
        // For channel 7, the top-level array runs from id 52 to a last entry 59 with pid 0, and
        // p=53 returns the children 63 to 64 of entry 53.
        assertTrue(ids("get_category", "channel_id=7").matches("\\[\\{\"id\":52,.*\"id\":59,\"pid\":0,[^}]*}]"));
        assertTrue(ids("get_category", "channel_id=7&p=53").matches("\\[\\{\"id\":63,\"pid\":53.*\"id\":64,\"pid\":53,[^}]*}]"));
        // The area list includes the top-level area 1 and its child 101.
        String areas = ids("get_area", "channel_id=8");
        assertTrue(areas.contains("\"id\":1,\"pid\":0") && areas.contains("\"id\":101,\"pid\":1"));
        // only approved (24, 25 pending), newest first, 20 a page
        assertEquals("16 10 1 5 2", ids("get_project_list", "orderby=add_time desc&pagesize=5"));
        // Page 2 at 21 a page holds only 22 and 23, so the approved set has 23 items, matching the
        // 23 rows seen after pulling up.
        assertEquals("22 23", ids("get_project_list", "orderby=add_time desc&page=2&pagesize=21"));
        // The orderby value keeps a leading space and still sorts by is_top, then num_view.
        assertEquals("1 12 16 5", ids("get_project_list", "orderby= is_top desc,num_view desc&pagesize=4"));
        assertEquals("5 7", ids("get_project_list", "category=53&lb=2"));
        // Filtering by category=53 with lb=2 and by category_id=53 plus child_id=63 with lb=0 both
        // yield 5 and 7.
        assertEquals("5 7", ids("get_project_list", "category_id=53&child_id=63&lb=0"));
        assertEquals("2 14", ids("get_project_list", "provice=2&lb=1"));
        assertEquals("10 19", ids("get_project_list", "city=102"));
        // The keyword is URL-encoded because the form body is sent as raw bytes with no encoding
        // of its own.
        assertEquals("4", ids("get_project_list", "key=" + java.net.URLEncoder.encode("融资", "UTF-8")));
    }
}
