/*
 * Drives a speed-test module through a TCP server on port 15566: it sets up the network interface,
 * opens the connection, takes the module through a WAN/LAN switch, sends test orders and powers it
 * off. State sits in static fields shared by the caller's thread, the frame handler and a timer.
 * MessageHandler sets initState, testState and powerOffState as frames arrive, and the blocking
 * waits in startSpeedTest and cancel poll them. One instance lives in instance6; power-off clears
 * it, so the next getInstance builds a fresh server.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi.NetSpeedTestConfigBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi.Netconfigurate;
import com.ralvivan.support.openapi.SpeedTestOpenApi.ProcessEnum;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.openapi.SpeedTestOpenApi.UICallback;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedTestManager3 extends SpeedTestManager2 {
	public static final String LOG_TAG = "SpeedTestManager";

	private static SpeedTestManager3 instance6 = null;

	Netconfigurate netConfig;
	/**
	 * 0, 1 or 2 for the three known config classes, chosen in configureNetwork; while it is -1 or
	 * any other value, startSpeedTestWithConfig returns false.
	 */
	int netConfigType = -1;

	/**
	 * Set by startSpeedTest and cleared at the end of cancel; the handler and the timeout timer
	 * report through it.
	 */
	private static UICallback uiCallback = null;

	/**
	 * Init sequence in this code: READY after the connection opens, WAIT_SWITCH on the module-info
	 * frame, SWITCHING once a switch order is sent, WAN_LAN_CHANGING on the switch reply, and DONE
	 * on the next module-info frame.
	 */
	private static int STATE_UNINIT = 0;
	public static int STATE_READY = 1;
	public static int STATE_WAIT_SWITCH = 2;
	public static int STATE_SWITCHING = 3;
	public static int STATE_WAN_LAN_CHANGING = 4;
	public static int STATE_DONE = 5;

	/**
	 * powerOffState goes from -1 to WAIT when cancel starts waiting, to ACK on the module's reply,
	 * and back to -1 once the wait consumes it.
	 */
	public static int STATE_POWER_OFF_WAIT = 6;
	public static int STATE_POWER_OFF_ACK = 7;

	public static int TESTING = 1;
	public static int IDLE = 0;

	public static int initState = STATE_UNINIT;
	public static int powerOffState = -1;
	public static int testState = IDLE;

	/**
	 * These equal 209, 210 and 211; startSpeedTest requests 210, which is WAN_LAN_TYPE_B.
	 */
	public static int WAN_LAN_TYPE_A = 0xd1;
	public static int WAN_LAN_TYPE_B = 0xd2;
	public static int WAN_LAN_TYPE_C = 0xd3;

	/**
	 * Low byte of arg2 from the module-info frame; compared with the requested type to decide
	 * whether a switch order is needed.
	 */
	public static int currentWanLanType = 0;
	public static int newWanLanType = WAN_LAN_TYPE_A;

	private static long startTime = 0;
	private static long lastTime = 0;
	private static long elapsedTime = 0;
	/**
	 * Limit for one configured test: the timer reports a timeout once more than 60 000 ms have
	 * passed since the order was sent.
	 */
	public static int TIMEOUT_MS = 60 * 1000;

	private static final String DEFAULT_IP = "192.168.147.200";
	private static final String NETMASK = "255.255.255.0";
	private static final String DNS_SERVER = "114.114.114.114";
	private static final int SERVER_PORT = 15566;

	/**
	 * Passed to waitForPowerOffAck, which counts 200 ms steps and raises anything below 150 to
	 * 150, so 30 gives about 30 seconds.
	 */
	public static int POWER_OFF_TIMEOUT_S = (int) 30;

	/**
	 * Upper bound, in one-second polls, for waitForWanLanSwitch; values under 10 are raised to 10.
	 */
	public static int INIT_TIMEOUT_S = 90;
	private static Timer timeoutTimer;

	/**
	 * Holds arg1 of the last module-info frame; result frames decode the rating byte only when it
	 * is 510000.
	 */
	public static int lastReportArg = 999999;

	/**
	 * Wires the receive path: the TCP server notifies relay, relay forwards to eventHandler, and
	 * eventHandler is a ProtocolDispatcher built around the MessageHandler.
	 */
	private SpeedTestManager3() throws IOException {
		this.deviceManager = DeviceController.getInstance();
		this.relay = new CallbackRelay();
		connection = new TcpSocketServer(relay, SERVER_PORT);
		LogUtil.verbose(LOG_TAG, "TCP服务起");
		this.handler = new MessageHandler();
		this.eventHandler = new ProtocolDispatcher(handler);
	}

	/**
	 * Builds the single instance lazily; after a power-off clears instance6, the next call creates
	 * a new server and handler.
	 */
	public static SpeedTestManager3 getInstance() throws IOException {
		if (instance6 == null) {
			instance6 = new SpeedTestManager3();
			Log.e(LOG_TAG, "原来没有重新生成manager");
		} else {
			Log.e(LOG_TAG, "原来有manager");
		}
		return instance6;
	}

	/** 用于Manager类检查模块有没有被占用 */
	public static String checkRouteExclusion() {
		ExclusionChecker mCheckExclusionUtil = new ExclusionChecker();
		return mCheckExclusionUtil
				.findExclusion(
						DeviceController.FunctionType.Route,
						new ExclusionChecker.ExclusionSource.FunctionExclusion(DeviceController.FunctionType.Route));
	}

	private TestEventListener eventHandler = null;

	private CallbackRelay relay;

	private MessageHandler handler;

	private DeviceController deviceManager = null;

	/**
	 * Being static, it reaches the dispatcher through whatever instance6 holds when each frame
	 * arrives, not through a captured instance.
	 */
	public static class CallbackRelay implements FrameListener {
		@Override
		public void onNotify(int _type, int arg1, int arg2, Object obj) {
			instance6.eventHandler.onMessage(_type, arg1, arg2, obj);
		}
	}

	public Transport connection = null;

	public class MessageHandler extends EventHandler {
		@Override
		public void handleEvent(int what, int arg1, int arg2, Object obj) {// what：每一帧表示每一帧的类型。obj：每一帧数据的承载。
			// Casting to byte makes frame types above 127 match negative labels: 168 arrives as
			// -88, 169 as -87 and 193 as -63.
			switch ((byte) what) {
			case 13: {
				LogUtil.verbose(LOG_TAG, "收到WAN LAN 转换回复*************************");
				// The same reply frame serves two flows: during a power-off wait it counts as the
				// acknowledgement, otherwise it moves init on to WAN_LAN_CHANGING.
				if (powerOffState == STATE_POWER_OFF_WAIT) {
					powerOffState = STATE_POWER_OFF_ACK;
				} else {
					initState = STATE_WAN_LAN_CHANGING;
					uiCallback.moduleInitStateReport(initState);// 收到模块配置转换成功
				}
			}
				break;
			case 12: {
				// A zero arg1 means the test goes on, so testState stays TESTING; any non-zero
				// arg1 ends it and lets a new test start.
				if (arg1 != 0) {
					testState = IDLE;
				} else {
					testState = TESTING;
				}
				SpeedTestResult STRBean = (SpeedTestResult) obj;
				SpeedTestResultHolder speedTestResultTemp = new SpeedTestResultHolder(
						STRBean.currentSpeed, STRBean.downPeakSpeed,
						STRBean.downAvgSpeed, STRBean.downMinSpeed,
						STRBean.assessSpeed, STRBean.bandWidth,
						new String());
				byte[] other_byte = (byte[]) STRBean.other;
				//特殊处理返回的other信息
				if (other_byte.length > 0 && lastReportArg == 510000) {
					int evaluate = other_byte[0];
					if (evaluate == 0) {
						speedTestResultTemp.other = "很好";
					} else if (evaluate == 1) {
						speedTestResultTemp.other = "好";
					} else if (evaluate == 2) {
						speedTestResultTemp.other = "较好";
					} else if (evaluate == 3) {
						speedTestResultTemp.other = "一般";
					} else if (evaluate == 4) {
						speedTestResultTemp.other = "偏慢";
					} else if (evaluate == 5) {
						speedTestResultTemp.other = "无评估";
					}
				}
				uiCallback.speedTestResultReport(arg1, speedTestResultTemp);
				// A result report stops the communication timeout started by
				// startSpeedTestWithConfig.
				if (timeoutTimer != null) {
					Log.e(LOG_TAG, "计时器关闭");
					timeoutTimer.cancel();
					timeoutTimer.purge();
					timeoutTimer = null;
				}
			}
				break;
			case -88:
				// Ends the test and reports code 168 with an all-zero result and a null other.
				testState = IDLE;
				uiCallback
						.speedTestResultReport(
								168,
								new SpeedTestResultHolder(0, 0, 0, 0, 0, 0,
										null));

				break;
			case -87: {
				// A module-info frame after the switch reply finishes init; any other one records
				// the current WAN/LAN type and arg1 and moves to WAIT_SWITCH, so
				// waitForWanLanSwitch can decide on a switch.
				if (initState == STATE_WAN_LAN_CHANGING) {
					initState = STATE_DONE;
					uiCallback.moduleInitStateReport(initState);// 模块空闲回复
				} else {
					currentWanLanType = arg2 & 0xff;
					lastReportArg = arg1;
					uiCallback.speedModulePropertyReport((SpeedModuleInfo) obj);// 收到模块信息
					initState = STATE_WAIT_SWITCH;
					uiCallback.moduleInitStateReport(initState);
				}
				LogUtil.verbose(LOG_TAG, "这是第" + initState + "阶段*************************");
			}
				break;
			case 11: {
				LogUtil.verbose(LOG_TAG, "收到断电回复 *************************");
				// Marks the acknowledgement that cancel waits for in waitForPowerOffAck.
				powerOffState = STATE_POWER_OFF_ACK;
			}
				break;

			case -63:// 时间请求
				// Time and IMEI requests are answered at once on the same connection.
				byte[] timeOrder = CommandBuilder.buildTimeOrder();
				instance6.connection.send(timeOrder);
				break;

			case 14:// IMEI请求
				byte[] orderImei = CommandBuilder.buildImeiOrder();
				instance6.connection.send(orderImei);
				break;

			case 0:// 版本更新
			{
				uiCallback.ReportTest(0,
						"发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
				Log.e(LOG_TAG, "告诉界面升级");
				// Tears down the connection and device session the way a power-off does;
				// startProcess clears instance6, so nothing after it uses the instance.
				try {
					instance6.connection.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				instance6.connection = null;
				instance6.relay = null;
				resetDeviceSession();
				instance6.startProcess(ProcessEnum.RouteProcess);
				resetState();
				powerOffState = -1;
				LogUtil.error(LOG_TAG, "直接断电");
			}
				break;
			default:
				break;
			}
		}
	}

	/** 停止设备会话 (仅被本类内的方法调用) */
	private static void stopDeviceSession() {
		instance6.deviceManager.stopSession();
	}

	/** 重置设备会话 (仅被本类内的方法调用) */
	private static void resetDeviceSession() {
		instance6.deviceManager.resetSession();
	}

	@Override
	public boolean startProcess(ProcessEnum Type) {
		boolean res = false;

		// Only RouteProcess is handled: it drops both singleton references and prepares the
		// hardware; other types return false and change nothing.
		if (Type == ProcessEnum.RouteProcess) {
			if (instance6 != null) {
				instance6 = null;
				instance = null;
			}

			NetworkConfigManager.prepareHardware();

			res = true;
		}
		return res;
	}

	@Override
	public boolean startSpeedTest(UICallback uicallback) throws InterruptedException {
		// Refuses to start while another function holds the route, throwing with that function's
		// name.
		String exFunName = checkRouteExclusion();
		if (!TextUtils.isEmpty(exFunName)) {
			throw new IllegalStateException(exFunName);
		}

		uiCallback = uicallback;

		// Reports the current init state once, before setup begins.
		uiCallback.moduleInitStateReport(initState);

		boolean isConnected = false;

		try {
			NetworkConfigManager.setStaticIp(DEFAULT_IP, NETMASK, null, null,
					null);
		} catch (NetworkException nicCannotOpen) {
			nicCannotOpen.printStackTrace();
		}
		isConnected = !TextUtils.isEmpty(StNetMnger.getNCardProp().getIP());
		// Retries once when the interface still has no IP; an interrupted thread skips the retry,
		// and the check also clears the interrupt flag.
		if (!isConnected && !Thread.interrupted()) {
			try {
				NetworkConfigManager.setStaticIp(DEFAULT_IP, NETMASK, null,
						null, null);
			} catch (NetworkException nicCannotOpen) {
				nicCannotOpen.printStackTrace();
			}
		}
		// Stopping, resetting and stopping again leaves the device session stopped before the
		// server opens.
		stopDeviceSession();

		resetDeviceSession();

		stopDeviceSession();

		instance6.connection.open(null);
		// READY lets the handler's module-info frame move init on to WAIT_SWITCH.
		initState = STATE_READY;

		// This local shadows the static field; 210 equals WAN_LAN_TYPE_B, and waitForWanLanSwitch
		// copies it into the static.
		int newWanLanType = 210;
		// 3 等待WAN LAN口的切换
		if (!waitForWanLanSwitch(newWanLanType, INIT_TIMEOUT_S)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void release() {
		// Uses the connection opened by startSpeedTest, so it needs that setup to have run.
		byte[] order = CommandBuilder.buildCheckOrder();// 查询指令不需要参数
		instance6.connection.send(order);
	}

	private static boolean waitForWanLanSwitch(int newWanLanType, long timeOut)
			throws InterruptedException {
		// Polls once per second; temp_InitState remembers the last state seen, so each state is
		// acted on only once. For example, INIT_TIMEOUT_S of 90 allows up to 91 polls.
		long temp_timeOut = timeOut;
		int temp_InitState = -1;
		if (temp_timeOut < 10) {
			temp_timeOut = 10;
		}
		SpeedTestManager3.newWanLanType = newWanLanType;
		Log.e(LOG_TAG, "old_WanLanType = " + currentWanLanType + "  new_WanlanType ="
				+ newWanLanType);
		// 等待WAN LAN口的切换
		while (temp_timeOut >= 0 && initState != STATE_DONE
				&& powerOffState != STATE_POWER_OFF_ACK) {
			if (temp_InitState != initState) {
				temp_InitState = initState;
				if (initState == STATE_WAIT_SWITCH) {
					// No switch order is sent when the module already has the requested type;
					// otherwise one order is sent and the state becomes SWITCHING, also stored as
					// seen so it is not handled again.
					if (currentWanLanType == newWanLanType) {
						initState = STATE_DONE;
						uiCallback.moduleInitStateReport(initState);// 模块空闲回复
						break;
					} else {
						sendWanLanSwitch(newWanLanType);
						initState = STATE_SWITCHING;
						temp_InitState = initState;
						uiCallback.moduleInitStateReport(initState);
					}
				} else if (initState == STATE_READY) {
					uiCallback.moduleInitStateReport(initState);
				}
			}
			temp_timeOut -= 1;
			Thread.sleep(1000);
		}
		// 断电
		if (initState != STATE_DONE) {
			if (temp_timeOut < 0) {
				Log.e(LOG_TAG, "超时了断电");
				try {
					instance6.connection.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				uiCallback.ReportTest(225, "timeout");
			}
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Puts init back to the start so the next startSpeedTest runs the whole switch sequence.
	 */
	public static void resetState() {
		initState = STATE_UNINIT;
		currentWanLanType = 0;
	}

	public static void sendWanLanSwitch(int WanLanType) {
		byte[] order = CommandBuilder.buildWanLanOrder(WanLanType);
		instance6.connection.send(order);
	}

	@Override
	public boolean configureNetwork(Netconfigurate param) throws Exception {
		// The config is stored even when its class is unknown; then false is returned and
		// netConfigType keeps its previous value.
		netConfig = param;
		if (param instanceof SpeedTestConfig) {
			netConfigType = 0;
		} else if (param instanceof SpeedTestConfig2) {
			netConfigType = 1;
		} else if (param instanceof StaticIpSpeedTestConfig) {
			netConfigType = 2;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean startSpeedTestWithConfig(
			NetSpeedTestConfigBean param) throws Exception {
		boolean b_reslut = false;
		// A test still marked TESTING blocks a new order; a result frame or the timeout sets it
		// back to IDLE.
		if (testState == TESTING) {
			Log.e(LOG_TAG, "测试中，不执行");
			return b_reslut;
		}
		CommandBuilder.SpeedTestOrder mNetConfigParam = null;
		// URL and account orders take url, thread count and test time from param, and the account
		// order adds the stored username and password; the static IP order adds address, gateway,
		// mask and DNS.
		if (netConfigType == 0) {
			SpeedTestConfig z = (SpeedTestConfig) netConfig;
			mNetConfigParam = new CommandBuilder.UrlSpeedTestOrder(param.url,
					param.threadNumber, param.testTime);
		} else if (netConfigType == 1) {
			SpeedTestConfig2 bean = (SpeedTestConfig2) netConfig;
			mNetConfigParam = new CommandBuilder.AccountSpeedTestOrder(bean.username,
					bean.password, param.url, param.threadNumber,
					param.testTime);
		} else if (netConfigType == 2) {
			StaticIpSpeedTestConfig bean = (StaticIpSpeedTestConfig) netConfig;
			mNetConfigParam = new CommandBuilder.StaticIpSpeedTestOrder(bean.ipAddress,
					bean.gateway, bean.subnetMask, bean.dnsServer,
					param.url, param.threadNumber, param.testTime);
		} else {
			return false;
		}

		byte[] order = mNetConfigParam.toBytes();
		b_reslut = instance6.connection.send(order);

		// startTime and lastTime start equal so the first timer tick can record lastTime.
		startTime = lastTime = System.currentTimeMillis();
		// Any earlier timer is cancelled so that only one timeout runs per test.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
		}
		timeoutTimer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LogUtil.verbose(LOG_TAG,"计时器计时");
				if (lastTime == startTime) {
					lastTime = System.currentTimeMillis();
				}
				elapsedTime = lastTime - startTime;
				// The second condition compares the current time with the start, so the task fires
				// on the first tick after 60 000 ms.
				if (elapsedTime >= TIMEOUT_MS
						|| System.currentTimeMillis() - startTime > TIMEOUT_MS) {
					try {
						instance6.connection.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 退出时要把测试状态设置成空闲，才能再次使用
					testState = IDLE;
					uiCallback.ReportTest(225, "timeout");
					Log.e(LOG_TAG, "通讯超时");
					if (timeoutTimer != null) {
						Log.v(LOG_TAG, "计时器关闭");
						timeoutTimer.cancel();
						timeoutTimer.purge();
						timeoutTimer = null;
					}
				}
			}

		};

		// The first check runs at once, then every 1000 ms until the task itself or a result frame
		// cancels the timer.
		timeoutTimer.schedule(task, 0, 1000);

		return b_reslut;
	}

	@Override
	public boolean isRunning() {
		boolean res = false;
		// While idle nothing is sent and false is returned; otherwise the result is whether order
		// 168 was sent.
		if (testState == IDLE) {
			res = false;
		} else {
			byte[] order = CommandBuilder
					.buildCodeOrder(168);
			res = instance6.connection.send(order);
		}
		return res;
	}

	@Override
	public boolean cancel() throws IOException {
		// 判断当前状态
		boolean canPowerOff = false;

		// Blocks, polling every 500 ms, until initState leaves STATE_UNINIT; an interrupt restores
		// the flag and returns false with nothing torn down.
		if (initState == STATE_UNINIT) {
			while (initState == STATE_UNINIT) {
				try {
					Thread.sleep(500);
					LogUtil.error(LOG_TAG, "等待硬件初始化完成");
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return canPowerOff;
				}
			}

		}
		// In READY, WAIT_SWITCH or WAN_LAN_CHANGING the module is torn down at once; other states
		// first query the module and wait for its acknowledgement.
		if (initState != STATE_READY && initState != STATE_WAIT_SWITCH
				&& initState != STATE_WAN_LAN_CHANGING) {
			// 2 发出查询指令
			if (initState != SpeedTestManager3.STATE_SWITCHING) {
				byte[] order = CommandBuilder.buildQueryOrder();
				instance6.connection.send(order);
			}

			LogUtil.verbose(
					LOG_TAG,
					"断电指令下发i_EndSeedModleStates处于"
							+ STATE_POWER_OFF_WAIT + "阶段");
			powerOffState = STATE_POWER_OFF_WAIT;

			// 3 等待回复
			LogUtil.error(LOG_TAG, "等回复断电");
			// Both outcomes close the connection and reset the device; only a received
			// acknowledgement makes the method return true.
			if (waitForPowerOffAck(POWER_OFF_TIMEOUT_S)) {
				// connection and relay are released before startProcess, because startProcess
				// nulls instance6.
				instance6.connection.close();
				instance6.connection = null;
				instance6.relay = null;
				Log.e(LOG_TAG, "执行断电");
				// 4 执行断电
				resetDeviceSession();
				instance6.startProcess(ProcessEnum.RouteProcess);
				resetState();
				canPowerOff = true;
				LogUtil.error(LOG_TAG, "通知界面断电");
				uiCallback.powerOffReport();
			} else {
				instance6.connection.close();
				instance6.connection = null;
				instance6.relay = null;
				powerOffState = -1;
				resetDeviceSession();
				instance6.startProcess(ProcessEnum.RouteProcess);
				resetState();
				Log.e(LOG_TAG, "超时强制断电");
				uiCallback.powerOffReport();
			}
		} else {
			instance6.connection.close();
			instance6.connection = null;
			instance6.relay = null;

			// 4 执行断电
			resetDeviceSession();
			instance6.startProcess(ProcessEnum.RouteProcess);
			resetState();
			powerOffState = -1;
			LogUtil.error(LOG_TAG, "直接断电");
			canPowerOff = true;
			uiCallback.powerOffReport();
		}
		// Reports stop here; a new startSpeedTest must supply a callback again.
		uiCallback = null;
		if (timeoutTimer != null) {
			Log.e(LOG_TAG, "计时器关闭");
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
		return canPowerOff;

	}

	// 收到断电回复或超时后返回
	public static boolean waitForPowerOffAck(long timeout) {
		// Counts 200 ms steps with a floor of 150, so any timeout up to 150 waits about 30
		// seconds; for example, 30 becomes 150, giving 151 sleeps.
		long temp_timeoute = timeout;
		if (temp_timeoute < 150)
			temp_timeoute = 150;
		while (temp_timeoute >= 0 && powerOffState != STATE_POWER_OFF_ACK) {
			temp_timeoute--;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				LogUtil.verbose("等待退出时间1000进入catch");
				return false;
			}
		}

		// A received acknowledgement is consumed by setting powerOffState back to -1, and a
		// timeout resets it too; an interrupt returns false and leaves it as it was.
		if (powerOffState == STATE_POWER_OFF_ACK) {
			LogUtil.verbose(LOG_TAG, "断电指令下发i_EndSeedModleStates处于" + STATE_POWER_OFF_ACK
					+ "阶段,收到可断电指令");
			powerOffState = -1;
			return true;
		} else if (temp_timeoute < 0) {
			powerOffState = -1;
			return false;
		} else {
			return false;
		}
	}

}
