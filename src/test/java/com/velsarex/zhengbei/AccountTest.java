/*
 * Drives AccountActivity, its charge screen and its withdrawal screen against the server stub,
 * using TestBase's login, open, started, settle, waitFor, texts and server.state(). Every test
 * starts from account(), which waits until the balance and the first trade row have loaded.
 * Assertions check both what the screens show and the server state: the first user's amount and
 * the "outs" array. The paid-charge test sets Payment.paid before paying.
 */
package com.velsarex.zhengbei;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.Member.AccountActivity;
import com.velsarex.zhengbei.Member.ChargeActivity;
import com.velsarex.zhengbei.Member.MoneyOutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends TestBase {

    /** Logged in as member 1: main screen, My tab, the account door. */
    AccountActivity account() throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.txt_my).performClick();
        // Lets the tab switch finish before the account door is looked up and clicked.
        settle();
        main.findViewById(R.id.go_account).performClick();
        // started(main) is the intent the door click launched, so the account screen is built
        // exactly as that tap would build it.
        AccountActivity acc = open(AccountActivity.class, started(main));
        // Waits for both the balance and a trade row, so each test begins with the list loaded and
        // with the 500.0 that the later balance checks start from.
        waitFor(() -> text(acc, R.id.tv_balance).equals("500.0") && rows(acc).contains("CZ20240510002"));
        return acc;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of every row the account's list holds. */
    static String rows(AccountActivity acc) {
        // The adapter is null until data arrives; the loop then adds nothing and returns an empty
        // string.
        PullToRefreshListView list = acc.findViewById(R.id.pullToRefreshListView);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with a null convertView builds every row afresh, so all rows are read, not
            // only the ones that fit on screen.
            sb.append(texts(adapter.getView(i, null, list.getRefreshableView())));
        }
        return sb.toString();
    }

    static void tap(Activity a, String caption) throws Exception {
        // AppRunner.find returns null when no visible view has the caption, so a missing button
        // fails here with a NullPointerException.
        AppRunner.find(a, caption).performClick();
        settle();
    }

    static double balance(TestBase t) {
        // Reads the first user's amount from the server state, so the check does not depend on
        // what any screen has reloaded.
        return t.server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("amount").getAsDouble();
    }

    <T extends Activity> T child(AccountActivity acc, int door, Class<T> cls) {
        // Asserts the started intent's target before opening it, so a door that opens the wrong
        // screen fails on the name rather than on a cast.
        acc.findViewById(door).performClick();
        Intent next = started(acc);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    @Test
    public void accountShowsBalanceCountsTradesAndWithdrawals() throws Exception {
        AccountActivity acc = account();
        String shown = texts(acc);
        assertTrue(shown, shown.contains("免费查看联系方式数:5") && shown.contains("免费发布信息次数:10")
                && shown.contains("剩余置顶天数:3"));
        assertTrue(rows(acc).contains("账户充值") && rows(acc).contains("支付宝(CZ20240501001)"));
        // go_2 and go_3 switch the list to other record kinds; the rows load asynchronously, hence
        // the waits.
        acc.findViewById(R.id.go_2).performClick();
        waitFor(() -> rows(acc).contains("信息置顶3天"));
        acc.findViewById(R.id.go_3).performClick();
        waitFor(() -> rows(acc).contains("(审核中)提现金额:20.0(手续费1.0)"));
        assertTrue(rows(acc).contains("(已打款)提现金额:30.0(手续费1.5)"));
    }

    @Test
    public void listsWithoutItemsToastAndCloseTheDialog() throws Exception {
        AccountActivity acc = account();
        login(MOBILE, "expired", 1, 1); // the server answers status -1 and no items
        for (int tab : new int[]{R.id.go_2, R.id.go_3}) {
            // Reset before each tab, so the wait sees this tab's toast and not the previous one's.
            ShadowToast.reset();
            acc.findViewById(tab).performClick();
            waitFor(() -> "网络连接失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be closed even when the answer has no items.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Failed loads leave the rows already shown in place.
        assertTrue(rows(acc).contains("CZ20240510002"));
    }

    @Test
    public void chargeRefusesEmptyOrZeroAndStaysUnpaid() throws Exception {
        AccountActivity acc = account();
        ChargeActivity ch = child(acc, R.id.tv_cz, ChargeActivity.class);
        assertTrue(texts(ch).contains("500.0"));
        tap(ch, "立即支付");
        // An empty amount and "0" are refused with the same toast.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) ch.findViewById(R.id.et_amount)).setText("0");
        tap(ch, "立即支付");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) ch.findViewById(R.id.et_amount)).setText("100");
        tap(ch, "立即支付");
        waitFor(() -> "支付未完成,余额未变".equals(ShadowToast.getTextOfLatestToast()));
        // A payment that does not complete leaves the server balance at 500.
        assertEquals(500.0, balance(this), 0.001);
    }

    @Test
    public void withdrawIsRecordedPendingAndReloadsTheAccount() throws Exception {
        AccountActivity acc = account();
        MoneyOutActivity mo = child(acc, R.id.tv_out, MoneyOutActivity.class);
        waitFor(() -> text(mo, R.id.tv_money).equals("500.0"));
        assertTrue(texts(mo).contains("张伟") && texts(mo).contains("6222020200001234567")
                && texts(mo).contains("中国工商银行北京海淀支行"));
        ((EditText) mo.findViewById(R.id.et_money)).setText("100");
        // The figures match a 5% fee: 100 gives a fee of 5.0 and a net amount of 95.0.
        assertEquals("5.0", text(mo, R.id.tv_rate));
        assertEquals("95.0", text(mo, R.id.tv_je));
        tap(mo, "确认提现");
        waitFor(() -> "提现申请已提交,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The server deducts the gross amount: 500 − 100 = 400.
        assertEquals(400.0, balance(this), 0.001);

        Intent request = shadowOf(acc).getNextStartedActivityForResult().intent;
        // Even a RESULT_CANCELED result makes the account screen reload its balance, here to
        // 400.0.
        shadowOf(acc).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(acc, R.id.tv_balance).equals("400.0"));
        acc.findViewById(R.id.go_3).performClick();
        // startsWith checks that the newest withdrawal heads the list.
        waitFor(() -> rows(acc).startsWith("(审核中)提现金额:100.0(手续费5.0)"));
    }

    @Test
    public void withdrawRulesFeeClampRefusalsAndServerBalanceCheck() throws Exception {
        AccountActivity acc = account();
        MoneyOutActivity mo = child(acc, R.id.tv_out, MoneyOutActivity.class);
        waitFor(() -> text(mo, R.id.tv_money).equals("500.0"));
        EditText money = mo.findViewById(R.id.et_money);
        tap(mo, "确认提现");
        assertEquals("提现金额无效", ShadowToast.getTextOfLatestToast());
        money.setText("1000");
        // An amount above the balance is rewritten to the balance: 1000 becomes 500.0, with a fee
        // of 25.0 and 475.0 net.
        assertEquals("500.0", money.getText().toString());
        assertEquals("25.0", text(mo, R.id.tv_rate));
        assertEquals("475.0", text(mo, R.id.tv_je));
        money.setText("");
        assertEquals("0.0", text(mo, R.id.tv_je));
        tap(mo, "全部提现");
        assertEquals("500.0", money.getText().toString());
        assertEquals("475.0", text(mo, R.id.tv_je));

        ((EditText) mo.findViewById(R.id.tv_cardno)).setText("");
        tap(mo, "确认提现");
        assertEquals("卡号开户行户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) mo.findViewById(R.id.tv_cardno)).setText("6222020200001234567");
        tap(mo, "确认提现");
        waitFor(() -> "提现申请已提交,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The full 500 is withdrawn, so the server balance becomes 0.
        assertEquals(0.0, balance(this), 0.001);
        // The screen still holds the old balance: the server refuses a second withdrawal.
        tap(mo, "确认提现");
        waitFor(() -> "提现金额超过余额".equals(ShadowToast.getTextOfLatestToast()));
        // The state begins with two withdrawals (the 20.0 and 30.0 rows). This test adds one, and
        // the refused second request adds none: 2 + 1 = 3.
        assertEquals(3, server.state().getAsJsonArray("outs").size());
    }

    @Test
    public void slowWithdrawalIsSentOnce() throws Exception {
        AccountActivity acc = account();
        MoneyOutActivity mo = child(acc, R.id.tv_out, MoneyOutActivity.class);
        waitFor(() -> text(mo, R.id.tv_money).equals("500.0"));
        ((EditText) mo.findViewById(R.id.et_money)).setText("100");
        // The 11 s sleep runs longer than the 10 s timeout named in the comment, while the server
        // lock is held.
        synchronized (server) { // the server answers after the app's 10 s timeout
            tap(mo, "确认提现");
            Thread.sleep(11000);
        }
        // The balance falling below 500 shows that the timed-out request still reached the server.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && balance(this) < 500);
        // Exactly one new record, 2 + 1 = 3, so the timeout did not lead to a second send.
        assertEquals(3, server.state().getAsJsonArray("outs").size());
        // The timeout is reported to the user as a load failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载数据失败!"));
    }

    @Test
    public void paidChargeAddsToBalanceAndTradeList() throws Exception {
        AccountActivity acc = account();
        ChargeActivity ch = child(acc, R.id.tv_cz, ChargeActivity.class);
        Payment.paid = true;
        ((EditText) ch.findViewById(R.id.et_amount)).setText("100");
        tap(ch, "立即支付");
        // The charge screen finishes itself on a successful payment.
        waitFor(ch::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

        Intent request = shadowOf(acc).getNextStartedActivityForResult().intent;
        shadowOf(acc).receiveResult(request, Activity.RESULT_OK, null);
        // A RESULT_OK result reloads the balance: 500 + 100 = 600.0.
        waitFor(() -> text(acc, R.id.tv_balance).equals("600.0"));
        acc.findViewById(R.id.go_1).performClick();
        // The new charge heads the trade list, paid online, with an order number starting "CZ".
        waitFor(() -> rows(acc).startsWith("账户充值\n100.0\n在线支付(CZ"));
    }
}
