/*
 * Covers registration, login and the server's SMS code rules. UI tests fill fields with type,
 * press controls by their visible text with tap, which settles afterwards, and read field errors
 * with error; post sends URL-encoded name/value pairs straight to the app URL to check replies
 * without the UI. StubServer.lastSmsCode gives the last code sent to a mobile, so tests can enter
 * the right one. serverCodeRules reaches into the stubserver.Sms sent map by reflection to age a
 * code past its lifetime.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestBase {
    /**
     * A mobile with no account, used for sign-up.
     */
    static final String NEW = "13900000009";

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void tap(Activity a, String text) throws Exception {
        AppRunner.byText(a.getWindow().getDecorView(), text).performClick();
        settle();
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null", so a field without an error compares
        // as text instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /** Posts one action to the stand-in the way the app does (form fields). */
    static JsonObject post(String action, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv alternates name and value; an odd count throws on kv[i + 1]. ("mobile", NEW) becomes
        // "mobile=13900000009&", with the trailing "&" left in.
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are encoded; names are sent as given.
            form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.appurl) + "?action=" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Parses the body as one JSON object, reading it as UTF-8.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void registerFromLoginWithCodeAndTerms() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, "没有账号?立即注册");
        RegisterActivity reg = open(RegisterActivity.class, started(login));
        // With the terms box unchecked, register is refused before any field is checked.
        tap(reg, "注册");
        assertEquals("需先同意免责条款", ShadowToast.getTextOfLatestToast());

        ((CheckBox) reg.findViewById(R.id.cb_check)).setChecked(true);
        // A short mobile, a two-digit code and a mismatched confirmation are all flagged on one
        // press.
        type(reg, R.id.tv_mobile, "1390000");
        type(reg, R.id.tv_yzm, "12");
        type(reg, R.id.tv_password, "654321");
        type(reg, R.id.tv_password2, "654320");
        tap(reg, "注册");
        assertEquals("手机号码无效!", error(reg, R.id.tv_mobile));
        assertEquals("验证码无效!", error(reg, R.id.tv_yzm));
        assertEquals("确认密码与密码不一致!", error(reg, R.id.tv_password2));

        type(reg, R.id.tv_mobile, NEW);
        tap(reg, "获取验证码");
        TextView btn = reg.findViewById(R.id.btn_yzm);
        // The button turns off once the code request succeeds.
        waitFor(() -> !btn.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("60秒后重新获取", btn.getText().toString());
        // Advancing the main looper by 61 seconds runs the 60-second countdown to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", btn.getText().toString());
        assertTrue(btn.isEnabled());

        String code = StubServer.lastSmsCode(NEW);
        // Picks a code that surely differs from the real one, so the server must refuse it.
        type(reg, R.id.tv_yzm, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.tv_password2, "654321");
        // The referrer is an existing member's mobile, checked after registration.
        type(reg, R.id.tv_refer, MOBILE);
        tap(reg, "注册");
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.tv_yzm, code);
        tap(reg, "注册");
        waitFor(reg::isFinishing);
        assertEquals("注册成功!请返回登陆", ShadowToast.getTextOfLatestToast());
        // The new account is the fourth entry in users and records the referrer.
        assertEquals(MOBILE, server.state().getAsJsonArray("users").get(3).getAsJsonObject().get("referee").getAsString());

        // Each entry is the link text, the toolbar title expected and a phrase the loaded content
        // must contain.
        String[][] terms = {{"《免责条款》", "免责条款", "不参与会员之间的任何交易"}, {"《隐私条款》", "隐私条款", "不会向第三方提供"}};
        for (String[] t : terms) {
            tap(reg, t[0]);
            ContentActivity content = open(ContentActivity.class, started(reg));
            TextView text = content.findViewById(R.id.tv_content);
            waitFor(() -> text.getText().toString().contains(t[2]));
            assertEquals(t[1], ((Toolbar) content.findViewById(R.id.toolbar)).getTitle());
        }
    }

    @Test
    public void loginFromMyTabReturnsAndReloads() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_my).performClick();
        settle();
        Intent asked = started(main);
        // isBack 1 marks a login asked for by the my tab, which expects a result back.
        assertEquals(1, asked.getIntExtra("isBack", 0));
        LoginActivity login = open(LoginActivity.class, asked);
        type(login, R.id.tv_mobile, MOBILE);
        type(login, R.id.tv_password, "654321");
        tap(login, "登录");
        // A wrong password keeps the login screen open.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.tv_password, "123456");
        tap(login, "登录");
        waitFor(login::isFinishing);
        // A successful login stores the mobile, key, user id and verified flag in preferences.
        assertEquals(MOBILE, SPUtils.get(login, "user_name", ""));
        assertEquals(APPKEY, SPUtils.get(login, "appkey", ""));
        assertEquals(1, SPUtils.get(login, "user_id", 0));
        assertEquals(1, SPUtils.get(login, "is_ver", 0));
        assertFalse(((MyApp) login.getApplication()).isNeedLogin(login, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Feeding the result back makes the my tab reload and show the member's nickname.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        TextView nickname = main.findViewById(R.id.tv_nickname);
        waitFor(() -> nickname.getText().toString().equals("张伟(先生)"));

        // Opened without isBack, login finishes by starting the main screen instead.
        LoginActivity plain = open(LoginActivity.class);
        type(plain, R.id.tv_mobile, "13800000003");
        type(plain, R.id.tv_password, "123456");
        tap(plain, "登录");
        waitFor(plain::isFinishing);
        assertEquals(MainActivity.class.getName(), started(plain).getComponent().getClassName());
        // Member 3 is not verified, so is_ver is stored as 0.
        assertEquals(0, SPUtils.get(plain, "is_ver", 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverCodeRules() throws Exception {
        // The sign-up code is refused for a registered mobile, the reset code for an unknown one.
        assertEquals("该手机号已注册", post("get_sms_code", "mobile", MOBILE).get("msg").getAsString());
        assertEquals("该手机号未注册", post("get_sms_code_forget", "mobile", NEW).get("msg").getAsString());

        // A code passes once, and only within 10 minutes.
        post("get_sms_code", "mobile", NEW);
        String code = StubServer.lastSmsCode(NEW);
        assertEquals(1, post("get_sms_ver", "mobile", NEW, "smscode", code).get("status").getAsInt());
        // The same code used a second time is refused.
        assertEquals("验证码错误或已过期", post("get_sms_ver", "mobile", NEW, "smscode", code).get("msg").getAsString());
        post("get_sms_code", "mobile", NEW);
        code = StubServer.lastSmsCode(NEW);
        // Backdates the send time by 11 minutes, past the 10-minute window.
        Field sent = Class.forName("stubserver.Sms").getDeclaredField("sent");
        sent.setAccessible(true);
        ((Map<String, Long>) sent.get(null)).put(NEW, System.currentTimeMillis() - 11 * 60 * 1000L);
        assertEquals("验证码错误或已过期", post("reg", "mobile", NEW, "smscode", code, "password", "654321").get("msg").getAsString());
        // Registering a mobile that already has an account is refused as registered.
        assertEquals("该手机号已注册", post("reg", "mobile", MOBILE, "smscode", code, "password", "654321").get("msg").getAsString());
    }
}
