/*
 * Exercises the account binding and changing screens, MineAlipayDetailActivity and
 * MineAlipayModify, against TestServer. me() reads the server's user record, so each check sees
 * what an action stored. Each test logs in a new device and account with MineSteps.loginFresh,
 * then opens the page with a flag extra naming where it was started from. It waits for the loading
 * layout to go before touching the form. bind() fills the account field, taps confirm, and
 * confirms a dialog only if a new one appeared, so input the page refuses on its own passes
 * through without a confirmation.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class MineAlipayDetailActivityTest {

    @After
    public void tearDown() {
        // Restores the static open id and device id that loginFresh changed, so later tests in the
        // same JVM start from the defaults.
        MineSteps.reset();
    }

    private static MineAlipayDetailActivity open(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineAlipayDetailActivity.class)
                .putExtra("extra_string_key_bind_alipay", flag);
        MineAlipayDetailActivity page = Robolectric.buildActivity(MineAlipayDetailActivity.class, intent).setup().get();
        // Waiting until the loading layout is GONE lets the later checks see which fragment the
        // page settled on.
        TestServer.waitFor(() -> page.findViewById(R.id.mine_alipay_loading_layout).getVisibility() == View.GONE);
        return page;
    }

    /** Types the account into the bind fragment and confirms it in the dialog, if one shows. */
    private static void bind(MineAlipayDetailActivity page, String account) {
        // Keeps the newest dialog so that one left over from an earlier step is not taken for a
        // confirmation raised by this tap.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.alipay_id)).setText(account);
        page.findViewById(R.id.alipay_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No new dialog means the page refused the input itself, for example with the bad-format
        // toast, so there is nothing to confirm.
        if (dialog != before) {
            dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        }
    }

    private static Api.User me() {
        // Finds the server-side user by the token stored at login. Tests both read this record and
        // assign its alipay field to set up cases.
        return TestServer.start().api().userByToken(UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getBindUserToken());
    }

    private static String newEmail() {
        // The random eight-character suffix keeps each address unused on the server across tests.
        return MineSteps.fresh("ali") + "@example.com";
    }

    private static boolean marked(EditText field) {
        // Compares constant states, not drawables, because getDrawable returns a new Drawable on
        // each call. Equal states mean the field carries the my_edittext_focus_bg background that
        // marks a field at fault.
        return field.getBackground().getConstantState()
                == field.getContext().getDrawable(R.drawable.my_edittext_focus_bg).getConstantState();
    }

    /** M4: no account -> bind (`alipay`); an account -> review status (`alipay_info`) -> change it (`modify_alipay`). */
    @Test
    public void bindThenCheckAndModifyTheAlipayAccount() {
        MineSteps.loginFresh();
        MineAlipayDetailActivity page = open("bindAlipay");
        assertEquals(View.VISIBLE, page.findViewById(R.id.mine_alipay_bind_fragment).getVisibility());
        String account = newEmail();
        bind(page, account);
        // A successful bind finishes the page and shows a toast. The new account is then found on
        // the server record.
        TestServer.waitFor(page::isFinishing);
        assertEquals("支付宝绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, me().alipay);

        // Opening again with the same flag now shows the check fragment, because an account is
        // bound.
        MineAlipayDetailActivity check = open("bindAlipay");
        assertEquals(View.VISIBLE, check.findViewById(R.id.mine_alipay_check_fragment).getVisibility());
        assertEquals(UserPrefs.getInstance(check).getAli(), ((TextView) check.findViewById(R.id.mine_alipay_check_id)).getText().toString());
        View prompt = check.findViewById(R.id.mine_alipay_check_prompt_layout);
        // The prompt layout becomes enabled once the page has its data, and only then does the
        // prompt text hold the remaining-change count checked next.
        TestServer.waitFor(prompt::isEnabled);
        assertTrue(((TextView) check.findViewById(R.id.mine_alipay_check_prompt)).getText().toString().contains("本月还可修改3次"));
        prompt.performClick();
        ShadowActivity.IntentForResult started = shadowOf(check).getNextStartedActivityForResult();
        // The modify screen is started for a result with request code 100. Its result is handed
        // back to the check page with receiveResult further down.
        assertEquals(100, started.requestCode);

        // Builds MineAlipayModify from the started intent, as the system would when launching it.
        MineAlipayModify modify = Robolectric.buildActivity(MineAlipayModify.class, started.intent).setup().get();
        String newAccount = newEmail();
        ((EditText) modify.findViewById(R.id.minealipay_modify_old_id)).setText(account);
        ((EditText) modify.findViewById(R.id.minealipay_modify_new_id)).setText(newAccount);
        ((EditText) modify.findViewById(R.id.minealipay_modify_new_id_again)).setText(newAccount);
        modify.findViewById(R.id.minealipay_modify_commit).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals(newAccount, me().alipay);
        assertEquals(newAccount.substring(0, 2) + "***@example.com", UserPrefs.getInstance(modify).getAli());
        // Hands the modify screen's result code back with no data. The check page answers with a
        // toast and by finishing.
        shadowOf(check).receiveResult(started.intent, shadowOf(modify).getResultCode(), null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }

    /**
     * Bind: neither digits nor e-mail is refused at once; the server's "-1" (bad format) and "-2"
     * (another user's account) are told; from draw cash a new account leads on to the phone binding.
     */
    @Test
    public void bindRefusesBadOrTakenAccountsAndGoesOnToThePhone() {
        MineSteps.loginFresh();
        String taken = newEmail();
        // Gives the first account an address on the server, so the second account's attempt to
        // bind it is refused as taken.
        me().alipay = taken;
        // A second login replaces the first, so the taken address now belongs to another user.
        MineSteps.loginFresh();
        // The drawcash flag makes a successful bind lead on to BindPhoneActivity.
        MineAlipayDetailActivity page = open("drawcash");

        Dialog before = ShadowDialog.getLatestDialog();
        bind(page, "ab.c");
        // "ab.c" is neither digits nor an address, so the page refuses it without a confirmation
        // dialog and shows the format toast.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("格式不对，需要邮箱或是手机格式", ShadowToast.getTextOfLatestToast());
        // Clears toasts so the next wait cannot pass on the toast just shown.
        ShadowToast.reset();
        // "12345" is all digits and so is sent to the server. The same format toast comes back
        // only after the request, which is why the test waits for it.
        bind(page, "12345");
        TestServer.waitFor(() -> "格式不对，需要邮箱或是手机格式".equals(ShadowToast.getTextOfLatestToast()));
        bind(page, taken);
        TestServer.waitFor(() -> "该支付宝账号已经绑定到其他账号了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused binds leave the second account with no address on the server.
        assertEquals("", me().alipay);
        assertFalse(page.isFinishing());

        // An eleven-digit number starting with 138, with random last eight digits so it is unused
        // on the server.
        bind(page, "138" + String.format("%08d", new java.util.Random().nextInt(100000000)));
        TestServer.waitFor(page::isFinishing);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The phone page receives the same drawcash flag.
        assertEquals("drawcash", next.getStringExtra("extra_string_key_bind_phone"));
    }

    /** Modify: local checks mark the field at fault before sending; the server's 302 and 304 mark old and new. */
    @Test
    public void modifyMarksTheWrongField() {
        MineSteps.loginFresh();
        String other = newEmail();
        me().alipay = other;
        MineSteps.loginFresh();
        String mine = newEmail();
        me().alipay = mine;
        // Each row holds the old account, the new account, the repeated new account (empty means
        // the same as new), and the field that must end up marked. The five rows are a malformed
        // old account, a mismatched repeat, new equal to old, an old account that is not the
        // user's, and another user's address as the new one.
        String[][] cases = {
                {"abc", newEmail(), "", "old"},
                {mine, "13812345678", "13812345679", "again"},
                {mine, mine, mine, "new"},
                {newEmail(), "13812345678", "13812345678", "old"},
                {mine, other, other, "new"}};
        for (String[] c : cases) {
            // A new MineAlipayModify for each case, so a mark left from the previous case cannot
            // satisfy the wait.
            MineAlipayModify modify = Robolectric.buildActivity(MineAlipayModify.class).setup().get();
            EditText[] fields = {(EditText) modify.findViewById(R.id.minealipay_modify_old_id),
                    (EditText) modify.findViewById(R.id.minealipay_modify_new_id),
                    (EditText) modify.findViewById(R.id.minealipay_modify_new_id_again)};
            fields[0].setText(c[0]);
            fields[1].setText(c[1]);
            // An empty third column copies the new account, so the repeat field matches unless the
            // case tests a mismatch.
            fields[2].setText(c[2].isEmpty() ? c[1] : c[2]);
            // Maps the expected field to an index into fields: old is 0, new is 1, anything else
            // (again) is 2.
            int wrong = "old".equals(c[3]) ? 0 : "new".equals(c[3]) ? 1 : 2;
            modify.findViewById(R.id.minealipay_modify_commit).performClick();
            // Waits rather than asserts, since a refusal from the server marks the field only
            // after the request returns.
            TestServer.waitFor(() -> marked(fields[wrong]));
            assertFalse(modify.isFinishing());
        }
        // None of the refused changes reached the server, so the account still holds its own
        // address.
        assertEquals(mine, me().alipay);
    }
}
