/*
 * Covers publishing, editing, listing and deleting a member's projects, plus the form's check
 * order and owner-only rules on the server. pick opens a field's picker dialog, finds its columns
 * as the parent of the first ListView in the dialog, clicks one position per column and confirms;
 * save clears toasts, taps save and returns the toast that results. door logs in, opens the my
 * tab, taps a door, checks which screen it starts and builds that screen fully. project reads a
 * project from the server's state by id, so tests can check what was stored.
 */
package com.velsarex.zhengbei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsarex.zhengbei.Member.EditProjectActivity;
import com.velsarex.zhengbei.Member.MyProjectActivity;
import com.velsarex.zhengbei.project.AddProjectActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectTest extends TestBase {

    /**
     * Depth-first search returning the first ListView under v, or null if there is none.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The instanceof test in the loop condition skips children for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Opens the field's picker, chooses the positions column by column and confirms. */
    static void pick(Activity a, int field, int... pos) throws Exception {
        a.findViewById(field).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first list's parent holds one ListView per column, in order.
        ViewGroup columns = (ViewGroup) list(d.getWindow().getDecorView()).getParent();
        // pos[i] is clicked in column i, e.g. pick(a, tv_category, 1, 1) picks position 1 in both
        // columns.
        for (int i = 0; i < pos.length; i++) {
            ((ListView) columns.getChildAt(i)).performItemClick(null, pos[i], 0);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String save(Activity a) throws Exception {
        // Reset so a save that shows no toast returns null, not an earlier toast.
        ShadowToast.reset();
        a.findViewById(R.id.btn_save).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The my tab's door opens the screen. */
    static <T extends Activity> ActivityController<T> door(Class<T> cls, int door) throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        // Finds the my tab by its label.
        AppRunner.find(main, "我的").performClick();
        settle();
        main.findViewById(door).performClick();
        Intent next = started(main);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Builds the screen with the door's intent and runs it through setup.
        return Robolectric.buildActivity(cls, next).setup();
    }

    static ListView rows(MyProjectActivity m) throws Exception {
        ListView lv = m.findViewById(R.id.pullToRefreshListView).findViewById(android.R.id.list);
        // More than 2 means at least one row beyond the header and footer.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        return lv;
    }

    JsonObject project(int id) {
        for (JsonElement e : server.state().getAsJsonArray("projects")) {
            // Linear scan; returns null when no project has that id.
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static String post(String action, String params) throws Exception {
        // Uses submiturl, not appurl, and returns only the reply's first line.
        URLConnection c = new URL(RuntimeEnvironment.getApplication().getString(R.string.submiturl) + "?action=" + action).openConnection();
        c.setDoOutput(true);
        // Member 1's credentials come before the given params.
        c.getOutputStream().write(("mobile=" + MOBILE + "&appkey=" + APPKEY + "&user_id=1&" + params).getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").nextLine();
    }

    @Test
    public void publishFromMyTabShowsInMyProjects() throws Exception {
        AddProjectActivity a = door(AddProjectActivity.class, R.id.go_add).get();
        assertTrue(texts(a).contains("发布信息"));
        type(a, R.id.tv_title, "新能源汽车充电桩合作");
        pick(a, R.id.tv_lb, 1);
        pick(a, R.id.tv_category, 1, 1);
        pick(a, R.id.tv_provice, 2, 1);
        type(a, R.id.tv_msg, "寻找合作伙伴");
        type(a, R.id.tv_linkperson, "王五");
        pick(a, R.id.tv_num_topday, 2);

        // Writes an 8x8 PNG to external storage so the image selector has one picture to offer.
        Environment.getExternalStorageDirectory().mkdirs();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "a.png")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btn_add_cousel).performClick();
        Intent selIntent = started(a);
        ImageSelectorActivity sel = open(ImageSelectorActivity.class, selIntent);
        // Picks the first image, taps done and feeds the selector's result back to the publish
        // screen.
        list(sel.getWindow().getDecorView()).performItemClick(null, 0, 0);
        AppRunner.find(sel, "完成").performClick();
        shadowOf(a).receiveResult(selIntent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        GridView album = a.findViewById(R.id.gv_cousel);
        waitFor(() -> album.getAdapter() != null && album.getAdapter().getCount() == 1);

        assertEquals("发布成功,请等待审核", save(a));
        // The new project takes id 26, after the 25 already stored.
        JsonObject p = project(26);
        // The picked positions give type 2, child category 64, city 302 and 3 top days; the image
        // URL starts with /upload/.
        assertEquals("2 64 302 3 /upload/", p.get("lb").getAsString() + " " + p.get("category_child_id") + " " + p.get("city")
                + " " + p.get("num_topday") + " " + p.get("img_url").getAsString().substring(0, 8));

        MyProjectActivity m = door(MyProjectActivity.class, R.id.go_my).get();
        // A new project shows as awaiting review.
        assertTrue(texts(rows(m).getChildAt(1)).startsWith("需\n新能源汽车充电桩合作\n待审核..."));
    }

    @Test
    public void editFromMyProjectsSavesFieldsImagesAndContact() throws Exception {
        ActivityController<MyProjectActivity> mc = door(MyProjectActivity.class, R.id.go_my);
        rows(mc.get()).getChildAt(1).findViewById(R.id.go_edit).performClick();
        EditProjectActivity a = open(EditProjectActivity.class, started(mc.get()));
        settle();
        assertTrue(texts(a).contains("环保设备项目融资\n供需类别\n需求\n分类\n项目-项目合作\n所在区域\n江苏省-南京市"));
        type(a, R.id.tv_title, "环保设备项目股权融资");
        pick(a, R.id.tv_category, 0, 0);
        pick(a, R.id.tv_provice, 1, 0);
        GridView album = a.findViewById(R.id.gv_cousel);
        // Deletes the second album image, leaving one.
        album.getAdapter().getView(1, null, album).findViewById(R.id.btn_delete).performClick();

        // the contact popup: a code to the member's mobile, a wrong code is refused
        AppRunner.find(a, "修改").performClick();
        // The contact popup that "修改" opens.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The code goes to the member's stored mobile.
        pop.findViewById(R.id.btn_yzm).performClick();
        settle();
        ((TextView) pop.findViewById(R.id.tv_mobile_new)).setText("13911112222");
        ((TextView) pop.findViewById(R.id.tv_yzm)).setText("000000");
        pop.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        ((TextView) pop.findViewById(R.id.tv_yzm)).setText(StubServer.lastSmsCode(MOBILE));
        // With the real code the popup copies the new mobile into the form.
        pop.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("13911112222", ((TextView) a.findViewById(R.id.tv_linkmobile)).getText().toString());

        assertEquals("修改成功", save(a));
        JsonObject p = project(24);
        // The saved project carries the new title, category, city and mobile, and one album image.
        assertEquals("环保设备项目股权融资 60 201 13911112222 1", p.get("title").getAsString() + " " + p.get("category_child_id")
                + " " + p.get("city") + " " + p.get("linkmobile").getAsString() + " " + p.getAsJsonArray("albums").size());

        a.finish();
        // Cycles the list screen through restart, which reloads its rows.
        mc.pause().stop().restart().resume();
        settle();
        assertTrue(texts(rows(mc.get()).getChildAt(1)).contains("环保设备项目股权融资"));
    }

    @Test
    public void myProjectsViewAndDeleteAfterConfirm() throws Exception {
        MyProjectActivity m = door(MyProjectActivity.class, R.id.go_my).get();
        ListView lv = rows(m);
        assertEquals(14, lv.getAdapter().getCount()); // 12 and the pull header and footer
        // The second row is a project that passed review.
        assertTrue(texts(lv.getChildAt(2)).contains("跨境电商平台招募商家入驻\n恭喜您,审核通过!"));
        lv.getChildAt(1).findViewById(R.id.go_view).performClick();
        // The first row is project 24.
        assertEquals(24, started(m).getIntExtra("id", 0));

        lv.getChildAt(1).findViewById(R.id.go_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Cancelling the dialog leaves all rows.
        assertEquals(14, lv.getAdapter().getCount());
        lv.getChildAt(1).findViewById(R.id.go_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes one row once the server answers.
        waitFor(() -> lv.getAdapter().getCount() == 13);
        assertFalse(texts(m).contains("环保设备项目融资"));
    }

    @Test
    public void formIsCheckedInOrder() throws Exception {
        login();
        AddProjectActivity a = open(AddProjectActivity.class);
        // Each save names the first missing field, in this order.
        assertEquals("请输入标题", save(a));
        type(a, R.id.tv_title, "标题");
        assertEquals("请选择供需类别", save(a));
        pick(a, R.id.tv_lb, 0);
        assertEquals("请选择分类", save(a));
        pick(a, R.id.tv_category, 0, 0);
        assertEquals("请选择省市", save(a));
        pick(a, R.id.tv_provice, 0, 0);
        assertEquals("请输入信息描述", save(a));
        type(a, R.id.tv_msg, "描述");
        assertEquals("至少上传一张图片", save(a));
        // No failed save added a project; 25 remain.
        assertEquals(25, server.state().getAsJsonArray("projects").size());
    }

    @Test
    public void onlyTheOwnerEditsOrDeletes() throws Exception {
        login();
        EditProjectActivity other = open(EditProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class).putExtra("id", 2));
        settle();
        // Opening another member's project for editing closes the screen.
        assertTrue(other.isFinishing());
        String json = URLEncoder.encode("{\"id\":2,\"title\":\"x\"}", "UTF-8");
        // The server also refuses updates and deletes of projects the member does not own.
        assertTrue(post("user_project_update", "json=" + json).contains("只能修改自己发布的信息"));
        assertTrue(post("user_project_del", "project_id=2").contains("只能删除自己发布的信息"));
        assertEquals("天使基金投资早期科技项目", project(2).get("title").getAsString());
    }

    @Test
    public void editLoadFailureToastsAndClosesTheDialog() throws Exception {
        login();
        // With the server stopped, loading the project fails.
        server.stop();
        open(EditProjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditProjectActivity.class).putExtra("id", 24));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载数据失败!"));
        // The loading dialog is dismissed after the failure toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
