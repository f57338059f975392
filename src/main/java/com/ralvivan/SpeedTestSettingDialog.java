/*
 * Builds and shows the speed-test settings dialog as soon as the object is constructed. showDialog
 * fills the fields from Preferences, checks the saved speed unit and network method, and shows or
 * hides fields to suit the method. When the positive button is pressed, validateAndSubmit runs. It
 * fills empty thread-count and test-time fields with defaults and clamps both to 1..30. It saves
 * every value, builds a SpeedTestOpenApi network config for the chosen method and applies it with
 * setNetWork. Only then does it pass the final values to the SettingListener. Most failures stop
 * the submit with a toast before the listener is called.
 */
package com.ralvivan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class SpeedTestSettingDialog {

	public static String TAG = "PopSetDialog";
	public Context context;
	public SettingListener listener;

	public LayoutInflater inflater;
	public View dialogView;
	/**
	 * Static, so each new instance replaces the dialog that dismissDialog closes.
	 */
	public static AlertDialog settingDialog;

	public TextView urlLabel;

	public TextView accountLabel;
	public TextView passwordLabel;
	public EditText accountEdit;
	public EditText passwordEdit;
	public EditText urlEdit;
	public EditText maskEdit;
	public EditText gatewayEdit;
	public EditText dnsEdit;
	public TextView gatewayLabel;
	public TextView dnsLabel;
	public RadioGroup netMethodGroup;
	public EditText staticIpEdit;
	public RadioButton dhcpRadio;
	public RadioButton staticIpRadio;
	public RadioButton pppoeRadio;
	public TextView testTimeLabel;
	public TextView threadNumLabel;
	public EditText threadNumEdit;
	public EditText testTimeEdit;
	public RadioGroup unitGroup;
	public RadioButton mbpsRadio;
	public RadioButton kbpsRadio;

	/**
	 * In simple mode the PPPoE option is hidden, and the static-IP fields start with fixed IP and
	 * gateway values in place of the saved ones.
	 */
	public boolean simpleMode = false;
	/**
	 * Filled by validateAndSubmit for the chosen method; set to null when building the config
	 * fails or the URL is empty.
	 */
	public SpeedTestOpenApi.Netconfigurate netConfig = null;

	// 速度单位类型
	public String unit = "";
	// 线程数
	public int threadNumber = 5;
	// 测试时间
	public int testTime = 20;

	public static final int DEFAULT_THREAD_NUMBER = 5;// 默认线程数
	public static final int DEFAULT_TEST_TIME = 20; // 默认测试时间

	/**
	 * All views must be looked up before showDialog runs, since it reads and changes them right
	 * away.
	 */
	public SpeedTestSettingDialog(Context cxt, boolean mode, SettingListener li) {

		this.context = cxt;
		this.listener = li;
		this.simpleMode = mode;
		inflater = LayoutInflater.from(context);

		dialogView = inflater.inflate(R.layout.dialog_set, null);

		urlLabel = (TextView) dialogView.findViewById(R.id.textView_url);
		accountLabel = (TextView) dialogView.findViewById(R.id.textView_account);
		passwordLabel = (TextView) dialogView.findViewById(R.id.textView_password);
		accountEdit = (EditText) dialogView.findViewById(R.id.editText_account);
		passwordEdit = (EditText) dialogView.findViewById(R.id.editText_password);
		urlEdit = (EditText) dialogView.findViewById(R.id.editText_URL);
		maskEdit = (EditText) dialogView.findViewById(R.id.editText_mask);
		gatewayEdit = (EditText) dialogView.findViewById(R.id.editText_gateway);
		dnsEdit = (EditText) dialogView.findViewById(R.id.editText_DNS);
		gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
		dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);
		netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
		staticIpEdit = (EditText) dialogView.findViewById(R.id.editText_static_ip);
		dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
		staticIpRadio = (RadioButton) dialogView.findViewById(R.id.radio_STAICIP);
		pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);
		testTimeLabel = (TextView) dialogView.findViewById(R.id.textview_testtime);
		threadNumLabel = (TextView) dialogView.findViewById(R.id.textview_openThreadNum);
		threadNumEdit = (EditText) dialogView.findViewById(R.id.editText_threadnumber);
		testTimeEdit = (EditText) dialogView.findViewById(R.id.editText_testtime);
		unitGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_uint_set);
		mbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_Mbps);
		kbpsRadio = (RadioButton) dialogView.findViewById(R.id.id_KBps);

		showDialog();
	}

	public void showDialog() {
		// Only the exact saved string "KB/s" selects KB/s; any other value, missing included,
		// falls back to Mbps.
		unit = Preferences.get(context, "whichUnit", "Mbps");
		if ((unit).equals("KB/s"))
			unitGroup.check(R.id.id_KBps);
		else
			unitGroup.check(R.id.id_Mbps);
		threadNumber = Preferences.get(context, "threadnumber", DEFAULT_THREAD_NUMBER);
		testTime = Preferences.get(context, "testtime", DEFAULT_TEST_TIME);
		testTimeEdit.setText(testTime + "");
		threadNumEdit.setText(threadNumber + "");

		// 根据上次选择更改显示
		int netway = Preferences.get(context, "whichType", 1);

		// Saved method codes are 1 for DHCP, 2 for PPPoE and anything else for static IP. Simple
		// mode turns a saved 2 into 1, since the PPPoE button is hidden.
		if (simpleMode) {
			pppoeRadio.setVisibility(View.INVISIBLE);
			if (netway == 2) {
				netway = 1;
			}
		}

		urlEdit.setText(Preferences.get(context, "UrlKey", "http://192.168.15.200:8080/1.rar"));

		// DHCP needs no extra input, so every credential and address field is hidden.
		if (netway == 1) {
			netMethodGroup.check(R.id.radio_DHCP);
			Log.v(TAG, "本次选取的是DHCP");

			accountLabel.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			accountEdit.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);

			maskEdit.setVisibility(View.GONE);
			gatewayEdit.setVisibility(View.GONE);
			dnsEdit.setVisibility(View.GONE);
			gatewayLabel.setVisibility(View.GONE);
			dnsLabel.setVisibility(View.GONE);
			staticIpEdit.setVisibility(View.GONE);

		} else if (netway == 2) {
			// PPPoE shows the account and password pair and refills them from the saved values.
			netMethodGroup.check(R.id.radio_PPPOE);
			Log.v(TAG, "本次选取的是PPPOE");

			accountLabel.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			accountEdit.setVisibility(View.VISIBLE);
			passwordLabel.setVisibility(View.VISIBLE);

			maskEdit.setVisibility(View.GONE);
			gatewayEdit.setVisibility(View.GONE);
			dnsEdit.setVisibility(View.GONE);
			gatewayLabel.setVisibility(View.GONE);
			dnsLabel.setVisibility(View.GONE);
			staticIpEdit.setVisibility(View.GONE);

			accountEdit.setText(Preferences.get(context, "Account", "test"));
			passwordEdit.setText(Preferences.get(context, "Password", "test"));
			accountLabel.setText(R.string.key_pppoe_accounts);
			passwordLabel.setText(R.string.key_pppoe_password);
		} else {
			// Static IP reuses the account label as the IP label and the password label as the
			// subnet-mask label. The address edits take the place of the account and password
			// edits.
			netMethodGroup.check(R.id.radio_STAICIP);
			Log.v(TAG, "本次选取的是静态IP");

			accountLabel.setVisibility(View.VISIBLE);
			passwordLabel.setVisibility(View.VISIBLE);
			gatewayLabel.setVisibility(View.VISIBLE);
			dnsLabel.setVisibility(View.VISIBLE);

			passwordEdit.setVisibility(View.GONE);
			accountEdit.setVisibility(View.GONE);

			maskEdit.setVisibility(View.VISIBLE);
			gatewayEdit.setVisibility(View.VISIBLE);
			dnsEdit.setVisibility(View.VISIBLE);
			staticIpEdit.setVisibility(View.VISIBLE);

			accountLabel.setText("IP：");
			passwordLabel.setText(R.string.key_subMask);
			staticIpEdit.setText(Preferences.get(context, "staticIP", "192.168.200.5"));
			gatewayEdit.setText(Preferences.get(context, "Gateway", "192.168.200.254"));
			maskEdit.setText(Preferences.get(context, "Mask", "255.255.255.0"));
			dnsEdit.setText(Preferences.get(context, "DNS", "114.114.114.114"));
			// This runs after the saved values are loaded, so in simple mode it overwrites the
			// saved IP and gateway.
			if (simpleMode) {
				staticIpEdit.setText("192.168.2.221");
				gatewayEdit.setText("192.168.2.1");
			}
		}

		// Listeners are registered after the initial check() calls, so restoring the saved choice
		// does not write it back. A unit change is saved at once, so Cancel does not undo it.
		unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				int checkid = arg0.getCheckedRadioButtonId();
				if (checkid == R.id.id_KBps) {
					Preferences.put(context, "whichUnit", "KB/s");
					unit = "KB/s";
				} else if (checkid == R.id.id_Mbps) {
					Preferences.put(context, "whichUnit", "Mbps");
					unit = "Mbps";
				}
			}
		});

		// Repeats showDialog's visibility rules whenever the user switches method. It reloads the
		// saved values each time PPPoE or static IP is picked.
		netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int CheckedId) {
				int radioButtonId = rg.getCheckedRadioButtonId();
				if (radioButtonId == R.id.radio_DHCP) {
					Log.v(TAG, "本次选取的是DHCP");

					accountLabel.setVisibility(View.GONE);
					passwordEdit.setVisibility(View.GONE);
					accountEdit.setVisibility(View.GONE);
					passwordLabel.setVisibility(View.GONE);

					maskEdit.setVisibility(View.GONE);
					gatewayEdit.setVisibility(View.GONE);
					dnsEdit.setVisibility(View.GONE);
					gatewayLabel.setVisibility(View.GONE);
					dnsLabel.setVisibility(View.GONE);
					staticIpEdit.setVisibility(View.GONE);
					Log.v(TAG, "本次选取的是DHCP");

				} else if (radioButtonId == R.id.radio_PPPOE) {
					Log.v(TAG, "本次选取的是PPPOE");

					accountLabel.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.VISIBLE);
					accountEdit.setVisibility(View.VISIBLE);
					passwordLabel.setVisibility(View.VISIBLE);

					maskEdit.setVisibility(View.GONE);
					gatewayEdit.setVisibility(View.GONE);
					dnsEdit.setVisibility(View.GONE);
					gatewayLabel.setVisibility(View.GONE);
					dnsLabel.setVisibility(View.GONE);
					staticIpEdit.setVisibility(View.GONE);
					accountEdit.setText(Preferences.get(context, "Account", "test"));
					passwordEdit.setText(Preferences.get(context, "Password", "test"));
					accountLabel.setText(R.string.key_pppoe_accounts);
					passwordLabel.setText(R.string.key_pppoe_password);
				} else {
					Log.v(TAG, "本次选取的是静态IP");

					accountLabel.setVisibility(View.VISIBLE);
					passwordLabel.setVisibility(View.VISIBLE);
					gatewayLabel.setVisibility(View.VISIBLE);
					dnsLabel.setVisibility(View.VISIBLE);

					passwordEdit.setVisibility(View.GONE);
					accountEdit.setVisibility(View.GONE);

					maskEdit.setVisibility(View.VISIBLE);
					gatewayEdit.setVisibility(View.VISIBLE);
					dnsEdit.setVisibility(View.VISIBLE);
					staticIpEdit.setVisibility(View.VISIBLE);

					accountLabel.setText("IP：");
					passwordLabel.setText(R.string.key_subMask);
					staticIpEdit.setText(Preferences.get(context, "staticIP", "192.168.200.5"));
					gatewayEdit.setText(Preferences.get(context, "Gateway", "192.168.200.254"));
					maskEdit.setText(Preferences.get(context, "Mask", "255.255.255.0"));
					dnsEdit.setText(Preferences.get(context, "DNS", "114.114.114.114"));
				}

			}
		});

		// With no saved region the default becomes the string "999999", which does not match the
		// hidden code, so all fields stay visible.
		applyRegionFilter(999999);

		AlertDialog.Builder mAlerdlg = new AlertDialog.Builder(context);
		mAlerdlg.setInverseBackgroundForced(true);
		mAlerdlg.setView(dialogView);
		mAlerdlg.setTitle(R.string.settings);

		// The handler only logs; AlertDialog closes itself after any button click.
		mAlerdlg.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.e(TAG, "点击KEY" + whichButton);
			}
		});

		// whichButton is DialogInterface.BUTTON_POSITIVE here, so submit depends on Preferences
		// allowing that value.
		mAlerdlg.setPositiveButton("一键升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.e(TAG, "点击KEY" + whichButton);
				if (Preferences.isKeyAllowed(whichButton)) {
					validateAndSubmit();
				}
			}
		});

		settingDialog = mAlerdlg.create();
		// Only the buttons or back can close the dialog.
		settingDialog.setCanceledOnTouchOutside(false);
		settingDialog.show();
	}

	/**
	 * The static reference is not cleared, so repeat calls dismiss the same, latest dialog.
	 */
	public static void dismissDialog() {
		if (null != settingDialog) {
			settingDialog.dismiss();
		}
	}

	// 指定地区隐藏URL与测试时间设置
	public void applyRegionFilter(long vesionNo) {

		// The region is compared as a string, so the numeric argument only matters as the fallback
		// text.
		String region = Preferences.get(context, "region", "" + vesionNo);

		final String hiddenRegionCode = "510000";
		if (region.equals(hiddenRegionCode)) {
			urlLabel.setVisibility(View.GONE);
			testTimeLabel.setVisibility(View.GONE);
			testTimeEdit.setVisibility(View.GONE);
			urlEdit.setVisibility(View.GONE);
		}

	}

	/**
	 * Receives the unit, clamped thread count, clamped test time and trimmed URL from
	 * validateAndSubmit.
	 */
	public abstract static class SettingListener {
		public abstract void onConfirm(String unit, int threadNum, int testtime,
				String url);
	}

	/**
	 * Steps run in order: save URL, fix numbers, save numbers, build config, check URL, apply
	 * config, notify listener. Each early return leaves every earlier save in place.
	 */
	public void validateAndSubmit() {

		Preferences.put(context, "UrlKey", urlEdit.getText().toString().trim());
		int threadnumber = 0;
		int testtime = 0;
		String threadnumberStr = threadNumEdit.getText().toString().trim();

		// An empty field means the default of 5, the same as DEFAULT_THREAD_NUMBER.
		if( threadnumberStr.isEmpty()){
			threadnumberStr = "5";
		}
		threadnumber = Integer.parseInt(threadnumberStr);

		// Out-of-range counts are clamped and the field is rewritten to show it, for example 0
		// becomes 1 and 45 becomes 30. The toast duration 1 is Toast.LENGTH_LONG.
		if (threadnumber < 1) {
			threadNumEdit.setText("1");

			threadnumber = 1;
			Toast.makeText(context, R.string.key_thread_number_more_than_1, 1).show();
		} else if (threadnumber > 30) {

			threadNumEdit.setText("30");

			threadnumber = 30;
			Toast.makeText(context, R.string.key_thread_number_less_than_30, 1).show();
		}

		String testtimeStr = testTimeEdit.getText().toString().trim();

		// An empty field means the default of 20, the same as DEFAULT_TEST_TIME.
		if( testtimeStr.isEmpty()){
			testtimeStr = "20";
		}

		testtime = Integer.parseInt(testtimeStr);
		
		// The same 1..30 clamp applies here, for example 60 becomes 30.
		if (testtime < 1) {

			testTimeEdit.setText("1");
			testtime = 1;
			Toast.makeText(context, R.string.key_test_time_more_than_1, 1).show();
		} else if (testtime > 30) {
			testTimeEdit.setText("30");

			testtime = 30;
			Toast.makeText(context, R.string.key_test_time_less_than_30, 1).show();
		}
		// Saved after clamping, so the next showDialog shows the corrected numbers.
		Preferences.put(context, "threadnumber", threadnumber);
		Preferences.put(context, "testtime", testtime);
		Preferences.put(context, "UrlKey", urlEdit.getText().toString().trim());

		// The method code is saved before the config is built, so the choice persists even if
		// building it fails. The codes 1, 2 and 3 match those read in showDialog.
		if (netMethodGroup.getCheckedRadioButtonId() == R.id.radio_DHCP) {
			Preferences.put(context, "whichType", 1);
			try {
				// The DHCP branch catches any Exception; a failure shows a toast and returns
				// without calling the listener.
				netConfig = SpeedTestOpenApi.getParamToDHCP();
			} catch (Exception e) {
				netConfig = null;
				e.printStackTrace();
				Log.e(TAG, "参数异常赋值");
				Toast.makeText(context, R.string.key_param_err_order_send_false, 1).show();
				return;

			}
		} else if (netMethodGroup.getCheckedRadioButtonId() == R.id.radio_PPPOE) {
			Preferences.put(context, "whichType", 2);
			try {
				// Credentials are saved before the config is built, so they persist even when
				// building throws.
				Preferences.put(context, "Account", accountEdit.getText().toString().trim());
				Preferences.put(context, "Password", passwordEdit.getText().toString().trim());
				netConfig = SpeedTestOpenApi.getParamToPPPoe(accountEdit.getText().toString().trim(), passwordEdit.getText()
						.toString().trim());
			} catch (IllegalStateException e) {
				netConfig = null;
				e.printStackTrace();
				Log.e(TAG, "参数异常赋值");
				Toast.makeText(context, R.string.key_param_err_order_send_false, 1).show();
				return;

			}
		} else if (netMethodGroup.getCheckedRadioButtonId() == R.id.radio_STAICIP) {
			Preferences.put(context, "whichType", 3);
			try {
				// The four address values are saved before the config is built, so they persist
				// even when building throws.
				Preferences.put(context, "staticIP", staticIpEdit.getText().toString().trim());
				Preferences.put(context, "Gateway", gatewayEdit.getText().toString().trim());
				Preferences.put(context, "Mask", maskEdit.getText().toString().trim());
				Preferences.put(context, "DNS", dnsEdit.getText().toString().trim());

				netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpEdit.getText().toString().trim(), gatewayEdit.getText().toString().trim(), maskEdit.getText().toString()
						.trim(), dnsEdit.getText().toString().trim());
			} catch (IllegalStateException e) {
				netConfig = null;
				e.printStackTrace();
				Toast.makeText(context, R.string.key_param_err_order_send_false, 1).show();
				Log.e(TAG, "参数异常赋值");
				return;

			}
		}

		// An empty URL clears netConfig and stops here, after the settings above are already
		// saved.
		if (urlEdit.getText().toString().trim().isEmpty()) {
			netConfig = null;
			Toast.makeText(context, "URL不可为空", 1).show();
			
			Log.e(TAG, "参数异常赋值");
			return;
		} else {

			// A failure to apply the config is only printed; the listener is still notified below.
			try {
				SpeedTestOpenApi.setNetWork(netConfig);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		// The unit comes from the field kept current by the unit radio listener, not from
		// re-reading the radio group.
		listener.onConfirm(unit, threadnumber, testtime, urlEdit.getText().toString().trim());
	}
}
