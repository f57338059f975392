package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.Preferences;
import com.ralvivan.speedtest.activities.MultipleFunctionSelectActivity;
import com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivity;
import com.ralvivan.speedtest.activities.TwoCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, its About dialog and the MAC code screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private MultipleFunctionSelectActivity launch() {
        return Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().get();
    }

    private TextView aboutText(AlertDialog about, int id) {
        return (TextView) about.findViewById(id);
    }

    private AlertDialog openAbout(MultipleFunctionSelectActivity act) {
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void speedTestButtonOpensTheSpeedTestScreen() {
        MultipleFunctionSelectActivity act = launch();
        act.findViewById(R.id.button_speettest).performClick();
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(P2plusSpeedTestActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
    }

    @Test
    public void aboutShowsModuleFactsFromPreferencesAndTheAppVersion() {
        MultipleFunctionSelectActivity act = launch();
        Preferences.putString(act, "region", "320000");
        Preferences.putString(act, "speetSoftVer", "Ver2.1");
        Preferences.putString(act, "speedmoduleMac", "00:1A:06:AB:CD:EF");
        AlertDialog about = openAbout(act);
        assertTrue(about.isShowing());
        assertEquals("320000", aboutText(about, R.id.textView_regionNo).getText().toString());
        assertEquals("Ver2.1", aboutText(about, R.id.textView_speettestVer).getText().toString());
        assertEquals("00:1A:06:AB:CD:EF", aboutText(about, R.id.id_SpeedMoudleMac).getText().toString());
        assertEquals("1.3.1", aboutText(about, R.id.idversionname).getText().toString());
    }

    @Test
    public void tappingTheMacOpensItsCodeAndChineseTextOnlyWarns() {
        MultipleFunctionSelectActivity act = launch();
        Preferences.putString(act, "speedmoduleMac", "00:1A:06:AB:CD:EF");
        AlertDialog about = openAbout(act);
        aboutText(about, R.id.id_SpeedMoudleMac).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(TwoCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00:1A:06:AB:CD:EF", next.getStringExtra("mac"));

        TwoCodeActivity code = Robolectric.buildActivity(TwoCodeActivity.class, next).setup().get();
        assertEquals("00:1A:06:AB:CD:EF", ((TextView) code.findViewById(R.id.textView_mac)).getText().toString());
        Bitmap bmp = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        assertTrue(bmp.getWidth() > 0);

        Preferences.putString(act, "speedmoduleMac", "未知");
        about = openAbout(act);
        aboutText(about, R.id.id_SpeedMoudleMac).performClick();
        assertEquals("生成条形码的时刻不能是中文", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void backTwiceAsksToExitAndOkFinishes() {
        ActivityController<MultipleFunctionSelectActivity> c =
                Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup();
        MultipleFunctionSelectActivity act = c.get();
        act.onBackPressed();
        assertEquals(act.getString(R.string.key_double_click_exit_test), ShadowToast.getTextOfLatestToast());
        act.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals(act.getString(R.string.key_areyousure_exit), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }
}
