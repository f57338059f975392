/*
 * Main menu screen: the speed test button opens the speed test activity, and the options menu
 * opens an About dialog. The dialog shows the region, speed-test software version and module MAC
 * read from Preferences, plus the installed package's version name. Tapping the MAC text opens
 * TwoCodeActivity with the MAC as the "mac" extra, unless the text holds characters from the range
 * the toast calls Chinese. Back must be pressed twice within 1.5 seconds to reach a confirmation
 * dialog, and only its OK button finishes the activity.
 */
package com.ralvivan.speedtest.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.Preferences;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivity;

/**
 * 功能选择界面
 */
public class MultipleFunctionSelectActivity extends AppRootActivity {
    public static String TAG = "FunctionSelectActivity";
    /**
     * Static, so each onCreate replaces it with a handler from the newest instance; its switch has
     * only a default branch, so every message is dropped.
     */
    public static Handler handler = null;
    public Context context;
    //测速按钮
    public Button speedTestButton;
    //ONU按钮
    public Button onuButton;
    AlertDialog aboutDialog;
    //返回键变量
    private long lastBackPressTime = 0;
    public boolean exitFlag = false;

    /**
     * Request code used when opening the speed test activity.
     */
    private static final int REQUEST_CODE = 3;

    /**
     * 初始化组件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplefunctionselect);
        // Must be set before initViews, because the click listeners created there use this field
        // to build their Intents.
        context = this;
        initViews();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    default:
                        break;
                }
            }
        };
        Log.e(TAG, "进入功能选择界面");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置版本信息选项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        switch (itemid) {
            case R.id.action_about:
                showAboutDialog();
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, including the About item after its dialog
        // is shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 版本信息对话框显示
     */
    public void showAboutDialog() {
        // The dialog view is inflated and filled each time, so the values reflect the current
        // Preferences on every opening.
        View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.dialog_set_meu, null, false);
        final TextView TextView_regionNo = (TextView) textEntryView
                .findViewById(R.id.textView_regionNo);
        final TextView TextView_idversionname = (TextView) textEntryView
                .findViewById(R.id.idversionname);
        final TextView TextView_speedtestVer = (TextView) textEntryView
                .findViewById(R.id.textView_speettestVer);
        final TextView TextView_speedmoduleMac = (TextView) textEntryView
                .findViewById(R.id.id_SpeedMoudleMac);

        TextView_regionNo.setText(Preferences.getString(context, "region", ""));
        // The split literals join into the keys "speetSoftVer" and "speedmoduleMac". Missing
        // values show as an empty string for the version and "-" for the MAC.
        TextView_speedtestVer.setText(Preferences.getString(context, "speetSo" +
                "ftVer", ""));
        TextView_speedmoduleMac.setText(Preferences.getString(context, "speedmo" +
                "duleMac", "-"));

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Looks up this app's own package with no flags, only to read its versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView_idversionname.setText(pi.versionName);

        //点击事件跳转MAC二维码界面或者弹Toast提示
        TextView_speedmoduleMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the trimmed text. The default "-" contains no character in the range
                // and is passed on as is.
                String str = TextView_speedmoduleMac.getText().toString().trim();
                int size = str.length();
                for (int i = 0; i < size; i++) {
                    int ch = str.charAt(i);
                    // Returns at the first character with a code from 0x4e00 inclusive to 0x9eaf
                    // exclusive. For example, a single such character anywhere in the text shows
                    // the toast and opens no screen.
                    if ((ch >= 0x4e00) && (ch < 0x9eaf)) {
                        Toast.makeText(context, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("mac", str);
                intent.setClass(context, TwoCodeActivity.class);
                // Opens the code screen with request code 0 and then closes the About dialog.
                // aboutDialog is already assigned by the time a click can happen, because the
                // listener only fires after show.
                startActivityForResult(intent, 0);
                aboutDialog.dismiss();
            }
        });

        aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)
                .setView(textEntryView)
                .setPositiveButton(R.string.idOk,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogaa, int which) {
                            }
                        }).create();
        // Outside touches are ignored, so the dialog closes only through OK or through the MAC
        // tap.
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();// 显示该对话框
    }

    /**
     * 创建菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 初始化按钮,点击测速按钮跳转测速界面
     */
    public void initViews() {
        speedTestButton = (Button) findViewById(R.id.button_speettest);
        onuButton = (Button) findViewById(R.id.button_ONU);


        speedTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, P2plusSpeedTestActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

    }

    /**
     * 退出时的对话框显示
     */
    protected void showExitDialog() {
        // Passes theme value 3 to the builder.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 3);
        mBuilder.setMessage(R.string.key_areyousure_exit);
        mBuilder.setTitle(R.string.idPrompt);
        mBuilder.setNegativeButton(R.string.idCancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        mBuilder.setPositiveButton(R.string.idOk,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button ends the activity; the negative one just closes
                        // the dialog.
                        dialog.dismiss();
                        finish();
                    }
                });
        // Back cannot dismiss this dialog, so the user has to choose one of its buttons.
        mBuilder.setCancelable(false);
        mBuilder.create().show();
    }

    /**
     * 返回键退出短时间点击两次才退出
     */
    @Override
    public void onBackPressed() {

        // Worked example: a press at 10000 ms shows the toast and stores 10000. A press at 11200
        // ms gives 1200 ≤ 1500 and opens the exit dialog. A press at 12000 ms instead gives 2000,
        // so the toast shows again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 1500) {
            Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test, Toast.LENGTH_SHORT)
                    .show();
            // Only a toast press updates the stored time. Opening the dialog does not reset it, so
            // more presses within 1.5 s of that toast open the dialog again.
            lastBackPressTime = System.currentTimeMillis();
        } else {

            showExitDialog();


        }
    }

}
