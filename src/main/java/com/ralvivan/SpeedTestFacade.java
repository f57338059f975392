/*
 * Static front end over one speed-test process, one ONU manager and one Bluetooth manager, all
 * held in static fields shared by every caller. Callers pick the process with createProcess or
 * getCurrentProcess before any method that uses currentProcess. They call setEnvironment with BT
 * before the Bluetooth methods, and getOnuManager before the ONU methods, because each field is
 * filled only by those calls. processType and onuConnected tie the ONU flow to process creation:
 * startOnuTest switches to the ONU process, the PPPoE listener sets readiness, and
 * getCurrentProcess refuses the ONU process until PPPoE reports success.
 */
package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi.EnvironmentEnum;
import com.ralvivan.support.openapi.SpeedTestOpenApi.GattStateChangeCallback;
import com.ralvivan.support.openapi.SpeedTestOpenApi.MyONUStateListener;
import com.ralvivan.support.openapi.SpeedTestOpenApi.NetSpeedTestConfigBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi.ONUCloser;
import com.ralvivan.support.openapi.SpeedTestOpenApi.OnuParamBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi.OpticalParamWaveLength;
import com.ralvivan.support.openapi.SpeedTestOpenApi.OpticalPowerResultCallback;
import com.ralvivan.support.openapi.SpeedTestOpenApi.ProcessEnum;
import com.ralvivan.support.openapi.SpeedTestOpenApi.UICallback;
import com.ralvivan.support.openapi.SpeedTestOpenApi.VersionEnum;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.StOnuInspect;

import java.io.IOException;

import org.json.JSONObject;

public class SpeedTestFacade {

	/**
	 * Set true only by a PPPoE SUCCESS report through the wrapper installed by
	 * setOnuStateListener; set false by any other PPPoE state or by closeOnu with closed false.
	 */
	private static boolean onuConnected = false;

	private static SpeedTestManager2 currentProcess = null;

	private static OnuManager onuManager = null;

	private static BtSpeedTestManager btManager = null;

	/**
	 * Process type used by getCurrentProcess and startCurrentProcess; startOnuTest switches it to
	 * OnuSpeedProcess and closeOnu with closed false switches it back to SpeedProcess.
	 */
	public static ProcessEnum processType = ProcessEnum.SpeedProcess;

	/** 测速服务是否在运行中 */
	public boolean isActive = false;

	/**
	 * Only BT has an effect: it fills btManager, which every Bluetooth method below reads; APWIFI
	 * and other values leave btManager as it was.
	 */
	public static void setEnvironment(EnvironmentEnum EnvironmentType) {
		if (EnvironmentType == EnvironmentEnum.APWIFI) {

		} else if (EnvironmentType == EnvironmentEnum.BT) {
			btManager = BtSpeedTestManager.getInstance();
		}
	}

	/**
	 * Also records Type as processType, so a later getCurrentProcess or startCurrentProcess uses
	 * the same type.
	 */
	public static SpeedTestManager2 createProcess(ProcessEnum Type)
			throws IOException {
		currentProcess = SpeedTestManager2.create(Type);
		processType = Type;
		return currentProcess;
	}

	/**
	 * 获取可使用的测速流程进程类
	 * 
	 * @return {@link SpeedTestManager2} 获取到的可测速流程进程类
	 * @throws IOException
	 * 
	 */
	public static SpeedTestManager2 getCurrentProcess() throws IOException {
		// Example: after startOnuTest sets OnuSpeedProcess, this throws until the listener has
		// seen a PPPoE SUCCESS.
		if (processType == ProcessEnum.OnuSpeedProcess && !onuConnected) {
			throw new IllegalStateException("模块未准备好！");
		}
		// Calls SpeedTestManager2.create on every call and replaces currentProcess with the
		// result.
		currentProcess = SpeedTestManager2.create(processType);
		return currentProcess;
	}

	public static boolean isOnuReady() {
		return onuConnected;
	}

	public static boolean startCurrentProcess() {
		boolean isStarted = false;
		// With no process created yet, returns false without starting anything.
		if (currentProcess != null) {
			isStarted = currentProcess.startProcess(processType);
		}
		return isStarted;
	}

	public static boolean startSpeedTest(UICallback uicallback)
			throws InterruptedException {
		return currentProcess.startSpeedTest(uicallback);
	}

	public static boolean powerOff() throws IOException {
		boolean powerOff = false;
		// Returns false when no process exists; otherwise returns the process's cancel result.
		if (currentProcess != null) {
			powerOff = currentProcess.cancel();
		}
		return powerOff;
	}

	/**
	 * 以json编码测速
	 * 
	 * @param jobj
	 *            json编码SpeedTestParamBean参数
	 * @return
	 */
	public static boolean runJsonCommand(JSONObject jobj) {
		return currentProcess.startTestWithJson(jobj);
	}

	// --------------------Q自定义测速
	/**
	 * 设置测速配置
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static boolean setNetConfig(SpeedTestOpenApi.Netconfigurate param) throws Exception {
		return currentProcess.configureNetwork(param);
	}

	/**
	 * 开始测试
	 * 
	 * @param param
	 *            ,测试的配置
	 * @return isOk 是否开始测试成功
	 * @throws Exception
	 */
	public static boolean startNetSpeedTest(NetSpeedTestConfigBean param)
			throws Exception {

		return currentProcess.startSpeedTestWithConfig(param);
	}

	/**
	 * 是否正在测速
	 * 
	 * @return 运行测速返回true
	 */
	public static boolean stopSpeedTest() {
		return currentProcess.isRunning();
	}

	/**
	 * 发送取消测试指令给Q模块,
	 */
	public static void sendCancelCommand() {
		currentProcess.release();
	}

	/** 重启模块 */
	public static void restartModule() {
		currentProcess.reset();
	}

	/** 重置流程 */
	public static void resetProcess() {
		currentProcess.stopTest();
	}

	/** 设置mac地址 */
	public static void setMacAddress(String macstr) {
		currentProcess.setMac(macstr);
	}

	/** 设置线程睡眠的时间,单位为:ms */
	public static void setSleepTime(int sleepTime) {
		currentProcess.setSleepTime(sleepTime);

	}

	/**
	 * 释放流程
	 * */
	public static void releaseProcess() {
		currentProcess.onStart();
	}

	/**
	 * 初始化蓝牙
	 * */
	public static boolean initBluetooth(Activity act) throws Exception {
		return btManager.init(act);
	}

	/** 连接蓝牙 */
	public static void connectBluetooth(String blueToothAddress,
			GattStateChangeCallback uiGattStateChangeCallback) {
		btManager.connect(blueToothAddress, uiGattStateChangeCallback);
	}

	/** 配对蓝牙 */
	public static void pairBluetooth(String address) {
		btManager.disconnect(address);
	}

	/**
	 * 释放蓝牙
	 * */
	public static void stopBluetooth() {
		btManager.release();
	}

	/** 获取ONU对象 */
	public static OnuManager getOnuManager() {
		onuManager = OnuManager.getInstance();
		return onuManager;
	}

	/**
	 * ONU状态报告的回调函数
	 * 
	 * @param myOnuStateListener
	 *            {@link MyONUStateListener} 的对象
	 * */
	public static void setOnuStateListener(
			final MyONUStateListener myOnuStateListener) {
		// Wraps the caller's listener so that PPPoE reports update onuConnected before being
		// forwarded, while every other event passes straight through; needs onuManager, which only
		// getOnuManager sets.
		onuManager.setListener(new MyONUStateListener() {

			@Override
			public void onIllegalParameters(String err) {
				myOnuStateListener.onIllegalParameters(err);
			}

			@Override
			public void onInitializing(int percent) {
				myOnuStateListener.onInitializing(percent);
			}

			@Override
			public void onInitFailed(StOnuInspect.ONU_ERROR_NUM err) {
				myOnuStateListener.onInitFailed(err);
			}

			@Override
			public void onInitCanceled() {
				myOnuStateListener.onInitCanceled();
			}

			@Override
			public void onInitSuccess() {
				myOnuStateListener.onInitSuccess();
			}

			@Override
			public void onDestroy() {
				myOnuStateListener.onDestroy();
			}

			@Override
			public void onPPPoEStateChanged(ConstOnu.PppoeStatus currentState) {
				// Only SUCCESS marks the ONU as connected; every other state clears the flag, so
				// getCurrentProcess rejects the ONU process again.
				switch (currentState) {
				case SUCCESS:
					onuConnected = true;
					break;
				default:
					onuConnected = false;
					break;

				}

				myOnuStateListener.onPPPoEStateChanged(currentState);

			}

		});
	}

	/**
	 * 配置ONU并开始拨号
	 * 
	 * @param record
	 *            {@link OnuParamBean} 的子类记录对象
	 * */
	public static void startOnuTest(OnuParamBean record) {
		// Switches the process type before configuring, so from here on getCurrentProcess demands
		// a connected ONU.
		processType = ProcessEnum.OnuSpeedProcess;
		onuManager.configureOnu(record);

	}

	public static void closeOnu(ONUCloser onuCloser, boolean closed) {
		onuManager.closeOnu(onuCloser, closed);
		// Only when closed is false does the facade go back to the plain speed process and drop
		// the connected flag; with true, both stay as they were.
		if (!closed) {
			processType = ProcessEnum.SpeedProcess;
			onuConnected = false;
		}
	}

	public static boolean testOpticalPower(OpticalParamWaveLength waveLength,
			OpticalPowerResultCallback opticalCallBack) {
		return OpticalPowerManager.startOpticalTest(waveLength, opticalCallBack);
	}

	public static boolean isOpticalReady() {
		return OpticalPowerManager.stopOpticalTest();
	}

	public static boolean checkQVersion(VersionEnum legacyversion) {

		boolean res = false;
		if (legacyversion == VersionEnum.LEGACYVERSION) {

			// The legacy check reads the device property list through a shell and keeps the line
			// containing pt.label.
			String ptlabel = ShellExecutor
					.execCommand("getprop | busybox grep \"pt.label\"");
			// True only when that output exists, contains ST and does not contain ST-300; for
			// example, a label of ST-300 gives false.
			res = (ptlabel != null && !ptlabel.contains("ST-300") && ptlabel
					.contains("ST")) ? true : false;
		} else {

			try {
				// Reloads the module config before asking for a Q module; any exception leaves the
				// result false.
				StModuleManager.getInstance().reloadConfig();
				res = (!StModuleManager
						.getInstance()
						.isHaveModule(
								StModuleManager.IStModuleManager.STModuleType.Q)) ? false
						: true;
			} catch (Exception e) {
			}
		}
		return res;

	}

}
