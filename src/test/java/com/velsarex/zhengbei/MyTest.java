/*
 * Drives the my tab and the member screens it leads to, including profile, password and mobile
 * changes, the QR card, questions and sign-out, and checks how the main screen handles late
 * replies and a refused key. myTab switches the main screen to the my tab and returns the
 * fragment's view, so assertions read its text through texts. tap, type and cls drive fields and
 * name started screens, and post sends form pairs straight to the app URL to check what the server
 * holds. Several tests call started(main) once after opening the main screen, so a later
 * started(main) returns the intent that a tap produced.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velsarex.zhengbei.Member.AccountActivity;
import com.velsarex.zhengbei.Member.AskActivity;
import com.velsarex.zhengbei.Member.EWMActivity;
import com.velsarex.zhengbei.Member.ModifyActivity;
import com.velsarex.zhengbei.Member.ModifyMobileActivity;
import com.velsarex.zhengbei.Member.ProfileActivity;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.project.AddProjectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTest extends TestBase {

    /** Opens the main screen and its My tab; returns the tab's view. */
    static View myTab(MainActivity main) throws Exception {
        main.findViewById(R.id.txt_my).performClick();
        settle();
        // myFragment is the main screen's field for the my tab.
        return main.myFragment.getView();
    }

    static void tap(Activity a, String text) throws Exception {
        AppRunner.byText(a.getWindow().getDecorView(), text).performClick();
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /** What the server answers to action with these name/value pairs. */
    static JsonObject post(String action, String... kv) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.appurl) + "?action=" + action;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv alternates name and value; only values are URL-encoded and a trailing "&" is left in.
        for (int i = 0; i < kv.length; i += 2)
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter reads the whole body as one token before parsing.
        return new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    @Test
    public void myTabLoggedOutOpensLoginThenLoads() throws Exception {
        MainActivity main = open(MainActivity.class);
        settle();
        // Clears the intent the main screen started on opening, so the next one comes from the my
        // tab.
        started(main);
        View tab = myTab(main);
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), cls(login));
        // isBack 1 asks login to return a result instead of opening the main screen.
        assertEquals(1, login.getIntExtra("isBack", 0));
        assertFalse(((MyApp) main.getApplication()).isLogin(main));
        login();
        assertTrue(((MyApp) main.getApplication()).isLogin(main));
        // The result makes the tab reload now that a member is stored.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> texts(tab).contains("张伟(先生)"));
    }

    @Test
    public void myTabShowsMemberOpensEveryDoorAndSignsOut() throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        View tab = myTab(main);
        // startsWith pins the nickname and the first counts in their order on the tab.
        waitFor(() -> texts(tab).startsWith("张伟(先生)\n12\n我的发布\n1\n我的收藏\n1\n我的对接\n"));
        assertTrue(texts(tab).contains("收藏我的\n3\n对接我的\n2\n我的消息\n2\n"));
        // Each pair is a view id on the tab and the simple class name it must start; several views
        // share a target, e.g. setting and image both open ProfileActivity.
        Object[][] doors = {{R.id.setting, "ProfileActivity"}, {R.id.image, "ProfileActivity"},
                {R.id.go_pofile, "EWMActivity"}, {R.id.go_add, "AddProjectActivity"}, {R.id.go_hot, "SearchActivity"},
                {R.id.go_newest, "SearchActivity"}, {R.id.go_view, "ViewProjectActivity"}, {R.id.go_my, "MyProjectActivity"},
                {R.id.go_invest, "FavoriteProjectActivity"}, {R.id.go_invest2, "FavoriteProjectActivity"},
                {R.id.go_link, "LinkProjectActivity"}, {R.id.go_linkmy, "LinkMyActivity"},
                {R.id.go_investmy, "FavoriteMyActivity"}, {R.id.go_ask, "AskActivity"}, {R.id.go_account, "AccountActivity"}};
        started(main);
        for (Object[] door : doors) {
            tab.findViewById((Integer) door[0]).performClick();
            // Matching "." plus the simple name accepts any package.
            assertTrue(cls(started(main)).endsWith("." + door[1]));
        }
        // A result from the account screen reloads the tab; the counts stay the same.
        shadowOf(main).receiveResult(new Intent(main, AccountActivity.class), Activity.RESULT_OK, null);
        settle();
        assertTrue(texts(tab).contains("收藏我的\n3\n对接我的\n2\n我的消息\n2\n"));
        tab.findViewById(R.id.go_message).performClick();
        // go_message switches to the message tab by selecting its bottom bar entry.
        assertTrue(main.findViewById(R.id.txt_message).isSelected());
        tab.findViewById(R.id.go_all).performClick();
        settle();
        // go_all brings up the gong fragment.
        assertTrue(main.gongFragment.isVisible());
        // Sign-out opens the guide, finishes the main screen and clears the stored mobile and user
        // id.
        tab.findViewById(R.id.sign_out_button).performClick();
        assertEquals(GuideActivity.class.getName(), cls(started(main)));
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.get(main, "user_name", ""));
        assertEquals(0, SPUtils.get(main, "user_id", 0));
    }

    @Test
    public void profileSaveVerifiesAndPublishGoesOn() throws Exception {
        // Member 3 is not verified (is_ver 0), so publishing first sends them to the profile
        // screen.
        login("13800000003", "3a1c06f1987d5ef4", 3, 0);
        MainActivity main = open(MainActivity.class);
        settle();
        started(main);
        main.findViewById(R.id.go_add).performClick();
        Intent toProfile = started(main);
        ProfileActivity p = open(ProfileActivity.class, toProfile);
        waitFor(() -> texts(p).contains("王磊"));
        tap(p, "修改密码");
        assertEquals(ModifyActivity.class.getName(), cls(started(p)));
        tap(p, "修改手机号");
        assertEquals(ModifyMobileActivity.class.getName(), cls(started(p)));
        type(p, R.id.tv_cardno, "6225880000001111");
        type(p, R.id.tv_khh, "招商银行");
        ((RadioButton) p.findViewById(R.id.rb_woman)).setChecked(true);
        tap(p, "保存");
        waitFor(p::isFinishing);
        // Saving the profile marks the member verified.
        assertEquals(1, SPUtils.get(p, "is_ver", 0));
        shadowOf(main).receiveResult(toProfile, Activity.RESULT_OK, null);
        // Once the profile result comes back, the main screen goes on to the publish screen.
        assertEquals(AddProjectActivity.class.getName(), cls(started(main)));
    }

    @Test
    public void passwordChangeNeedsRightOldOne() throws Exception {
        login();
        ModifyActivity m = open(ModifyActivity.class);
        type(m, R.id.tv_password, "111111");
        type(m, R.id.tv_p1, "654321");
        type(m, R.id.tv_p2, "654321");
        tap(m, "保存");
        // A wrong old password is refused and the screen stays open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(m, R.id.tv_password, "123456");
        tap(m, "保存");
        waitFor(m::isFinishing);
        // Status 0 for the old password and 1 for the new one shows the change reached the server.
        assertEquals(0, post("login", "mobile", MOBILE, "password", "123456").get("status").getAsInt());
        assertEquals(1, post("login", "mobile", MOBILE, "password", "654321").get("status").getAsInt());
    }

    @Test
    public void mobileChangeWithCodeSentToStoredMobile() throws Exception {
        login();
        ModifyMobileActivity m = open(ModifyMobileActivity.class);
        tap(m, "获取验证码");
        // The code goes to the stored mobile, not to the new one.
        waitFor(() -> StubServer.lastSmsCode(MOBILE) != null);
        type(m, R.id.tv_yzm, StubServer.lastSmsCode(MOBILE));
        type(m, R.id.tv_mobile_new, "13900000009");
        tap(m, "确认修改");
        waitFor(m::isFinishing);
        // The member now logs in with the new mobile only.
        assertEquals(1, post("login", "mobile", "13900000009", "password", "123456").get("status").getAsInt());
        assertEquals(0, post("login", "mobile", MOBILE, "password", "123456").get("status").getAsInt());
    }

    @Test
    public void qrCardCarriesNicknameAndMobile() throws Exception {
        login();
        // The nickname comes in as an extra; the card shows it.
        EWMActivity e = open(EWMActivity.class, new Intent(RuntimeEnvironment.getApplication(), EWMActivity.class).putExtra("nickname", "张伟"));
        assertTrue(texts(e).contains("张伟"));
        // Reads the ImageView's bitmap pixels and decodes them with ZXing; the code holds just the
        // mobile.
        Bitmap b = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.iv_ewm)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(MOBILE, text);
    }

    @Test
    public void askRefusesEmptyAndStoresQuestion() throws Exception {
        login();
        AskActivity a = open(AskActivity.class);
        tap(a, "提交");
        // An empty question is refused on the screen before any request.
        assertEquals("请输入咨询内容", ShadowToast.getTextOfLatestToast());
        type(a, R.id.tv_content, "请问如何置顶?");
        tap(a, "提交");
        waitFor(a::isFinishing);
        assertEquals("提交成功,我们会尽快回复您", ShadowToast.getTextOfLatestToast());
        // The question is the first entry in the server's asks.
        assertEquals("请问如何置顶?", server.state().getAsJsonArray("asks").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** Replies to the home, my and search tabs that come in, with data or failed, as the main screen goes. */
    @Test
    public void repliesAfterTheMainScreenIsGoneAreDropped() throws Exception {
        login();
        // The app-wide Volley queue all screens send through.
        RequestQueue queue = ((MyApp) RuntimeEnvironment.getApplication()).getmQueue();
        AtomicInteger underWay = new AtomicInteger();
        // underWay adds 1 per queued request and subtracts 1 when its network dispatch ends; other
        // events add 0.
        queue.addRequestEventListener((r, e) -> underWay.addAndGet(e == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1
                : e == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED ? -1 : 0));
        // One pass with the server answering, one with it stopped so replies fail.
        for (boolean fail : new boolean[]{false, true}) {
            // With the queue stopped, requests from the my tab, search tab and category tap pile
            // up until queue.start.
            queue.stop();
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            myTab(screen.get());
            screen.get().findViewById(R.id.txt_search).performClick();
            settle();
            screen.get().searchFragment.getView().findViewById(R.id.tv_category).performClick();
            // Stopping the server in the second pass makes every held request fail.
            if (fail) server.stop();
            queue.start();
            while (underWay.get() > 0) Thread.sleep(20);
            // Destroying the screen before settling means replies Volley delivers on the main
            // thread arrive after it is gone; the test passes as long as that does not throw.
            screen.pause().stop().destroy();
            settle();
        }
    }

    @Test
    public void wrongAppkeyIsRefused() throws Exception {
        // Stores member 1 with a wrong key.
        login(MOBILE, "bad", 1, 1);
        MainActivity main = open(MainActivity.class);
        settle();
        started(main);
        myTab(main);
        // The server refuses the key, the screen toasts and starts login.
        waitFor(() -> "登陆失效,请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), cls(started(main)));
        for (String action : new String[]{"get_profile", "user_profile_update", "modifypassword", "modifymobile", "user_ask"})
            assertEquals(action, -1, post(action, "mobile", MOBILE, "appkey", "bad", "user_id", "1").get("status").getAsInt());
    }

    @Test
    public void passwordAndMobileRules() throws Exception {
        login();
        ModifyActivity m = open(ModifyActivity.class);
        tap(m, "保存");
        // An empty form is refused before the fields are compared.
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        type(m, R.id.tv_password, "123456");
        type(m, R.id.tv_p1, "654321");
        type(m, R.id.tv_p2, "654329");
        tap(m, "保存");
        // The mismatch shows as an error on the confirmation field.
        assertEquals("确认密码与密码不一致!", ((TextView) m.findViewById(R.id.tv_p2)).getError().toString());

        ModifyMobileActivity mm = open(ModifyMobileActivity.class);
        tap(mm, "获取验证码");
        waitFor(() -> StubServer.lastSmsCode(MOBILE) != null);
        type(mm, R.id.tv_yzm, StubServer.lastSmsCode(MOBILE));
        // A ten-digit mobile is rejected on the screen.
        type(mm, R.id.tv_mobile_new, "1390000000");
        tap(mm, "确认修改");
        assertEquals("新手机号无效!", ((TextView) mm.findViewById(R.id.tv_mobile_new)).getError().toString());
        type(mm, R.id.tv_mobile_new, "13800000002");
        tap(mm, "确认修改");
        // Member 2's mobile is refused by the server as already registered.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(mm, R.id.tv_mobile_new, "13900000009");
        type(mm, R.id.tv_yzm, "000000");
        tap(mm, "确认修改");
        // A valid new mobile with a wrong code is refused.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
    }
}
