/*
 * Robolectric tests check SettingsActivity against TestServer: the version check and APK download,
 * forced and optional update prompts opened through DeepLinkRouter, choosing an app store for
 * rating, and the logged-in account rows. Before each test, the device gets a fresh Android ID,
 * MainActivity's cached device values are cleared, external storage is mounted with registered
 * space, and the server offers version "2.1.0" with a forced-update list of "0.9". Tests run in
 * name order, so the account test runs first. click() waits out the rows' tap guard and flushes
 * the main looper.
 */
package com.xm_4399.cashback.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.message.PushAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.LoginForTest;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

// The account test runs first: replies to an earlier test's screens could still land during it in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The Robolectric application, used for system services, the package manager, broadcasts and
     * the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newDeviceWithSdCard() throws InterruptedException {
        TestServer.start();
        Thread.sleep(300); // replies still on their way from an earlier test's screens land first
        shadowOf(Looper.getMainLooper()).idle();
        // A random ANDROID_ID, with the static deviceId and deviceKey cleared, makes this test's
        // device values differ from the previous test's.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + UUID.randomUUID());
        MainActivity.deviceId = null;
        MainActivity.deviceKey = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks with 500 free and 500 available for the storage directory, so the
        // download finds a mounted card with space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        // The first argument is the offered version; the second is the list of versionNames that
        // must update, which leaves this app's version out, so the update is optional.
        TestServer.start().api().setVersion("2.1.0", "0.9");
    }

    /** Settings as a user opens it: the Mine tab, then its settings row. */
    static SettingsActivity openFromMineTab() {
        // Follows the user's path: Mine tab, then its settings row, then a SettingsActivity built
        // from the intent that row started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_settings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(510); // the settings rows ignore a second tap within 500 ms
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object root, int id) {
        // The root must be an Activity or a Dialog; any other type fails the cast.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** T1: new_ver says there is a new version; confirm downloads the APK with a notification and offers the install. */
    @Test
    public void newVersionIsDownloadedWithNotificationAndInstallOffered() throws Exception {
        SettingsActivity settings = openFromMineTab();
        // The version row changes to its new-version text once new_ver replies.
        TestServer.waitFor(() -> "有新版本".equals(text(settings, R.id.setting_version)));

        click(settings.findViewById(R.id.setting_update));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update dialog's title carries the offered version, and cancel is visible because the
        // update is optional.
        assertEquals("发现新版本（2.1.0）", text(dialog, R.id.settings_update_dialog_title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.settings_update_dialog_cancel).getVisibility());
        click(dialog.findViewById(R.id.settings_update_dialog_confirm));
        // After confirming, the confirm button switches to its background-update label.
        assertEquals("后台更新", text(dialog, R.id.settings_update_dialog_confirm));

        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it before
        // it is read.
        TestServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Downloads go to the storage directory under yilan/Version/yilan_<version>.apk; for 2.1.0
        // that is yilan_2.1.0.apk.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "yilan/Version/yilan_2.1.0.apk"), apk);
        assertEquals(20480, apk.length()); // data.json version.apk_size
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification uses id 10; the dialog has closed by the time the install is
        // offered.
        assertNotNull(shadowOf(nm).getNotification(10));
        assertFalse(dialog.isShowing());
    }

    /** Forced update (need holds this versionName): only one confirm, not cancelable; the automatic check asks otherwise only on WIFI. */
    @Test
    public void forcedUpdateHasNoCancelAndAutoCheckAsksOnlyOnWifi() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The forced-update list now contains this app's own versionName.
        TestServer.start().api().setVersion("2.1.0", "0.9," + CommonUtils.getVersionName(app));
        DeepLinkRouter.handleUri(host, "byby://system/update/", "");
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog forced = ShadowDialog.getLatestDialog();
        // A forced update hides both buttons of the pair, shows the single-confirm layout and
        // cannot be cancelled.
        assertEquals(View.GONE, forced.findViewById(R.id.settings_update_dialog_cancel).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.settings_update_dialog_confirm).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.settings_update_dialog_confirm_single_layout).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.dismiss();

        // Back to an optional update, checked while the active network is mobile.
        TestServer.start().api().setVersion("2.1.0", "0.9");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DeepLinkRouter.handleUri(host, "byby://system/update/", "");
        // Nothing can be awaited when no dialog is expected, so the test sleeps, idles, and checks
        // that the forced dialog is still the latest.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(forced, ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeepLinkRouter.handleUri(host, "byby://system/update/", "");
        // On WIFI the check does show a new dialog, which is cancellable and closes on cancel.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != forced);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(optional).isCancelable());
        click(optional.findViewById(R.id.settings_update_dialog_cancel));
        assertFalse(optional.isShowing());
    }

    /**
     * Registers a package with the shadow package manager so the settings screen finds it as an
     * installed store.
     */
    private static void installStore(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Rate us: no store gives a toast, one store opens at once, several give the grid to pick from. */
    @Test
    public void storeChoiceFollowsInstalledStores() throws Exception {
        // No store is installed yet, so the rate row only shows the not-found toast.
        SettingsActivity none = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(none.findViewById(R.id.setting_market));
        assertEquals("没有找到应用商店", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());

        installStore("com.xiaomi.market");
        SettingsActivity one = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(one.findViewById(R.id.setting_market));
        Intent market = shadowOf(one).getNextStartedActivity();
        assertEquals("market://details?id=com.xm_4399.cashback", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());

        installStore("com.wandoujia.phoenix2");
        SettingsActivity two = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(two.findViewById(R.id.setting_market));
        // With two stores, nothing starts; a popup grid lists both.
        assertNull(shadowOf(two).getNextStartedActivity());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.settings_market_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid order is not assumed; the index of the second store's package is looked up.
        int pick = "com.wandoujia.phoenix2".equals(((com.xm_4399.cashback.settings.entity.MyAppInfo) grid.getAdapter().getItem(0)).getAppPackage()) ? 0 : 1;
        grid.performItemClick(null, pick, pick);
        assertEquals("com.wandoujia.phoenix2", shadowOf(two).getNextStartedActivity().getPackage());
        assertFalse(popup.isShowing());
    }

    /** Logged in: ID and invite QR code, copy, push switch, clear cache, then logout clears the session and tells MainActivity. */
    @Test
    public void accountIdQrCopyPushClearCacheAndLogout() throws Exception {
        BindAliUserInfo.AliUserInfo user = LoginForTest.login(app, "");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The expected row text is "ID:" followed by the rearranged user id.
        String id = "ID:" + CommonUtils.rearrangeCode(user.getUser_id());
        TestServer.waitFor(() -> id.equals(text(settings, R.id.setting_user_id)));
        // Reads the QR image's pixels and decodes them with the zxing QRCodeReader; the text must
        // be the event URL for the user's inviter.
        Bitmap qr = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.setting_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(ApiUrls.getEventUrl(UserPrefs.getInstance(app).getInviter()), qrText);

        click(settings.findViewById(R.id.setting_user_id));
        // Tapping the ID row copies the id, ";\n", the device label and deviceId.
        assertEquals(id + ";\n设备号:" + MainActivity.deviceId, CommonUtils.getClipboardText(app));
        click(settings.findViewById(R.id.setting_ver_code));
        // The version-code row shows the same details in setting_user_info, without the semicolon.
        assertEquals(id + "\n设备号:" + MainActivity.deviceId, text(settings, R.id.setting_user_info));
        // Clears the clipboard so the next check proves the copy button wrote to it.
        CommonUtils.copyToClipboard(app, "");
        click(settings.findViewById(R.id.setting_user_copy));
        assertEquals(id + ";\n设备号:" + MainActivity.deviceId, CommonUtils.getClipboardText(app));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        CompoundButton push = (CompoundButton) settings.findViewById(R.id.setting_push);
        // Turning the switch on first means the change to off fires the listener whatever its
        // starting state; off disables PushAgent and the stored setting, and on enables PushAgent
        // again.
        push.setChecked(true);
        push.setChecked(false);
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertFalse(UserPrefs.getInstance(app).isSettingPush());
        push.setChecked(true);
        assertTrue(PushAgent.getInstance(app).isEnabled());

        // A file in the cache directory that the clear row must delete.
        File cached = new File(app.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        click(settings.findViewById(R.id.setting_clear));
        assertFalse(cached.exists());
        assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());

        click(settings.findViewById(R.id.setting_user_logout));
        // Confirming logout clears the bind token and finishes the screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm));
        assertEquals("", UserPrefs.getInstance(app).getBindUserToken());
        assertTrue(settings.isFinishing());
        // The last broadcast is mineDotAction, with the logout flag true and the dot flag false.
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(MainActivity.mineDotAction, told.getAction());
        assertTrue(told.getBooleanExtra(MainActivity.extraLogoutUser, false));
        // The default of true makes an absent extra fail this check.
        assertFalse(told.getBooleanExtra(MainActivity.extraMineDotShow, true));
    }
}
