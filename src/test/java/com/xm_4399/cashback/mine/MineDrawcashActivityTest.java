/*
 * Checks MineDrawcashActivity against TestServer: a successful draw, the amount rules, the
 * redirects when the Alipay account or phone is missing, and the expired-login path. user() logs
 * in a new account and then edits that account's server record. open() builds the page and waits
 * until it either finishes or shows the expected balance, so every test starts from a known server
 * state. The success test follows the flow into PaymentDetailActivity by building it from the
 * intent the page started.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class MineDrawcashActivityTest {

    @After
    public void tearDown() {
        // Restores the shared statics that loginFresh changed.
        MineSteps.reset();
    }

    /** A new logged-in user with the given server-side balance, Alipay account and phone. */
    private static Api.User user(int jifenbao, String alipay, String phone) {
        MineSteps.loginFresh();
        // Balance, Alipay account and phone are set on the server record after login, so the page
        // reads these values when it loads.
        Api.User u = TestServer.start().api().userByToken(UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getBindUserToken());
        u.jifenbao = jifenbao;
        u.alipay = alipay;
        u.phone = phone;
        return u;
    }

    private static MineDrawcashActivity open(int balance) {
        MineDrawcashActivity page = Robolectric.buildActivity(MineDrawcashActivity.class).setup().get();
        TextView shown = (TextView) page.findViewById(R.id.drawcash_balance);
        // Either outcome ends the wait. The page finishes when a redirect is due, and otherwise
        // shows the server's balance.
        TestServer.waitFor(() -> page.isFinishing() || shown.getText().toString().equals("" + balance));
        return page;
    }

    /** M5: a draw goes out with `tixian`, the balance drops, and the dialog leads to the expense tab. */
    @Test
    public void drawCashLowersBalanceAndShowsTheExpense() {
        Api.User u = user(1000, MineSteps.fresh("d") + "@example.com", "13900001111");
        MineDrawcashActivity page = open(1000);
        ((EditText) page.findViewById(R.id.drawcash_num)).setText("300");
        // Draws 300 of 1000, and the success dialog showing marks the request as done.
        page.findViewById(R.id.drawcash_confirm).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // 1000 minus 300 is 700, and the page, UserPrefs and the server record must all agree on
        // it.
        assertEquals("700", ((TextView) page.findViewById(R.id.drawcash_balance)).getText().toString());
        assertEquals("700", UserPrefs.getInstance(page).getJifenbao());
        assertEquals(700, u.jifenbao);

        // The dialog's single confirm button closes the page and starts PaymentDetailActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm_single).performClick();
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class, next).setup().get();
        // Index 1 is the second tab, which the intent from the draw page selects.
        assertEquals(1, ((TabHost) detail.findViewById(android.R.id.tabhost)).getCurrentTab());
        ListView out = (ListView) detail.findViewById(R.id.tab2).findViewById(R.id.payment_in_list);
        // Reads adapter position 1 once the list has more than two items, and expects the 300 draw
        // there.
        TestServer.waitFor(() -> out.getAdapter().getCount() > 2);
        TextView row = (TextView) out.getAdapter().getView(1, null, out).findViewById(R.id.payment_num);
        assertTrue(row.getText().toString().contains("300"));
    }

    /** The amount must be 50 or more, within the balance and at most 50000, else nothing can be sent. */
    @Test
    public void amountChecks() {
        user(60000, MineSteps.fresh("d") + "@example.com", "13900001112");
        MineDrawcashActivity page = open(60000);
        EditText amount = (EditText) page.findViewById(R.id.drawcash_num);
        // With 60000 available, the field is prefilled with 50000, the single-draw cap, not the
        // whole balance.
        assertEquals("50000", amount.getText().toString());
        Button confirm = (Button) page.findViewById(R.id.drawcash_confirm);
        TextView prompt = (TextView) page.findViewById(R.id.drawcash_prompt);
        // Each pair is a typed amount and the prompt it must produce. 49 is under 50, 60001 is
        // over the 60000 balance, and 50001 is within the balance but over the 50000 cap. "abc"
        // gets the same prompt as 49.
        String[][] cases = {{"49", "请输入大于或等于50的集分宝数"}, {"60001", "请输入小于或等于余额的集分宝数"},
                {"50001", "一次性提现不能超过50000集分宝哦"}, {"abc", "请输入大于或等于50的集分宝数"}, {"50", "最小提现集分宝数为50"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            assertEquals(c[1], prompt.getText().toString());
            // Confirm is enabled only for an amount that passes every check, which among these
            // cases is 50 alone.
            assertEquals(c[0].equals("50"), confirm.isEnabled());
        }
    }

    /** No Alipay account -> the Alipay page; a phone needed -> BindPhoneActivity, both marked "from draw cash". */
    @Test
    public void missingAlipayOrPhoneLeadsToItsPage() {
        // No Alipay account and no phone: the page must finish and send the user to bind the
        // account first.
        user(1000, "", "");
        MineDrawcashActivity page = open(1000);
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MineAlipayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("drawcash", next.getStringExtra("extra_string_key_bind_alipay"));

        // An account but still no phone: now the phone binding page comes next.
        user(1000, MineSteps.fresh("d") + "@example.com", "");
        page = open(1000);
        assertTrue(page.isFinishing());
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("drawcash", next.getStringExtra("extra_string_key_bind_phone"));
    }

    /** An expired login (333 from `tixian`) opens the Taobao login with the server's message, type 33. */
    @Test
    public void expiredLoginAsksForTaobaoLoginAgain() {
        Api.User u = user(1000, MineSteps.fresh("d") + "@example.com", "13900001113");
        MineDrawcashActivity page = open(1000);
        // The token is swapped only after the page has loaded, so only the tixian request meets
        // the expired session.
        UserPrefs.getInstance(page).setBindUserToken("expired-token");
        ((EditText) page.findViewById(R.id.drawcash_num)).setText("100");
        page.findViewById(R.id.drawcash_confirm).performClick();
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TaoAuthorizeActivity.class.getName(), login.intent.getComponent().getClassName());
        // Request code 1009 and callback type 33 are what the page passes to TaoAuthorizeActivity
        // in this case.
        assertEquals(1009, login.requestCode);
        assertEquals(33, login.intent.getIntExtra("extra_login_callback_type", 0));
        assertEquals("登录已过期，请重新登录淘宝账号", login.intent.getStringExtra("extra_login_prompt"));
        // The refused draw leaves the server balance at 1000, and the page stays open.
        assertEquals(1000, u.jifenbao);
        assertFalse(page.isFinishing());
    }
}
