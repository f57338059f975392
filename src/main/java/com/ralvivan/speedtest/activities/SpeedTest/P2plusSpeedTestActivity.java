/*
 * Drives a network speed-test screen that checks for an app update, brings up an external speed
 * module, collects test settings, streams live results into a gauge, text fields and chart, and
 * powers the module down on exit or when the screen turns off. onCreate starts the manager and the
 * update check, and the handler's init message starts the module on a worker thread with
 * uiCallback. The module then reports back through uiCallback off the UI thread, and each report
 * is pushed onto the UI thread before it touches views. Every dialog is tagged with an integer
 * type that dialogListener reads back from DialogHelper.currentType to decide whether confirming
 * finishes, dismisses, uploads or shuts the module down. The flags shuttingDown and screenOffState
 * are shared by the back key, the screen receiver and the power-off callback.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.CancellableProgressDialog;
import com.ralvivan.DialogHelper;
import com.ralvivan.Logger;
import com.ralvivan.Preferences;
import com.ralvivan.ResultFormatter;
import com.ralvivan.SpeedChart;
import com.ralvivan.SpeedTestSettingDialog;
import com.ralvivan.UpdateChecker;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.util.Date;

/**
 * Holds all test state in fields shared between the UI thread and the module callbacks, and hands
 * view work to the inner ControlPanel.
 */
public class P2plusSpeedTestActivity extends AppRootActivity {
    /**
     * Dialog type 0x45 (69) tags the exit confirmation; confirming it shuts the module down,
     * cancelling it only dismisses.
     */
    public static final int EXIT_REQUEST_CODE = 0x45;
    public static String TAG = "P2plusSpeedTestActivity";
    /**
     * Dialog tags read by dialogListener: 0x08 (8) finishes the activity on confirm, 0x2c (44)
     * closes both the dialog and the progress dialog.
     */
    public final int finishCode = 0x08;
    public final int dismissCode = 0x2c;
    public Context context;
    public Activity activity;
    /**
     * Also drives the gauge scale in setUnit and the result formatting; only "Mbps" and "KB/s"
     * change the gauge range.
     */
    public String unit = "Mbps";// 表计单位
    public int testTime = 20;
    public int state = 0;//标识 0初始化阶段 1参数设置阶段 2正在设置参数 3发送测速指令
    public int screenOffState = 0;//0亮屏   1关屏
    /**
     * Set before the module is destroyed so the back key and a second screen-off do not start
     * another exit or shutdown.
     */
    public boolean shuttingDown = false;
    /**
     * X position of the next chart point; reset to 0 at the start of a test and incremented once
     * per plotted report.
     */
    public int resultCount = 0;
    public SpeedChart speedChart;
    public UpdateChecker updateChecker;
    public ResultFormatter resultFormatter;
    /**
     * Built by the settings dialog and passed to startSpeedTest; if building it throws, the
     * previous value (initially null) stays.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean netConfig = null;
    public SpeedTestOpenApi.SpeedTestResult speedTestResult = null;
    private ControlPanel panel;
    private long lastBackPressTime = 0;
    /**
     * Latest values copied from a module report; resetDisplay zeroes the three speeds, and a
     * report with state 168 reuses the stored average and peak.
     */
    double currentSpeed = 0;
    double avgSpeed = 0;
    double peakSpeed = 0;
    double cpuRate = 0;
    double memoryRate = 0;
    /**
     * Created as a field on the main thread, so the no-argument Handler binds to the main looper
     * and every case runs on the UI thread; it receives the Handler-based messages from
     * updateChecker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 78://软件需要更新
                    Log.d(TAG, "软件需要更新");
                    Bundle data = msg.getData();
                    String updateInfo = data.getString("updateInfo");
                    String downloadUrl = data.getString("downloadUrl");
                    long fileSize = data.getLong("fileSize");
                    updateChecker.showUpdateDialog(updateInfo, downloadUrl, fileSize);
                    break;
                case 74://提醒准备下载
                    CancellableProgressDialog.updateMessage(getString(R.string.key_willdownload));
                    break;
                case 76:// 正在下载
                    // msg.arg1 is the download percentage placed in the text, e.g. arg1 = 40 gives
                    // "...40%" between the two lines.
                    CancellableProgressDialog.show(context, getString(R.string.key_downloadnow) + "\r\n"
                                    + getString(R.string.key_downloadpersent) + msg.arg1 + "%\r\n"
                                    + getString(R.string.key_pleasewaiting),
                            progressListener);
                    break;
                case 75:// 下载完成
                    CancellableProgressDialog.dismissSafely();
                    // Both download outcomes, success and error, end by closing the progress
                    // dialog and finishing the activity.
                    finish();
                    break;
                case 65:
                    Toast.makeText(context, getString(R.string.key_downloaderr),
                            Toast.LENGTH_LONG).show();
                    CancellableProgressDialog.dismissSafely();
                    finish();
                    break;
                case 79:// 开始初始化
                    // Module start-up blocks and can throw IOException or InterruptedException, so
                    // it runs off the UI thread; the result arrives later through uiCallback.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                SpeedTestOpenApi.InitSpeedManager();
                                boolean b = SpeedTestOpenApi.initSpeedModule(uiCallback);
                                Log.e(TAG, "初始化是否成功" + b);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.getMessage();
                            }
                        }
                    }.start();
                    // Shown right away; it stays until speedModulePropertyReport dismisses it once
                    // the module has reported its properties.
                    CancellableProgressDialog.show(context, "测速模块初始化", progressListener);
                    break;
            }
        }

        ;
    };
    /**
     * Applies the values chosen in the settings dialog, building netConfig for a later
     * startSpeedTest call.
     */
    SpeedTestSettingDialog.SettingListener settingListener = new SpeedTestSettingDialog.SettingListener() {
        @Override
        public void onConfirm(String unit, int threadNumber, int testTime,
                              String url) {
            // The unit is assigned before resetDisplay because resetDisplay calls setUnit(unit) to
            // rescale the gauge to the new unit.
            P2plusSpeedTestActivity.this.unit = unit;
            P2plusSpeedTestActivity.this.testTime = testTime;
            speedChart.showChart(0, testTime, 0, 100, P2plusSpeedTestActivity.this.unit);
            panel.resetDisplay();
            try {
                // If the parameters are rejected the exception is only printed, so netConfig keeps
                // its earlier value while state still moves to 2.
                netConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(threadNumber, testTime, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = 2;// 设置参数
            CancellableProgressDialog.show(context, "正在网络设置",
                    progressListener);
        }
    };
    /**
     * Routes confirm and cancel by the type tag of the dialog currently shown, so the tag chosen
     * in each showDialog call decides what the buttons do.
     */
    DialogHelper.DialogListener dialogListener = new DialogHelper.DialogListener() {

        @Override
        public void onConfirm() {
            switch (DialogHelper.currentType) {
                case finishCode:
                    DialogHelper.dismiss();
                    finish();
                    break;
                case dismissCode:
                    DialogHelper.dismiss();
                    CancellableProgressDialog.dismissSafely();
                    break;
                // Types 0, 17, 225 and EXIT_REQUEST_CODE all confirm into the same shutdown path;
                // the message changes to the shutdown text first, and shutdownModule then sets
                // shuttingDown again and shows its own progress dialog.
                case 0:
                    shuttingDown = true;
                    CancellableProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownModule();
                    break;
                case 17:
                    shuttingDown = true;
                    CancellableProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownModule();
                    break;
                // Type 195 is only tagged here when a finished-test report carries that state
                // value, since speedTestResultReport uses the state as the tag.
                case 195:
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;

                case 225: //模式错误断电
                    shuttingDown = true;
                    CancellableProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownModule();
                    break;
                case EXIT_REQUEST_CODE://退出遮罩
                    shuttingDown = true;
                    CancellableProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdownModule();
                    break;
                // Any other tag, such as 115 from ReportTest or an end-of-test state not listed
                // above, just closes the dialog.
                default:
                    DialogHelper.dismiss();
                    break;

            }

        }

        // Cancel only matters for the exit prompt and type 195; for 195 it clears the formatter's
        // lastMessage before closing.
        @Override
        public void onCancel() {
            switch (DialogHelper.currentType) {
                case EXIT_REQUEST_CODE:
                    DialogHelper.dismiss();
                    break;
                case 195:
                    resultFormatter.lastMessage = "";
                    DialogHelper.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Passed to every progress dialog so BACK during a long step asks whether to exit instead of
     * doing nothing.
     */
    CancellableProgressDialog.BackClickListener progressListener = new CancellableProgressDialog.BackClickListener() {
        /**
         * 当按下BACK键
         */
        @Override
        public void onBack() {
            // While shutting down the back key is ignored so the exit prompt cannot start a second
            // shutdown.
            if (!shuttingDown) {// 当未关机的过程中
                DialogHelper.showDialog(context,
                        getString(R.string.key_areyousure_exit),
                        getString(R.string.idPrompt),
                        getString(R.string.idCancel),
                        getString(R.string.idOk),
                        null,
                        dialogListener,
                        EXIT_REQUEST_CODE);
            }
        }
    };
    /**
     * Receives module events on a non-UI thread; every view change is wrapped in runOnUiThread,
     * while Preferences writes and logging run directly on the callback thread.
     */
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {


        @Override
        public void powerOffReport() {//模块断电

            // Destroys the manager first; the UI branch then depends on whether the shutdown was
            // started by the screen turning off.
            SpeedTestOpenApi.destroySpeedManager();

            // screenOffState is set to 1 only by screenReceiver, so a screen-off shutdown leaves a
            // prompt to confirm, tagged finishCode so OK finishes, while a user-started shutdown
            // finishes at once.
            if (screenOffState == 1) {//关屏过程中

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "收到可以断电退出消息");
                        CancellableProgressDialog.dismissSafely();
                        SpeedTestSettingDialog.dismissDialog();
                        DialogHelper.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart)
                                , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogListener, finishCode);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CancellableProgressDialog.dismissSafely();
                        finish();
                    }
                });
            }


        }

        @Override
        public void moduleInitStateReport(int stage) {//模块初始化结果

        }

        /**
         * 测速结果数据
         */
        @Override
        public void speedTestResultReport(final int speedTestState, final SpeedTestOpenApi.SpeedTestResult result) {//测速过程中 结果汇报
            // Reads result.currentSpeed on the callback thread, so a null result fails here before
            // anything reaches the UI.
            LogUtil.verbose(TAG, "测速处于" + speedTestState + "阶段" + result.currentSpeed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any report closes the "command sent" progress dialog from startSpeedTest and
                    // switches the buttons to test-running mode: only stop enabled.
                    CancellableProgressDialog.dismissSafely();
                    // Called on the UI thread, setButtonsEnabled runs its runnable at once, so a
                    // later call in this same runnable wins and the end-of-test button state
                    // overrides this one.
                    panel.setButtonsEnabled(false, false, true);
                    // State 168 skips copying the result: the display keeps the stored average and
                    // peak and shows cpu and memory as 0.
                    if (speedTestState != 168) {
                        speedTestResult = result.getSpeetResult();
                        currentSpeed = speedTestResult.currentSpeed;
                        avgSpeed = speedTestResult.downAvgSpeed;
                        peakSpeed = speedTestResult.downPeakSpeed;
                        cpuRate = speedTestResult.cpuRate;
                        memoryRate = speedTestResult.memoryRate;


                        // Gauge value starts as the live speed and is forced to 0 for any nonzero
                        // state, which marks the end of a test.
                        double meter_Currenspeet = currentSpeed;

                        // For a nonzero state the formatted result is shown in a dialog tagged
                        // with the state itself, so e.g. state 195 lets confirm upload the result
                        // and cancel clear lastMessage.
                        if (speedTestState != 0) {//测速过程外表盘显示0
                            Log.v(TAG, "测速结束表盘归零");
                            meter_Currenspeet = 0;
                            String Message = resultFormatter.formatResult(speedTestState, speedTestResult, unit);
                            if (speedTestState == 10) {
                                DialogHelper.showDialog(context, Message, getString(R.string.idPrompt), null, getString(R.string.idOk),
                                        null, dialogListener, speedTestState);

                            } else {
                                DialogHelper.showDialog(context, Message, getString(R.string.idPrompt), null, getString(R.string.idOk),
                                        null, dialogListener, speedTestState);
                            }

                            Logger.log(">" + Message);
                            // After a result the settings and start buttons come back and stop is
                            // disabled, matching the layout from loadSettings.
                            panel.setButtonsEnabled(true, true, false);
                            // The chart still gets the last live speed while the gauge and text
                            // show 0; each point uses resultCount, which then increases by one.
                            speedChart.addPoint(resultCount++, resultFormatter.convertSpeed(unit, (float) currentSpeed));
                            panel.updateResults(0f, (float) avgSpeed, (float) peakSpeed, cpuRate, memoryRate);
                        }

                        // State 0 is a live sample: gauge, text and chart all show the current
                        // speed, converted to the chosen unit for the log.
                        if (speedTestState == 0) {//测试过程中 实时速度显示当前速度
                            panel.updateResults((float) meter_Currenspeet, (float) avgSpeed, (float) peakSpeed, cpuRate, memoryRate);
                            speedChart.addPoint(resultCount++, resultFormatter.convertSpeed(unit, (float) currentSpeed));
                            Logger.log("> CurrentSpeed:" + resultFormatter.convertSpeed(unit, (float) meter_Currenspeet) + unit + ";"
                                    + "avgspeed:" + resultFormatter.convertSpeed(unit, (float) avgSpeed) + unit + " ;maxSpeed:" + resultFormatter.convertSpeed(unit, (float) peakSpeed) + unit);
                        }


                    } else {
                        // Message is formatted with the previously stored speedTestResult, since
                        // this branch never reads the new result.
                        panel.updateResults(0f, (float) avgSpeed, (float) peakSpeed, 0, 0);
                        String Message = resultFormatter.formatResult(speedTestState, speedTestResult, unit);
                        panel.setButtonsEnabled(true, true, false);
                        new Date();
                        Logger.log(">" + Message);
                    }
                }
            });


        }


        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleproperty) {
            // Stores the module's region, MAC and version (prefixed "Ver") before any UI work,
            // then opens the settings dialog.
            Preferences.putString(context, "region", speedModuleproperty.getRegion());
            Preferences.putString(context, "speetSoftVer", "Ver" + speedModuleproperty.getSpeedModuleSoftVersion());
            Preferences.putString(context, "speedmoduleMac", speedModuleproperty.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stage 1: the module is up and the settings dialog replaces the init progress
                    // dialog and any open prompt.
                    P2plusSpeedTestActivity.this.state = 1;
                    CancellableProgressDialog.dismissSafely();
                    DialogHelper.dismiss();
                    new SpeedTestSettingDialog(context, false, settingListener);
                }
            });
        }

        // Maps module report codes to prompts; the dialog tag chosen for each decides what OK does
        // in dialogListener, and codes not listed are ignored.
        @Override
        public void ReportTest(int ReportSort, final String reportInfo) {
            Log.v(TAG, "ReportTest" + reportInfo);
            // Code 0 is tagged 0, so confirming the must-upgrade prompt shuts the module down.
            switch (ReportSort) {
                case 0://必须升级
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null, getString(R.string.idOk),
                                            null, dialogListener, 0);
                                }
                            }
                    );
                    break;
                case 17:
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Code 17 messages containing either of these substrings are
                                    // tagged 17, whose confirm shuts the module down; all others
                                    // are tagged 44, the same value as dismissCode, so OK only
                                    // closes the dialogs.
                                    if (reportInfo.contains("无须") || reportInfo.contains("成功")) {

                                        DialogHelper.showDialog(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk),
                                                null, dialogListener, 17);
                                    } else {
                                        DialogHelper.showDialog(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk),
                                                null, dialogListener, 44);
                                    }

                                }
                            }
                    );
                    break;
                case 115:
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    CancellableProgressDialog.dismissSafely();

                                    // Tagged 115, which dialogListener has no case for, so
                                    // confirming only closes it.
                                    DialogHelper.showDialog(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk),
                                            null, dialogListener, 115);
                                }
                            }
                    );

                    break;
                case 114://可升级
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Code 114 starts the module update right away with no prompt
                                    // and shows a progress dialog that the next result or report
                                    // replaces.
                                    SpeedTestOpenApi.updateAgency();
                                    CancellableProgressDialog.show(context, "正在升级...",
                                            progressListener);
                                }
                            }
                    );

                    break;
                case 225: //模式错误
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    CancellableProgressDialog.dismissSafely();
                                    // The tag is ReportSort, here always 225, so confirming runs
                                    // the shutdown branch.
                                    DialogHelper.showDialog(context, getString(R.string.key_modeerr_restart)
                                            , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogListener, ReportSort);
                                }
                            }
                    );
                    break;
                case 226://协议未获有效匹配
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Tagged 225 rather than 226 so confirming reuses the
                                    // mode-error shutdown branch.
                                    DialogHelper.showDialog(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null, getString(R.string.idOk),
                                            null, dialogListener, 225);
                                }
                            }
                    );
                    break;


            }

        }

    };

    /**
     * Order matters: the layout must be set before loadSettings builds ControlPanel, whose fields
     * call findViewById when it is constructed.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on for the whole test, because turning it off makes screenReceiver shut
        // the module down.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_speettest);
        context = this;
        activity = this;
        // Registered before any early return, so onDestroy's unregisterReceiver always has a
        // matching registration.
        registerScreenReceiver();
        this.resultFormatter = new ResultFormatter(context);
        try {
            SpeedTestOpenApi.InitSpeedManager();
        } catch (IllegalStateException e) {

            // On failure the method returns before loadSettings, so panel and speedChart stay
            // null; the dialog is tagged finishCode and OK finishes the activity.
            DialogHelper.showDialog(context, e.getMessage().toString(),
                    getString(R.string.idPrompt), null,
                    getString(R.string.idOk), null,
                    dialogListener, finishCode);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            DialogHelper.showDialog(context, "模块异常",
                    getString(R.string.idPrompt), null,
                    getString(R.string.idOk), null,
                    dialogListener, finishCode);
            return;
        }
        // Settings and the panel are ready before the update check, whose handler messages can
        // lead to module start-up and the settings dialog.
        loadSettings();
        CancellableProgressDialog.show(context,
                getString(R.string.key_checkupdata), progressListener);
        updateChecker = new UpdateChecker(context, activity, handler);
        updateChecker.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the screen receiver and closes any open dialogs so they are not left
        // attached to the dead activity; state goes back to 0.
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        DialogHelper.dismiss();
        CancellableProgressDialog.dismissSafely();
        state = 0;

    }

    @Override
    public void onBackPressed() {
        // Double press to exit: lastBackPressTime starts at 0, so the first press always shows the
        // toast and records the time; a second press within 2000 ms, e.g. at +1500 ms, opens the
        // exit prompt, while one at +2500 ms shows the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(),
                    R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            DialogHelper.showDialog(this.context,
                    getString(R.string.key_areyousure_exit),
                    getString(R.string.idPrompt),
                    getString(R.string.idCancel),
                    getString(R.string.idOk),
                    null,
                    dialogListener,
                    EXIT_REQUEST_CODE);
            Log.v(TAG, "onBackPressed");
        }
    }

    /**
     * Wraps the screen's views; its field initializers call findViewById, so it may only be built
     * after setContentView, as loadSettings does.
     */
    private class ControlPanel {
        private LinearLayout speedLayout = (LinearLayout) findViewById(R.id.char_speet);
        private LinearLayout stateLayout = (LinearLayout) findViewById(R.id.layout_state);
        private TextView cpuRateText = (TextView) findViewById(R.id.idcpurate);
        private TextView memoryRateText = (TextView) findViewById(R.id.idmemoryrate);

        private TextView cpuRateTsText = (TextView) findViewById(R.id.idcpurate_ts);
        private TextView memoryRateTsText = (TextView) findViewById(R.id.idmemoryrate_ts);

        private TextView unitText = (TextView) findViewById(R.id.textView_meter_Uint);
        private TextView averageText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
        private TextView maxText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);
        private Button setParamButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
        private SpeedometerGauge speedometer = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        private TextView tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
        private Button startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
        private Button stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);

        /**
         * Hides the cpu, memory and state views, wires the three buttons, each gated by
         * Preferences.isKeyAllowed on the view id, and clears the display.
         */
        public ControlPanel() {

            cpuRateText.setVisibility(View.INVISIBLE);
            memoryRateText.setVisibility(View.INVISIBLE);
            cpuRateTsText.setVisibility(View.INVISIBLE);
            memoryRateTsText.setVisibility(View.INVISIBLE);
            stateLayout.setVisibility(View.INVISIBLE);
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int keyId = v.getId();

                    LogUtil.error(TAG, "点击KEY" + keyId);
                    // The start button calls updateAgency and shows the upgrade progress dialog;
                    // stop calls stopSpeedTest; settings reopens the settings dialog.
                    if (Preferences.isKeyAllowed(keyId)) {
                        SpeedTestOpenApi.updateAgency();
                        CancellableProgressDialog.show(context, "正在升级...",
                                progressListener);
                    }
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int keyId = v.getId();
                    Log.e(TAG, "点击KEY" + keyId);
                    if (Preferences.isKeyAllowed(keyId)) {
                        SpeedTestOpenApi.stopSpeedTest();
                    }
                }
            });
            setParamButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int keyId = v.getId();
                    Log.e(TAG, "点击KEY" + keyId);
                    if (Preferences.isKeyAllowed(keyId)) {
                        DialogHelper.dismiss();
                        new SpeedTestSettingDialog(
                                context,
                                false,
                                settingListener);
                    }
                }

            });
            resetDisplay();
        }

        /**
         * Labels are the tick value rounded to an integer; "Mbps" gives 0 to 1080 in steps of 90
         * (12 major ticks), "KB/s" gives 0 to 76800 in steps of 12800 (6 ticks), and any other
         * unit keeps the previous range.
         */
        public void setUnit(String Uint) {
            unitText.setText(Uint);
            speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    return String.valueOf((int) Math.round(progress));
                }
            });
            if (Uint.equals("Mbps")) {
                speedometer.setMaxSpeed(1080);
                speedometer.setMajorTickStep(90);
                speedometer.setMinorTicks(1);
            } else if (Uint.equals("KB/s")) {
                speedometer.setMaxSpeed(76800);
                speedometer.setMajorTickStep(12800);
                speedometer.setMinorTicks(1);
            }
        }

        /**
         * All three states are posted to the UI thread, so this can be called from any thread.
         */
        public void setButtonsEnabled(final boolean setParambuttonEnabled, final boolean startTestButtonEnabled,
                                      final boolean stopTestButtonEnable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setParamButton.setEnabled(setParambuttonEnabled);
                    startButton.setEnabled(startTestButtonEnabled);
                    stopButton.setEnabled(stopTestButtonEnable);
                }
            });
        }

        /**
         * Zeroes the activity's speed fields on the UI thread and clears the texts to "-", then
         * reapplies the current unit to the gauge.
         */
        public void resetDisplay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentSpeed = 0;
                    avgSpeed = 0;
                    peakSpeed = 0;
                    speedometer.setSpeed(0);
                    tipText.setText("");
                    averageText.setText("-");
                    maxText.setText("-");
                    cpuRateText.setText("-");
                    memoryRateText.setText("-");
                    setUnit(unit);
                }
            });
        }

        /**
         * Every speed goes through resultFormatter.convertSpeed with the current unit before
         * display and is formatted to two decimals, e.g. a converted 12.345 with unit "Mbps" shows
         * "12.35 Mbps".
         */
        public void updateResults(final Float currentSpeedByMbps, final Float averageSpeedByMbps,
                                  final Float maxSpeedByMbps, final double cpurate, final double memory) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    float currentsp = resultFormatter.convertSpeed(unit, currentSpeedByMbps);
                    speedometer.setSpeed(currentsp);
                    tipText.setText(getString(R.string.key_current_speet) + String.format("%.2f " + unit, currentsp));
                    averageText.setText(averageSpeedByMbps != null ? String.format("%.2f " + unit, resultFormatter.convertSpeed(unit, averageSpeedByMbps)) : "-");
                    maxText.setText(maxSpeedByMbps != null ? String.format("%.2f " + unit, resultFormatter.convertSpeed(unit, maxSpeedByMbps)) : "-");
                    // cpu and memory rates are shown as raw doubles without formatting.
                    cpuRateText.setText(""+cpurate);
                    memoryRateText.setText("" + memory);
                }
            });
        }
    }


    /**
     * Shuts the module down when the screen goes off, unless a shutdown is already running.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SCREEN_ON is registered too but ignored here; only SCREEN_OFF acts.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && !shuttingDown) {
                Log.e(TAG, "屏灭了");
                // Set before shutdownModule so powerOffReport later shows a confirm prompt instead
                // of finishing at once.
                screenOffState = 1;
                shutdownModule();
            }

        }
    };

    // 注册屏幕监听
    public void registerScreenReceiver() {
        // Listens for both screen-on and screen-off broadcasts.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    // 开始测速
    public void startSpeedTest(final int testTime) {
        // Clears the chart counter and display so a new run plots from x = 0 over 0..testTime.
        resultCount = 0;
        speedChart.showChart(0, testTime, 0, 100, unit);
        panel.resetDisplay();
        try {
            // Sends netConfig from the settings dialog; if it throws, a toast is shown and state
            // stays unchanged.
            SpeedTestOpenApi.startSpeedTest(netConfig);
        } catch (Exception e) {//参数不合法
            Log.e(TAG, e.toString());
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // Stage 3: the progress dialog stays until the first speedTestResultReport dismisses it.
        state = 3;//发送开始测试指令
        CancellableProgressDialog.show(context, "测速指令下发", progressListener);
    }


    // 关闭当前测速模块.
    synchronized public void shutdownModule() {
        // synchronized with the flag set first, so the back key and the screen receiver stop
        // re-entering; destroying the module blocks, so it runs on a new thread, and completion
        // arrives as powerOffReport.
        shuttingDown = true;
        CancellableProgressDialog.show(context,
                getString(R.string.key_shutdowning), progressListener);
        DialogHelper.dismiss();
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.v(TAG, "destroySpeedModule模块销毁");
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 加载测速参数设置
    public void loadSettings() {
        // Stored unit and test time fall back to "Mbps" and 20 when nothing is saved.
        unit = Preferences.getString(context, "whichUnit", "Mbps");
        testTime = Preferences.getInt(context, "testtime", 20);
        // Builds the panel, then the chart inside its speed layout with x 0..testTime and y
        // 0..100.
        panel = new ControlPanel();
        speedChart = new SpeedChart(context, panel.speedLayout);
        speedChart.showChart(0, testTime, 0, 100, unit);
        // Initial buttons: settings and start enabled, stop disabled until a test reports.
        panel.setButtonsEnabled(true, true, false);
    }

}
