package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivan.CommManager;
import com.ralvivan.DialogHelper;
import com.ralvivan.Preferences;
import com.ralvivan.SpeedTestManager;
import com.ralvivan.SpeedTestSettingDialog;
import com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivity;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.stub.SpeedModuleStub;
import com.ralvivan.stub.UpdateServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The speed-test screen and its chain down to the stand-in module, driven through the activity. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {

    private UpdateServerStub update;
    private SpeedModuleStub module;
    private ActivityController<P2plusSpeedTestActivity> screen;
    private P2plusSpeedTestActivity act;

    @Before
    public void setUp() throws Exception {
        AppPlatform.setUp();
        update = new UpdateServerStub();
        update.start();
        CommManager.UpdateUrlType.Apk_updata_url.setUrl(update.url());
        module = new SpeedModuleStub();
        module.reportIntervalMs = 50;
        module.power = AppPlatform.speedModulePower();
    }

    @After
    public void tearDown() throws Exception {
        module.stop();
        update.stop();
        AppPlatform.tearDown();
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private void open() {
        screen = Robolectric.buildActivity(P2plusSpeedTestActivity.class).setup();
        act = screen.get();
    }

    /** The settings dialog's inputs. */
    static final class Settings {
        final AlertDialog d = SpeedTestSettingDialog.settingDialog;
        final android.widget.RadioGroup netMethodGroup = (android.widget.RadioGroup) d.findViewById(R.id.netmethod);
        final EditText accountEdit = (EditText) d.findViewById(R.id.editText_account);
        final EditText passwordEdit = (EditText) d.findViewById(R.id.editText_password);
        final EditText staticIpEdit = (EditText) d.findViewById(R.id.editText_static_ip);
        final EditText threadNumEdit = (EditText) d.findViewById(R.id.editText_threadnumber);
        final EditText testTimeEdit = (EditText) d.findViewById(R.id.editText_testtime);
        final EditText urlEdit = (EditText) d.findViewById(R.id.editText_URL);
    }

    /** Enters the screen, the module boots and reports, and the settings dialog opens. */
    private Settings enter() throws Exception {
        module.start();
        open();
        waitFor("settings dialog", () -> SpeedTestSettingDialog.settingDialog != null
                && SpeedTestSettingDialog.settingDialog.isShowing(), 30000);
        return new Settings();
    }

    private static AlertDialog helperDialog() {
        return DialogHelper.getDialog();
    }

    private static String helperMessage() {
        AlertDialog d = DialogHelper.getDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private void confirmSettings() {
        SpeedTestSettingDialog.settingDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedThenInstalled() throws Exception {
        update.offeredVersion = "1.4.0";
        new File(AppPlatform.deviceRoot(), "storage/sdcard0").mkdirs();
        open();
        waitFor("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
        assertTrue(update.requests().get(0).contains("\"software_marker\":\"GigabitUpdate\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("install", () -> act.isFinishing(), 10000);
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(update.apk.length, new File(AppPlatform.deviceRoot(), "storage/sdcard0/Bigspeedtest.apk").length());
    }

    @Test
    public void aDownloadThatCannotBeStoredReportsAndCloses() throws Exception {
        update.offeredVersion = "1.4.0"; // no SD card folder under the device root
        open();
        waitFor("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("closed", () -> act.isFinishing(), 10000);
        assertEquals(act.getString(R.string.key_downloaderr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionWithATwoDigitPartIsOffered() throws Exception {
        update.offeredVersion = "1.10.0"; // newer than the app's 1.3.1, though lower as text
        open();
        waitFor("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
    }

    @Test
    public void anOlderOfferedVersionGoesOnToModuleInit() throws Exception {
        update.offeredVersion = "1.0.9";
        enter();
        assertFalse(act.isFinishing());
    }

    @Test
    public void anUnreachableUpdateServerGoesOnToModuleInit() throws Exception {
        update.stop();
        enter();
        assertFalse(act.isFinishing());
    }

    @Test
    public void theModulesInfoIsSavedAndTheSettingsDialogOpens() throws Exception {
        module.regionNo = "320000";
        module.softVersion = "2.3";
        module.mac = "00:1A:06:00:00:42";
        enter();
        assertTrue(AppPlatform.speedModulePower().getAsBoolean());
        assertEquals("320000", Preferences.getString(act, "region", ""));
        assertEquals("Ver2.3", Preferences.getString(act, "speetSoftVer", ""));
        assertEquals("00:1A:06:00:00:42", Preferences.getString(act, "speedmoduleMac", ""));
    }

    @Test
    public void noModuleInfoWithinTheTimeoutReports225() throws Exception {
        SpeedTestManager.longTimeout = 1500;
        module.pushInfoOnConnect = false;
        module.start();
        open();
        waitFor("225 dialog", () -> act.getString(R.string.key_modeerr_restart).equals(helperMessage()), 10000);
        assertEquals(225, DialogHelper.currentType);
    }

    @Test
    public void pppoeWithAWrongPasswordSends0xA6AndReports115() throws Exception {
        Settings dialog = enter();
        dialog.netMethodGroup.check(R.id.radio_PPPOE);
        dialog.accountEdit.setText("user1");
        dialog.passwordEdit.setText("wrong");
        module.pppoeUser = "user1";
        module.pppoePassword = "secret";
        confirmSettings();
        waitFor("115 dialog", () -> "用户名密码错误".equals(helperMessage()), 10000);
        JSONObject sent = new JSONObject(SpeedModuleStub.payloadText(module.lastReceived(0xA6), "UTF-8"))
                .getJSONObject("param");
        assertEquals("0xC3", sent.getString("networkMode"));
        assertEquals("user1", sent.getString("pppoeName"));
        assertEquals(115, DialogHelper.currentType);
    }

    @Test
    public void aGoodNetConfigStartsTheUpgradeAndItsStatusIsShown() throws Exception {
        module.serverFirmware = "1.1";
        enter();
        confirmSettings(); // DHCP by default
        waitFor("17 dialog", () -> "升级成功".equals(helperMessage()), 10000);
        assertEquals(17, DialogHelper.currentType);
        JSONObject sent = new JSONObject(SpeedModuleStub.payloadText(module.lastReceived(0x2E), "UTF-8"));
        assertTrue(sent.getJSONObject("param").has("meid"));
        assertEquals("1.1", module.firmware);
    }

    private void configured(Settings dialog, int threads, int seconds, String url) throws Exception {
        dialog.threadNumEdit.setText(String.valueOf(threads));
        dialog.testTimeEdit.setText(String.valueOf(seconds));
        dialog.urlEdit.setText(url);
        confirmSettings();
        waitFor("upgrade status", () -> DialogHelper.currentType == 17, 10000);
    }

    @Test
    public void theStartFrameCarriesTheDialogsValuesAndReportsReachTheScreen() throws Exception {
        configured(enter(), 7, 4, "http://127.0.0.1/big.bin");
        act.startSpeedTest(4);
        JSONObject p = new JSONObject(SpeedModuleStub.payloadText(module.awaitReceived(0x0C, 5000), "UTF-8"))
                .getJSONObject("param");
        assertEquals(7, p.getInt("threadnumber"));
        assertEquals(4, p.getInt("testtime"));
        assertEquals("http://127.0.0.1/big.bin", p.getString("url"));
        waitFor("result dialog", () -> DialogHelper.currentType == 195, 10000);
        assertTrue(helperMessage().startsWith("测速结束"));
        assertTrue(helperMessage().contains(act.getString(R.string.key_avg_speed)));
        SpeedometerGauge gauge = (SpeedometerGauge) act.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        assertEquals(0.0, gauge.getSpeed(), 0.001);
        TextView avg = (TextView) act.findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
        assertTrue(avg.getText().toString().endsWith("Mbps"));
        assertTrue(act.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        assertFalse(act.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled());
    }

    @Test
    public void stopSends0xA8AndTheReplyResetsTheButtons() throws Exception {
        module.reportIntervalMs = 300;
        configured(enter(), 2, 30, "http://127.0.0.1/big.bin");
        act.startSpeedTest(30);
        waitFor("live report", () -> act.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled(), 10000);
        act.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).performClick();
        assertNotNull(module.awaitReceived(0xA8, 5000));
        waitFor("buttons reset", () -> act.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled()
                && !act.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled(), 10000);
        assertFalse(module.isTesting());
    }

    @Test
    public void confirmingTheFinalResultUploadsWithoutTouchingTheModule() throws Exception {
        configured(enter(), 1, 2, "http://127.0.0.1/a.bin");
        act.startSpeedTest(2);
        waitFor("result dialog", () -> DialogHelper.currentType == 195, 10000);
        int before = module.received().size();
        helperDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(before, module.received().size());
        assertFalse(act.isFinishing());
    }

    @Test
    public void backTwiceThenOkShutsTheModuleDownAndCloses() throws Exception {
        enter();
        act.onBackPressed();
        act.onBackPressed();
        assertEquals(P2plusSpeedTestActivity.EXIT_REQUEST_CODE, DialogHelper.currentType);
        helperDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("screen closed", () -> act.isFinishing(), 20000);
        assertTrue(module.sawPowerOffNotice());
        assertFalse(AppPlatform.speedModulePower().getAsBoolean());
        waitFor("link closed", () -> !module.isConnected(), 5000);
        AppPlatform.shutDown = true;
    }

    @Test
    public void screenOffShutsDownAndAsksToRestart() throws Exception {
        enter();
        act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor("restart dialog", () -> act.getString(R.string.key_checkunusual_cutdown_restart).equals(helperMessage()), 20000);
        assertTrue(module.sawPowerOffNotice());
        assertFalse(AppPlatform.speedModulePower().getAsBoolean());
        helperDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        AppPlatform.shutDown = true;
    }

    @Test
    public void theModulesOwnRequestsAreAnswered() throws Exception {
        enter();
        module.askTime();
        module.askMeid();
        String time = new JSONObject(SpeedModuleStub.payloadText(module.awaitReceived(0xC1, 5000), "UTF-8"))
                .getJSONObject("param").getString("time");
        assertTrue(time.matches("\\d{14}"));
        assertNotNull(new JSONObject(SpeedModuleStub.payloadText(module.awaitReceived(0x0E, 5000), "UTF-8"))
                .getJSONObject("param").get("meid"));
        module.demandUpgrade();
        waitFor("must-upgrade dialog", () -> act.getString(R.string.key_must_upgrade).equals(helperMessage()), 5000);
        assertEquals(0, DialogHelper.currentType);
    }

    @Test
    public void settingsDialogClampsThreadsAndTimeAndRefusesAnEmptyUrl() throws Exception {
        Settings dialog = enter();
        dialog.urlEdit.setText("");
        confirmSettings();
        assertEquals("URL不可为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertNull(module.lastReceived(0xA6));

        Thread.sleep(Preferences.KEY_INTERVAL + 50);
        dialog.threadNumEdit.setText("0");
        dialog.testTimeEdit.setText("45");
        dialog.urlEdit.setText("http://127.0.0.1/a.bin");
        confirmSettings();
        assertEquals("1", dialog.threadNumEdit.getText().toString());
        assertEquals("30", dialog.testTimeEdit.getText().toString());
        assertEquals(act.getString(R.string.key_test_time_less_than_30), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Preferences.getInt(act, "threadnumber", -1));
        assertEquals(30, Preferences.getInt(act, "testtime", -1));
        assertNotNull(module.awaitReceived(0xA6, 5000));
    }

    @Test
    public void settingsDialogRefusesABadStaticAddress() throws Exception {
        Settings dialog = enter();
        dialog.netMethodGroup.check(R.id.radio_STAICIP);
        dialog.staticIpEdit.setText("192.168.300.5");
        confirmSettings();
        assertEquals(act.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertNull(module.lastReceived(0xA6));
    }
    @Test
    public void liveReportsKeepTheTimeoutAwayDuringALongTest() throws Exception {
        module.reportIntervalMs = 100;
        configured(enter(), 1, 30, "http://127.0.0.1/a.bin");
        SpeedTestManager.longTimeout = 1000;
        act.startSpeedTest(30);
        waitFor("result dialog", () -> DialogHelper.currentType == 195, 15000);
    }

    @Test
    public void aSecondSilenceIsReportedAfterAFirstTimeout() throws Exception {
        SpeedTestManager.longTimeout = 1000;
        module.pushInfoOnConnect = false;
        module.start();
        open();
        waitFor("first 225", () -> DialogHelper.currentType == 225 && DialogHelper.getDialog() != null, 10000);
        module.pushInfo();
        waitFor("settings dialog", () -> DialogHelper.getDialog() == null
                && SpeedTestSettingDialog.settingDialog != null, 10000);
        module.answering = false;
        SpeedTestSettingDialog.settingDialog.dismiss();
        act.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
        assertNotNull(module.awaitReceived(0x2E, 5000));
        waitFor("second 225", () -> DialogHelper.currentType == 225 && DialogHelper.getDialog() != null, 10000);
    }
}
