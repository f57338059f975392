/*
 * Runs the ONU lifecycle as a process-wide singleton. init uses a background InitTask that powers
 * the ONU, sets a static LAN address, logs in over a connector and starts the PPPoE, WAN and
 * run-time monitor threads. destroy reverses this: it reboots the ONU over the connector, closes
 * the connector, disables the network card and cuts power. Events from the monitors, the login
 * task and the controller itself all reach the registered listeners through onChange and onInfo.
 * When the connector reports a closed session, the PON status is probed and up to three re-logins
 * are tried before ONU_HEART_STOP is sent.
 */
package com.ralvivan.support.onu.onumain;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvivan.BaseOnuCmdUtil;
import com.ralvivan.DeviceController;
import com.ralvivan.NetworkConfigManager;
import com.ralvivan.NetworkException;
import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.OnuConnector;
import com.ralvivan.SessionListener;
import com.ralvivan.support.onu.bean.OnuInitParameter;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.StOnuInspect;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ShellExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Implements OnuListener so it can pass itself to the monitors and the login task as their
 * callback and rebroadcast what they report.
 */
public final class OnuController2 implements OnuListener {

	/**
	 * **********************************************************
	 * 变量定义
	 * ***********************************************************
	 */

	private static final String TAG = OnuController2.class.getSimpleName();

	/*单例模式*/
	private static OnuController2 instance = null;

	/*回调监听接口列表*/
	private final List<OnuListener> listeners = new CopyOnWriteArrayList<OnuListener>();

	/*远程连接器*/
	private OnuConnector connector = null;

	/*命令执行器*/
	OnuCmdExecutor cmdExecutor = null;

	/*初始化任务*/
	private InitTask initTask = null;

	/*运行时间监控*/
	private OnuRunTimeMonitor runTimeMonitor = null;

	/*心跳线程*/
	private HeartbeatThread heartbeatThread = null;

	/*WAN连接监控*/
	private WanStateListenThread wanStateThread = null;

	/*PPPoEmoniter*/
	private PppoeStatusThread pppoeThread = null;

	/*ONU状态类*/
	private OnuState onuState = OnuState.getInstance();

	/*ONU加电管理*/
	private OnuPowerManager powerManager = OnuPowerManager.getInstance();

	/*登录任务*/
	private OnuLoginTask loginHandler;

	/**
	 * ********************************************************
	 * 连接器监听回调函数
	 * ********************************************************
	 */
	private SessionListener connectorListener = new SessionListener() {
		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected() {

		}

		/**
		 * Session closed.
		 */
		@Override
		public void onTimeout() {
			Log.i(TAG, "sessionClosed: ");
		}

		/**
		 * Session idle.
		 */
		@Override
		public void onClose() {
			LogUtil.info(TAG, "sessionIdle: ");
			BaseOnuCmdUtil util = OnuCmdFactory.getCmdUtil();
			if (util == null)
				return;
			boolean bHeart = false;
			try {
				// A probe that throws is treated the same as a bad PON status.
				bHeart = util.isPonStatOk();
			} catch (Exception e1) {
				bHeart = false;
				LogUtil.warn(TAG, "sessionIdle: 发送心跳命令失败", e1);
			}

			LogUtil.verbose(TAG, "sessionIdle: 心跳相应-->" + (bHeart ? "正常" : "异常"));
			if (!bHeart) {
				// reconnTime is tested before it is decremented, so the body runs three times, one
				// second apart, and the log numbers the tries 3, 2, 1.
				int reconnTime = 3;
				while (reconnTime-- > 0) {
					// 尝试重连3次
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					LogUtil.warn(TAG, "sessionIdle: try "+(reconnTime+1)+"time");
					// An open connector is closed first so loginOnu starts a fresh session; errors
					// from close are ignored.
					if (connector != null  && connector.isConnected()){
						try {
							connector.close();
						} catch (IOException e) {
						}
					}

					boolean isLogined = loginHandler.loginOnu();
					if (isLogined) {
						Log.w(TAG, "sessionIdle: 重连成功");
						// Listeners learn of the new session through ONU_NEED_RECONNECTION, and no
						// further tries are made.
						OnuController2.this.onChange(OnuEvent.ONU_NEED_RECONNECTION, true);
						return;
					} else {
						continue;
					}

				}
				// Reached after three failed logins or after an interrupt during a wait.
				OnuController2.this.onChange(OnuEvent.ONU_HEART_STOP, true);
				return;
			}
		}

		/**
		 * Exception happened.
		 */
		@Override
		public void onError(Exception cause) {
			cause.printStackTrace();
			Log.i(TAG, "exceptionCaught: " + cause.getMessage());
		}

		/**
		 * Data received.
		 */
		@Override
		public void onReceive(Object message) {
			LogUtil.info(TAG, "messageReceived: " + message);
		}

		/**
		 * Data sent.
		 */
		@Override
		public void onSend(Object message) {
			LogUtil.info(TAG, "messageSent: " + message);

		}

	};

	/**
	 * *********************************************************
	 * 构造函数
	 * **********************************************************
	 */
	private OnuController2() {
	}

	/**
	 * 工厂静态方法
	 *
	 * @return 单例
	 */
	public static OnuController2 getInstance() {
		if (instance == null) {
			instance = new OnuController2();
		}
		return instance;
	}

	/**
	 * 启动WAN状态监控，单线程监控
	 *
	 * @param notify 监控结果回调
	 * @return 返回WAN监控对象
	 */
	public WanStateListenThread startWanStateListener(OnuListener notify) {
		// A new listener is built only when none exists or the previous one has ended; otherwise
		// the running one is returned and notify is ignored. If the factory throws, the old field
		// value is returned, which may be null or a finished thread.
		if (wanStateThread == null || !wanStateThread.isAlive() || wanStateThread.isInterrupted()) {
			try {
				wanStateThread = WanStateListenerFactory.createWanStateListener(notify, cmdExecutor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wanStateThread;
	}

	/**
	 * The initTask guard turns repeated calls into no-ops while a start-up is still running; the
	 * guard is cleared in onPostExecute or onCancelled. Each accepted call submits the task to a
	 * new cached thread pool.
	 */
	public synchronized void init(OnuInitParameter initParameter) {
		if (initTask == null) {
			initTask = new InitTask();
			initTask.executeOnExecutor(Executors.newCachedThreadPool(), initParameter);
		}
	}

	public synchronized void destroy() {
		// A cancelled task sends nothing to listeners, because AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if (initTask != null && !initTask.isCancelled())
			initTask.cancel(true);
		try {
			if (connector != null) {
				// The reboot has to be sent before disconnect, which nulls the connector. Failures
				// are only printed, so shutdown continues.
				connector.sendCommand("reboot", 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		disconnect();
		if (StNetMnger.getNCardState()) {
			LogUtil.debug("test", "当前网卡已经开启，关闭");
			StNetMnger.disableNcard();
		}
		powerManager.powerOff();
		onuState.reset();
		// Listeners receive ONU_DESTROY with 0 as the payload, after power and state have already
		// been reset.
		onChange(OnuEvent.ONU_DESTROY, 0);
		connectorListener.onTimeout();
	}

	public synchronized void stopMonitorThreads() {
		// Each monitor gets the stop flag, which ends its loop, and an interrupt, which cuts a
		// sleep short. The field is then cleared so a later start creates a new thread. A thread
		// that has already ended keeps its field.
		if (heartbeatThread != null && heartbeatThread.isAlive()) {
			heartbeatThread.requestStop();
			heartbeatThread.interrupt();
			heartbeatThread = null;
		}

		if (runTimeMonitor != null && runTimeMonitor.isAlive()) {
			runTimeMonitor.requestStop();
			runTimeMonitor.interrupt();
			runTimeMonitor = null;
		}

		if (pppoeThread != null && pppoeThread.isAlive()) {
			pppoeThread.requestStop();
			pppoeThread.interrupt();
			pppoeThread = null;
		}

		if (wanStateThread != null && wanStateThread.isAlive()) {
			wanStateThread.requestStop();
			wanStateThread.interrupt();
			wanStateThread = null;
		}
	}

	public synchronized void disconnect() {
		// The field is nulled in finally, so a failing close still drops the connector. A
		// connector that is no longer connected is left in the field.
		if (connector != null && connector.isConnected()) {
			try {
				connector.close();
			} catch (Exception e) {
				LogUtil.error("test", "mConnector error-->" + e.toString());
			} finally {
				connector = null;
			}
		}
	}

	public boolean addListener(OnuListener cb) {
		// The copy-on-write list lets listeners be added or removed while onChange or onInfo is
		// iterating. It also accepts duplicates.
		return listeners.add(cb);
	}

	public boolean removeListener(OnuListener cb) {
		return listeners.remove(cb);
	}

	public HashMap<String, Object> execute(HashMap<String, Object> cmdParams) throws Exception {
		return cmdExecutor.execute(cmdParams);
	}

	@Override
	public void onChange(OnuEvent change, Object obj) {
		LogUtil.debug(TAG, "通知回调们，现在onu状态正在改变。。。" + change.name());
		for (OnuListener cb : listeners) {
			cb.onChange(change, obj);
		}
	}

	@Override
	public void onInfo(HashMap<String, Object> res) {
		LogUtil.debug(TAG, "通知回调门，已经处理完批量命令");
		for (OnuListener cb : listeners) {
			cb.onInfo(res);
		}
	}

	/**************************************************************
	 * 一些与ONU启动有关联的辅助任务
	 ***************************************************************/
	/*** 启动TFTP服务 */
	private static void startTftpServer(final String tftpPath) {
		new Thread() {
			@Override
			public void run() {
				LogUtil.debug(TAG, "开始准备启动TFTP服务，路径为：" + tftpPath);
				// Every busybox process is killed first so that an earlier TFTP server does not
				// still hold UDP port 69.
				String cmd = "busybox killall busybox";
				ShellExecutor.execute(cmd);
				// 路径放在单引号中，防止被当作shell命令解析
				String quotedPath = tftpPath == null ? null : "'" + tftpPath.replace("'", "'\\''") + "'";
				// udpsvd listens on UDP port 69 on all addresses and starts tftpd for each
				// request; the trailing & keeps the call from blocking.
				cmd = "busybox udpsvd -vE 0 69 busybox tftpd -c " + quotedPath + "&";
				ShellExecutor.execute(cmd);
				cmd = "ps | grep busybox";
				List<String> res = ShellExecutor.execute(cmd);
				for (String r : res) {
					if (r.contains("busybox")) {
						LogUtil.debug(TAG, "启动TFTP服务完成");
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * *********************************************************
	 * 初始化异步任务
	 * **********************************************************************
	 */
	private class InitTask extends AsyncTask<OnuInitParameter, Void, OnuEvent> {
		// 错误号
		private StOnuInspect.ONU_ERROR_NUM errorNum = StOnuInspect.ONU_ERROR_NUM.ERROR_UNKNOWN;

		// 初始化参数
		private OnuInitParameter initParam = null;

		@Override
		protected OnuEvent doInBackground(OnuInitParameter... args) {
			return initOnu(args);
		}

		@Override
		protected void onCancelled(OnuEvent state) {
			// On cancel only the guard is cleared and no event is sent.
			clearInitTask(state);
		}

		@Override
		protected void onPostExecute(final OnuEvent state) {
			onInitResult(state);
		}

		/**
		 * Each failure path sets errorNum, undoes only what has been done so far and returns
		 * ONU_INIT_FAILED. For example, a LAN setup failure powers off and resets state, while a
		 * power-on failure only resets state.
		 */
		protected OnuEvent initOnu(OnuInitParameter... args) {
			// 初始化ONU变量
			initParam = args[0];

			LogUtil.info(TAG, "开始初始化ONU\n" + initParam.toString());
			/* 停止监控线程 */
			stopMonitorThreads();

			//初始化ONU的加电通道
			DeviceController.PinType currentPinType = DeviceController.PinType.ONU2Pin;
			/* 加电阶段 */
			try {
				onuState.setInitState(OnuState.InitState.INITING);
				currentPinType = initParam.pinType;
				powerManager.powerOn(currentPinType);
			} catch (Exception e) {
				onuState.reset();
				LogUtil.error(TAG, "ONU加电失败");
				errorNum = StOnuInspect.ONU_ERROR_NUM.ERROR_POWERED_FAILED;
				return OnuEvent.ONU_INIT_FAILED;
			}

			// 设置ONU开机时间
			onuState.setStartTime(System.currentTimeMillis());

			// 配置网卡参数
			NetworkConfigManager.SetResult result;
			try {
				result = NetworkConfigManager.setStaticIp(initParam.NetCardIp, initParam.NetCardMask, initParam.NetCardGateway,
						initParam.NetCardDNS1, initParam.NetCardDNS2);

			} catch (NetworkException e) {
				powerManager.powerOff();
				onuState.reset();
				errorNum = StOnuInspect.ONU_ERROR_NUM.ERROR_LAN_SETUP_ERROR;
				return OnuEvent.ONU_INIT_FAILED;
			}
			// Any result other than Success is handled exactly like the exception.
			if (result != NetworkConfigManager.SetResult.Success) {
				powerManager.powerOff();
				onuState.reset();
				errorNum = StOnuInspect.ONU_ERROR_NUM.ERROR_LAN_SETUP_ERROR;
				return OnuEvent.ONU_INIT_FAILED;
			} else {
				LogUtil.info(TAG, "配置网卡成功\n" + StNetMnger.getNCardProp().toString());
			}

			// 如果是3号ONU，不管后续步骤是否成功，立即开启TFTP服务程序
			if (initParam.pinType == DeviceController.PinType.ONU3Pin) {
				// The TFTP server runs on its own thread, and neither later failures nor destroy
				// stop it.
				startTftpServer(initParam.tftpRoot);
			}

			// 登录阶段，初始化通信连接器
			connector = ConnectorFactory.create(initParam.OnuConnType, initParam.OnuIp, initParam.OnuPort, connectorListener);

			// Kept in a field because the session-close handler reuses it to log in again.
			loginHandler = new OnuLoginTask(connector, initParam, OnuController2.this);
			boolean bLogin = loginHandler.loginOnu();

			LogUtil.info(TAG, "Login Result-->ONU" + (bLogin ? "登陆成功" : "登陆失败"));
			if (bLogin) {
				LogUtil.info(TAG, onuState.toString());

				// 需要检测PPPoe状态，开启线程，每两秒检测一次
				if (initParam.isNeedPPPoEWanCheck) {
					// The PPPoE checker is built from the last response of the init command set,
					// and the WAN listener is started only when this check is requested.
					pppoeThread = OnuCheckerFactory2.createChecker(OnuController2.this, cmdExecutor, OnuCmdFactory.getInitInstance().getLastResponse());
					pppoeThread.start();
					// WAN连接状态监控
					startWanStateListener(OnuController2.this);
				}

				// 开启运行时间管理器
				if (initParam.workIntervalTime != -1) {
					// A workIntervalTime of -1 turns off the run-time caution. The monitor
					// measures time from the start time recorded just after power-on.
					runTimeMonitor = new OnuRunTimeMonitor(OnuController2.this, initParam.workIntervalTime, onuState.getStartTime());
					runTimeMonitor.start();
				}

				// 标记ONU的初始化状态
				onuState.setInitState(OnuState.InitState.INITED);
				return OnuEvent.ONU_INIT_SUC;
			} else {

				// 登陆失败，关闭ONU电源，复位ONU状态，终止任务
				powerManager.powerOff();
				// Unlike the earlier failure paths, a login failure also disables the network
				// card.
				StNetMnger.disableNcard();
				onuState.reset();

				// 设置错误码
				errorNum = StOnuInspect.ONU_ERROR_NUM.ERROR_DISCONNECT_TELNET;
				return OnuEvent.ONU_INIT_FAILED;
			}
		}

		// 初始化结果，发送消息到UI界面
		protected void onInitResult(OnuEvent state) {
			// Runs on the UI thread; clearing the guard lets a later init start. On success
			// errorNum still holds ERROR_UNKNOWN, which listeners receive as the payload.
			initTask = null;
			OnuController2.this.onChange(state, errorNum);
		}

		// 清空任务
		protected void clearInitTask(OnuEvent result) {
			initTask = null;
		}
	} // end of class InitTask
}
