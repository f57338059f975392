package com.ralvivan.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvivan.CommManager;
import com.ralvivan.DialogHelper;
import com.ralvivan.SpeedTestSettingDialog;
import com.ralvivan.stub.SpeedModuleStub;
import com.ralvivan.stub.UpdateServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity (through SpeedTestApplication),
 * then the speed-test screen with the stand-in device, speed module and update server running,
 * and prints what each screen shows. Run: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppPlatform.setUp();
        UpdateServerStub update = new UpdateServerStub();
        update.start();
        CommManager.UpdateUrlType.Apk_updata_url.setUrl(update.url());
        SpeedModuleStub module = new SpeedModuleStub();
        module.power = AppPlatform.speedModulePower();
        module.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            Activity home = Robolectric.buildActivity(cls, main).setup().get();
            System.out.println("application: " + home.getApplication().getClass().getName());
            print("launcher " + cls.getSimpleName(), home.getWindow().getDecorView());

            home.findViewById(R.id.button_speettest).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenCls, next).setup().get();
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && (SpeedTestSettingDialog.settingDialog == null
                    || !SpeedTestSettingDialog.settingDialog.isShowing())) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print("screen " + screenCls.getSimpleName(), screen.getWindow().getDecorView());
            print("dialog", dialogView(SpeedTestSettingDialog.settingDialog));
            if (DialogHelper.getDialog() != null) {
                print("prompt", dialogView(DialogHelper.getDialog()));
            }
        } finally {
            module.stop();
            update.stop();
            AppPlatform.tearDown();
        }
    }

    private static View dialogView(Dialog d) {
        return d == null ? null : d.getWindow().getDecorView();
    }

    private static void print(String title, View root) {
        System.out.println("=== " + title + " ===");
        if (root != null) {
            walk(root, "");
        }
    }

    private static void walk(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String kind = v instanceof EditText ? "edit" : v instanceof RadioButton
                    ? (((RadioButton) v).isChecked() ? "(*)" : "( )") : v instanceof Button ? "button" : "text";
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println(indent + "[" + kind + "] " + t.toString().replace("\r\n", " | ").replace("\n", " | ")
                        + (v instanceof Button && !v.isEnabled() ? " (disabled)" : ""));
            }
        } else if (v.getClass().getSimpleName().equals("SpeedometerGauge")) {
            System.out.println(indent + "[gauge] "
                    + ((com.ralvivan.speedtest.controls.gauge.SpeedometerGauge) v).getSpeed() + " of "
                    + ((com.ralvivan.speedtest.controls.gauge.SpeedometerGauge) v).getMaxSpeed());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), indent);
            }
        }
    }
}
