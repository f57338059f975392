/*
 * Polls a Broadcom DSL modem over a ModemDriver command channel and turns the modem's text replies
 * into lists of Bundles that are posted to a UI Handler. start() runs run() on a background
 * thread. That thread resets parser state and worker data, then init() connects and starts a clock
 * worker (1 s period) and a commander worker (3 s period). On each cycle the commander calls
 * runOnce on the PVC, condition, params, error and bits workers in turn on its own thread. The
 * params and error workers parse the "adsl info --stats" reply cached by the condition query
 * rather than sending their own command. Configuration requests arrive through execute(). PVC
 * changes and restore hold dataLock, as the workers do, and while a PVC change is pending,
 * pvcModifying limits the commander to the PVC query.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.DslConstants.AdslMode;
import com.ralvivan.DslConstants.ConnParam;
import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.DslConstants.XdslOperation;
import com.ralvivan.DslConstants.ReportKind;
import com.ralvivan.DslConstants.DslKeys.DslInfoNames;
import com.ralvivan.DslLogicFactory.DslLogicId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * DSL后台工作线程：负责与Modem交互，周期性取得DSL状态信息，并管理若干工作线程。
 */

public class BroadcomPhyServer implements PhyOperator, Runnable {

	// 关键属性
	private static BroadcomPhyServer instance;

	// 静态字典
	public static final int CACHE_COLOR_HINT = android.R.attr.cacheColorHint;

	/**
	 * Raw reply of the last successful "adsl info --stats" command, stored by sendAndParse.
	 * ParamsWorker and ErrorWorker parse these lines, so their data is only as fresh as the last
	 * condition query. It never holds a lock-failure reply or an empty reply, because sendAndParse
	 * stores only replies that passed its checks.
	 */
	private static List<String> lastStatsLines = null;

	public static final int RETRY_LIMIT = 2;
	public static final int POLL_LIMIT = 4;
	public static final long FIVE_MINUTES_MS = 5 * 60 * 1000;

	private static boolean initialized = false;// 第一次初始化标志

	// 参数抽象的字典
	private static List<Map<String, Object>> conditionRows = new ArrayList<Map<String, Object>>();
	/**
	 * Parsed tables, one map per row, keyed by field name. DslLogicFactory parsers fill them, and
	 * copyToBundles mirrors them into the Bundle lists below. Because they are static, every
	 * instance shares them, which is why the constructor clears them.
	 */
	private static List<Map<String, Object>> paramRows = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> errorRows = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> bitsRows = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> pvcRows = new ArrayList<Map<String, Object>>();
	private static int pvcRetryCount = 3;
	/**
	 * Created by init() through ModemDriver.forModemType and null until then. Paths in execute
	 * that call socket.interact before init throw NullPointerException, which execute's catch
	 * turns into false.
	 */
	private ModemDriver socket;

	private Timer pvcTimer;
	private PvcTimerTask pvcTimerTask;

	/**
	 * 锁标志量
	 */
	private Object dataLock = new Object();
	/**
	 * 发送锁
	 */
	private Object sendLock = new Object();
	
	// 修改PVC时的计时秒数，计满20秒视为修改失败
	private int pvcTimerTicks = 0;
	/**
	 * Holds the result of the last PVC change in execute. PvcTimerTask forces it to false after 20
	 * ticks.
	 */
	private boolean pvcChanging = false; // PVC修改结果

	/**
	 * getData returns these lists by reference. copyToBundles clears and refills them in place
	 * while holding a lock on the list itself, so a caller keeping a reference sees later updates.
	 */
	private ArrayList<Bundle> paramBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> bitsBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
	// 对象抽象的字典
	private ParamsWorker paramsWorker = new ParamsWorker();
	private ErrorWorker errorWorker = new ErrorWorker();
	private ConditionWorker conditionWorker = new ConditionWorker();
	private ChannelBitsWorker bitsWorker = new ChannelBitsWorker();
	private CommanderWorker commanderWorker = new CommanderWorker();
	private PvcWorker pvcWorker = new PvcWorker();
	private ClockWorker clockWorker = new ClockWorker();
	Thread serverThread = null;

	// UI 消息队列
	private Handler uiHandler;

	/**
	 * Set true when a ChangeModemPvc request starts. It is cleared by changePvc on empty or null
	 * input, by execute on any exception, or by PvcWorker after a successful wan show while
	 * DslConstants.counter is below 5.
	 */
	private boolean pvcModifying = false; // 修改PVC期间暂停其余数据查询

	private final String tag = "BroadcomPhyServer";

	/**
	 * Counts the transitions into showtime seen by the commander. fillBundles writes it into the
	 * first condition bundle, and run() resets it to 0.
	 */
	private int activatedTimes = 0; // 激活次数

	// 构造函数
	/**
	 * 上层工作线程的构造函数
	 */
	public BroadcomPhyServer(
			Handler myHandler
	) {

		Logger.d(tag, "BroadcomPhyServer初始化");
		uiHandler = myHandler;// handler必备

		// The row tables are static, so a new instance starts from empty tables instead of data
		// parsed under an earlier handler.
		if (conditionRows != null)
			conditionRows.clear();
		if (paramRows != null)
			paramRows.clear();
		if (errorRows != null)
			errorRows.clear();
		if (bitsRows != null)
			bitsRows.clear();
		if (pvcRows != null)
			pvcRows.clear();
	}

	/**
	 * 启动初始化线程，在该线程内连接Modem，可能存在阻塞
	 */
	@Override
	public void start() {

		// Only one init thread runs at a time, so a call made while it is still connecting does
		// nothing. The thread ends once init() returns.
		if (null == serverThread || false == serverThread.isAlive())
		{
			serverThread = new Thread(this, tag + ".initSocket");
			serverThread.start();
		}

	};

	// 数据控制接口

	/**
	 * 具体给配置命令转发到
	 * 
	 * @param bulde
	 * @return
	 */

	@Override
	public Boolean execute(Bundle bulde) {
		// The operation name is read from the "EnumXdslOperations" key. A missing or unknown name
		// makes valueOf throw, and the catch below turns that into false.
		pvcChanging = false;
		Boolean retB = false;
		XdslOperation operation = null;
		try {
			operation = operation.valueOf(bulde.getString("EnumXdslOperations"));
			switch (operation) {
			case ChangeModemMode:
				retB = setModemMode(bulde.getString(AdslMode.KeyAimMode.name()));
				break;
			case Restorede:
				retB = restoreDefault();
				break;
			case ChangeModemPvc:
				
				// This is set before any command is sent, so from its next cycle the commander
				// skips the condition, params, error and bits queries. Resetting
				// DslConstants.counter to 0 gives PvcWorker up to five wan show attempts.
				this.pvcModifying = true;
				DslConstants.counter = 0;
				// "-" means the named connection was not found. changePvc then only adds the new
				// PVC instead of deleting the old one first.
				String oldvpi = "-";
				String oldvci = "-";
				String name = bulde.getString(ConnParam.Name.name()).trim();
				String vpi = bulde.getString(ConnParam.Vpi.name());
				String vci = bulde.getString(ConnParam.Vci.name());
				
				/**
				 * 这里加入一个计时机制，要设置超时连接堵塞；开启计时；并首先设失败；
				 */
				for (int i = 0; i < pvcBundles.size(); i++) {
					    // Looks up the current VPI/VCI of the named connection in the last wan
					    // show result. If several rows share the name, the last one wins.
					    String namTempString = (String) pvcBundles.get(i).get("name");
					    if(name.equals(namTempString))
					    {
					    	oldvci = (String) pvcBundles.get(i).get("VCI");
			                oldvpi = (String) pvcBundles.get(i).get("VPI");
					    }
				}
				Logger.trace("changeValue～～～～～～～～","PVC设置"+oldvpi+"  /"+oldvci+"改为："+vpi+"/"+vci);
				pvcTimer =new Timer();
				pvcTimerTask =new  PvcTimerTask();
				// The task first fires after 1 s and then every second. changePvc runs
				// synchronously on this thread, so the timer does not cut it short. It only resets
				// the shared state after 20 ticks.
				pvcTimer.schedule(pvcTimerTask, 1000, 1000);        //每隔一秒执行一次
				
				pvcChanging = changePvc(name, oldvpi, oldvci, vpi, vci);
				
				// On success the timer is stopped here. On failure it keeps ticking until
				// PvcTimerTask cancels it at 20.
				if(pvcChanging ==true && pvcTimer !=null){
					pvcTimer.cancel();
					pvcTimer = null;
					pvcTimerTicks=0;
				    }
				retB = pvcChanging;
				break;
			default:
				retB = false;
			}
		} catch (Exception e) {
			// Catches any failure on these paths, such as a bad operation name, a name with no "-"
			// part, or a null socket. It lifts the polling pause so that status queries resume.
			this.pvcModifying = false;
			retB = false;
		}
		return retB;
	}

	/**
	 * 
	 * @param strModemCmd
	 * @param parserkey
	 * @param rows
	 * @throws IOException
	 */

	private synchronized boolean sendAndParse(String strModemCmd, String parserkey, List<Map<String, Object>> rows, int timeout) throws InterruptedException, IOException {

		// Returns true only when the modem's reply is non-empty, has a non-blank first line and
		// contains no lock-failure line. In that case the parser chosen by parserkey updates rows.
		// On false, rows are left as they were and the callers decide whether to clear them. The
		// method is synchronized on the server, so only one command goes through this path at a
		// time.
		boolean retB = false;

		// 这里的timeount 设得太短没有能成功
		if (timeout < 500)
			timeout = 500;

		// With no socket yet (before init), the method simply returns false.
		if (socket != null) {
			ModemDriver sokcet0 = socket;
			// Thread.interrupted() clears the flag, so it is set again. Then throttle or the
			// worker loop still sees the interrupt and exits, and no command is sent.
			if (Thread.interrupted()) {
				Thread.currentThread().interrupt();

			} else {
				List<String> receivedStringList = sokcet0
						.interact(strModemCmd, timeout);
				if (null != receivedStringList) {
					Logger.trace(tag, "handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());
					if (receivedStringList.size() > 0
							&& !receivedStringList.contains("Could not run command due to lock failure")
							&& !receivedStringList.get(0).trim().equals("")) {

						DslLogicFactory.getLogic(parserkey, rows).parseLines(receivedStringList);

						// Only the stats reply is cached. ConditionWorker sends this command, and
						// ParamsWorker and ErrorWorker reuse the lines in the same cycle.
						if (strModemCmd.equals("adsl info --stats")) {
							lastStatsLines = receivedStringList;
						}

						retB = true;
					}
				}
			}
		}
		return retB;

	}

	/**
	 * @param srcData
	 *            List<Map<String,Object>
	 * @param dstBundles
	 *            ArrayList<Bundle>
	 */
	private void copyToBundles(List<Map<String, Object>> srcData, ArrayList<Bundle> dstBundles) {// 取得字段，
																									// 转换成ArrayList
																									// <Bundle>
		if (null != dstBundles) {
			// Locks the destination list while clearing and refilling it. Each value is cast to
			// String, and a non-String value throws ClassCastException inside the per-entry try,
			// so only that key is missing from the bundle. For example, row {"VPI":"0","VCI":"35"}
			// becomes one Bundle with two string entries. A null source leaves the list empty.
			synchronized (dstBundles) {
				dstBundles.clear();
				if (null != srcData) {
					for (Map<String, Object> rowMap2_ : srcData) {
						Bundle bundleTmp = new Bundle();
						for (Map.Entry<String, Object> x : rowMap2_.entrySet()) {
							try {
								bundleTmp.putString(x.getKey(), (String) x.getValue());
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						dstBundles.add(bundleTmp);
					}
				}
			}
		}
	}

	/**
	 * Replaces a PVC with modem wan commands. If an old pair is known, it deletes the service and
	 * the old interface, then adds the new interface and service. Otherwise it only adds. The text
	 * after the first "-" in the name is a 1-based number, and index is one less: "pvc-2" gives
	 * "wan delete service atm1". The result depends only on whether the final add-service command
	 * returns a non-null reply. A name without "-" throws, and execute's catch handles it.
	 */
	private Boolean changePvc(String name, String oldVpi, String oldVci, String vpi, String vci) throws InterruptedException {
		synchronized (dataLock) {
			if (name == null || vpi == null || vci == null) {
				pvcModifying = false;
				return false;
			}
			if (name.length() == 0 || vpi.length() == 0 || vci.length() == 0) {
				pvcModifying = false;
				return false;
			}
			int index = Integer.parseInt(name.split("-")[1]) - 1;
			String cmdSend2Modem;
			if (!oldVpi.equals("-") && !oldVpi.equals("-")) {
				cmdSend2Modem = "wan delete service atm" + index;
				Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			} else {
				// For example, vpi "0" and vci "35" give "wan add interface atm 0.0.35 --linktype
				// eoa".
				cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";
			}
			Boolean ret = false;

			try {
				if (!oldVpi.equals("-") && !oldVpi.equals("-")) {
					socket.interact(cmdSend2Modem, 1000);
					cmdSend2Modem = "wan delete interface atm 0." + oldVpi + "." + oldVci;
					socket.interact(cmdSend2Modem, 1000);
					Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);

					cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";
				}
				socket.interact(cmdSend2Modem, 1000);
				Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);

				// With index 1 and 0/35 this becomes "wan add service atm1/0_0_35 --protocol
				// bridge".
				cmdSend2Modem = "wan add service atm" + index + "/0_" + vpi + "_" + vci + " --protocol bridge";
				List<String> receivedLines = socket.interact(
				cmdSend2Modem, 1000);
				Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				if (receivedLines != null) {
					ret = true;
					String mString = "PVC设置成功";
					Logger.trace("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
				} else {
					String mString = "PVC设置失　败";
					Logger.trace("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Waits a second, then flags a PVC rescan. The wan show on the commander's next cycle
			// is what clears pvcModifying.
			Thread.sleep(1000);
			pvcWorker.requestRefresh();
			Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			return ret;
		}
	}

	/**
	 * Holds dataLock through the 60 s wait, so every worker step that needs dataLock blocks until
	 * the restore finishes. init() then builds and connects a new socket. The method returns true
	 * once "restoredefault" was sent without an IOException, even if the reconnect fails.
	 */
	private Boolean restoreDefault() throws InterruptedException {
		synchronized (dataLock) {
			Boolean ret = false;
			String cmdSend2Modem = "restoredefault";
			try {
				socket.interact(cmdSend2Modem, 10000);
				ret = true;
				Thread.sleep(60000);
				init();
				pvcWorker.requestRefresh();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return ret;
		}
	}

	/**
	 * Sends the same two delete commands that changePvc uses, with 3 s timeouts, then flags a PVC
	 * rescan. The index comes from the name the same way as in changePvc.
	 */
	private Boolean deletePvc(String name, String oldVpi, String oldVci) throws InterruptedException {
		synchronized (dataLock) {
			if (name == null) {
				return false;
			}
			int index = Integer.parseInt(name.split("-")[1]) - 1;
			Boolean ret = false;
			String cmdSend2Modem = "wan delete service atm" + index;

			try {
				socket.interact(
				cmdSend2Modem, 3000);

				cmdSend2Modem = "wan delete interface atm 0." + oldVpi + "." + oldVci;
				socket.interact(
				cmdSend2Modem, 3000);
			} catch (IOException e) {
				e.printStackTrace();
			}

			pvcWorker.requestRefresh();

			Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			return ret;
		}
	}

	/**
	 * The add half of changePvc, with 3 s timeouts. It returns true when the add-service command
	 * gets a non-null reply, and it flags a PVC rescan either way.
	 */
	private Boolean addPvc(String name, String vpi, String vci) throws InterruptedException {
		synchronized (dataLock) {
			if (name == null)
				return false;
			int index = Integer.parseInt(name.split("-")[1]) - 1;
			Boolean ret = false;

			String cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";

			try {

				cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";
				socket.interact(
				cmdSend2Modem, 3000);
				cmdSend2Modem = "wan add service atm" + index + "/0_" + vpi + "_" + vci + " --protocol bridge";
				List<String> receivedLines = socket.interact(
				cmdSend2Modem, 3000);
				if (receivedLines != null) {
					ret = true;
					String mString = "PVC设置成功";
					Logger.trace("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
				} else {
					String mString = "PVC设置失　败";
					Logger.trace("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			pvcWorker.requestRefresh();
			Logger.trace("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
			return ret;
		}
	}

	/**
	 * Any value containing the Multimode name selects "--mod a", and every other value selects
	 * "--mod pm". Null returns false without sending anything. This method does not take dataLock.
	 */
	private Boolean setModemMode(String value) throws InterruptedException {
		Boolean ret = false;
		String cmdSend2Modem = "";
		if (value == null) {
			ret = false;
		} else {
			if (value.contains(AdslMode.Multimode.name())) {
				cmdSend2Modem = "adsl configure --mod a";
			} else {
				cmdSend2Modem = "adsl configure --mod pm";
			}

			try {
				if (socket.interact(
				cmdSend2Modem, 1000) != null)
					ret = true;
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	// 返回bundle数组

	/**
	 * 传入选择和List<Bundle>
	 * 
	 * @return
	 */
	@Override
	public ArrayList<Bundle> getData(DataKind name) {
		// Returns the live lists, not copies. For the first four kinds an empty list yields null,
		// so a caller can tell there is no data yet. The Pvc list is returned even when empty. A
		// null kind returns null.
		ArrayList<Bundle> ret = null;
		if (name != null) {
			switch (name) {
			case Condtion:

				if (!this.conditionBundles.isEmpty()) {
					ret = this.conditionBundles;
				}
				break;
			case Params:
				if (!this.paramBundles.isEmpty()) {
					ret = this.paramBundles;
				}
				break;
			case ErrorStatistics:
				if (!this.errorBundles.isEmpty()) {
					ret = this.errorBundles;

				}
				break;
			case ChannelBits:
				if (!this.bitsBundles.isEmpty()) {
					ret = this.bitsBundles;
				}
				break;
			case Pvc:
				ret = this.pvcBundles;
				break;
			default:
				break;
			}
		}
		return ret;

	}

	// 系统退出
	@Override
	public void stop() {

		// Interrupts the init thread and stops the clock and commander workers. Each worker exits
		// at its next interrupt check and clears its data in onStop. The modem is then sent "quit"
		// and disconnected.
		Logger.info(tag, "closeServer");
		if (serverThread != null) {
			if (!serverThread.isInterrupted()) {
				serverThread.interrupt();
				serverThread = null;
			}
		}

		if (null != clockWorker)
			clockWorker.stopThread();
		if (null != commanderWorker)
			commanderWorker.stopThread();

		ModemDriver sock = socket;
		if (null != sock) {
			try {
				sock.interact(
				"quit", 500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sock.disconnect();
		}
	}

	/**
	 * 该方法启动
	 */

	public boolean init() {
		// 上交诞生信号
		postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitJustStart.getValue(), null);
		// Each call builds a new driver, and the disconnect before connecting starts it from a
		// closed state.
		socket = ModemDriver.forModemType("Broadcom");
		socket.disconnect();
		try {
			boolean isConnected = socket.connect();
			if (isConnected == false) {
				// A failed login posts InitError with an exception bundle, and the UI receives it
				// 500 ms later through postMessage.
				postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(),
				// 上交失败信号
						new XdslException("Login fault", "").toBundles());
				socket.disconnect();
				return false; // 上交失败信号
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			Logger.d("BroadcomPhyServer", "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		} catch (Exception E) {
			postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(),
					new XdslException("Login fault", "").toBundles());
			socket.disconnect();
			return false;
		}

		if (socket == null) {
			// UI层命令初始化错误
			postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(),
			// 上交失败信号
					new XdslException("Xdsl init fault,reason unknown", "").toBundles());
			return false; // 上交失败信号
		}

		postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitSuccess.getValue(), null); // 上交成功信号

		// 开启各项生命常青的任务型线程 如果已经开启了，那么就不要心跳了。

		if (!clockWorker.isRunning())
			clockWorker.startThread();

		// Workers still alive from an earlier init, for example after restoreDefault, keep running
		// and read the new socket field on their next command.
		if (!commanderWorker.isRunning())
			commanderWorker.startThread();
		return true;

	}

	/**
	 * The long arguments are narrowed to int. Delivery is delayed by 500 ms, and Bundle lists are
	 * passed by reference, so the UI reads whatever the list holds when the message arrives.
	 */
	private void postMessage(long what, long what2, long what3, Object obj) {
		if (null != uiHandler) {
			Message msg = uiHandler.obtainMessage((int) what, (int) what2, (int) what3, obj);
			uiHandler.sendMessageDelayed(msg, 500);
		}

	}

	// 运行模块

	@Override
	public void run() {

		// Resets the parser state and commander flags so that the next commander cycle runs
		// initOnce again. It clears the PVC, condition, bits and params data before connecting on
		// this thread.
		DslLogicFactory.reset();

		commanderWorker.firstRun = true;
		commanderWorker.modeChanged = true;
		commanderWorker.lastActive = false;
		pvcWorker.needsRefresh = true;
		activatedTimes = 0;

		// 清空各工作线程的数据
		pvcWorker.onStop();
		conditionWorker.onStop();
		bitsWorker.onStop();
		paramsWorker.onStop();

		init();

	}

	@Override
	public void setHandler(Handler lisener) {
		// Replaces this object's handler. getInstance creates the shared instance with this
		// handler only if none exists yet, and it resets the parser state.
		uiHandler = lisener;
		BroadcomPhyServer.getInstance(lisener, socket);
	};

	/**
	 * Creates the shared instance on first use. Later calls return it unchanged, without updating
	 * its handler. Every call resets DslLogicFactory.
	 */
	public static BroadcomPhyServer getInstance(Handler mHandler, ModemDriver mSocket) {
		if (instance == null) {
			instance = new BroadcomPhyServer(mHandler
			);
		}

		DslLogicFactory.reset();
		return instance;
	}

	/**
	 * 数据处理工具
	 * 
	 * @param dataRows
	 * @param bundles
	 */
	private void fillBundles(List<Map<String, Object>> dataRows, ArrayList<Bundle> bundles) {
		// Copies the rows like copyToBundles, then stamps activatedTimes into the first bundle
		// under the activation-count key, so the UI gets the count with the condition data.
		if (null != bundles) {
			copyToBundles(dataRows, bundles);

			if (bundles.size() == 0) {
				Log.v("BroadcomPhyServer", "LB.SIZE  =   0((((((((((((((((");
			} else {
				if (bundles.get(0) != null) {
					final String StrKeyActiviedTimes = DslInfoNames.ACTIVED_TIMES_NAMES[DslInfoNames.ActivedTimesId.idActivedTimes.ordinal()];
					bundles.get(0).putString(StrKeyActiviedTimes, String.valueOf(activatedTimes));
				}
			}
		}
	}

	/**
	 * Asks for bit-loading data only while the condition parser reports showtime. In any other
	 * state it clears the data, so the UI gets an empty list. It posts on every run, even when no
	 * condition parser exists. throttle here uses the default 5 s period and runs while dataLock
	 * is held.
	 */
	public class ChannelBitsWorker extends WorkerThread
	{
		public ChannelBitsWorker() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (dataLock) {
				throttle();
				final String mStrKeyAdslInfoBit = "adsl info --Bits";
				ModemConditionLogic modemCondition = (ModemConditionLogic) DslLogicFactory.getLogic(DslLogicId.idDslConfig);
				BitsLogic logic = (BitsLogic) DslLogicFactory.getLogic(mStrKeyAdslInfoBit, bitsRows);
				if (null != modemCondition) {
					if (modemCondition.isShowtime()) {
						if (true == sendAndParse(mStrKeyAdslInfoBit, mStrKeyAdslInfoBit, bitsRows, 1000)) {
							Logger.e(workerTag, "^^^^^^^^^^^^^^^^^^^^^^^^\u53d1\u9001\u8fc7\u8981BIT\u56fe\u7684\u547d\u4ee4\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						} else {
							Logger.e(workerTag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u7684\u547d\u4ee4\u6ca1\u6709\u53d1\u9001\u6210\u529f\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							// A failed query clears the rows, so stale bit data is not shown.
							bitsRows.clear();
						}
						copyToBundles(bitsRows, bitsBundles);
						// 其他状态不用
					} else {
						bitsRows.clear();
						copyToBundles(bitsRows, bitsBundles);
					}
				}
				// 上报BIT图数据
				postMessage(16843009L, DataKind.ChannelBits.getValue(), 0, bitsBundles);

			}
		}

		@Override
		protected void onStop() {
			bitsRows.clear();
			bitsBundles.clear();
		}
	}

	/**
	 * Sends no command and parses the cached stats reply from the last condition query. It returns
	 * without posting when nothing has been cached yet.
	 */
	public class ParamsWorker extends WorkerThread
	{

		public ParamsWorker() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {

			synchronized (dataLock) {

				if (lastStatsLines == null) {
					return;
				}
				if (lastStatsLines.contains("Could not run command due to lock failure") || lastStatsLines.isEmpty()) {
					return;
				}
				Logger.e(workerTag, "PHY开始解析－－－－－0");
				DslLogicFactory.getLogic("adsl info --stats",
						paramRows).parseLines(lastStatsLines);
				Logger.e(workerTag, "PHY开始解析－－－－－1");
				copyToBundles(paramRows, paramBundles);
				Logger.e(workerTag, "PHY开始解析－－－－－2");
				postMessage(16843009L, DataKind.Params.getValue(), 0, paramBundles);
				Logger.e(workerTag, "PHY开始解析－－－－－3");
			}

		}

		@Override
		protected void onStop() { // 清空数据

			paramRows.clear();
			paramBundles.clear();
		}

	}

	/**
	 * Sends the stats command. sendAndParse both parses the reply into condition rows and caches
	 * it for ParamsWorker and ErrorWorker. For this reason it runs before those two in each
	 * commander cycle.
	 */
	public class ConditionWorker extends WorkerThread
	{
		public ConditionWorker() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (dataLock) {
				final String key = "BROADCOM_COMM_DSL_MODEM_CONDITION";
				if (true == sendAndParse("adsl info --stats", key, conditionRows, 2000)) {
					Logger.e(workerTag, "cONFIG开始－－－－－0");
					fillBundles(conditionRows, conditionBundles);
					Logger.e(workerTag, "cONFIG开始－－－－－1");
					notifyCondition();
				} else // 如果执行不了这条命令，可能光猫处于死机，卡死状态。
				{
					Log.e(workerTag, "adsl info --stats    命令没有收到猫的返回数据！");
					// Only the rows are cleared. conditionBundles keep what was last posted, and
					// nothing is posted this time.
					conditionRows.clear();
				}

			}
		}

		public void notifyCondition() {
			postMessage(16843009L, DataKind.Condtion.getValue(), 0, conditionBundles);
		}

		@Override
		protected void onStop() { // 清空数据

			conditionRows.clear();
			conditionBundles.clear();

		}

	}

	/**
	 * Parses the cached stats reply with the error parser. It does not need a lock-failure check,
	 * because sendAndParse never caches such a reply.
	 */
	public class ErrorWorker extends WorkerThread
	{
		public ErrorWorker() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (dataLock) {

				Logger.e(workerTag, "Err开始解析－－－－－0");
				if (lastStatsLines == null) {
					return;
				}

				DslLogicFactory.getLogic("BROADCOM_COMM_DSL_ERR", errorRows)
						.parseLines(lastStatsLines);
				Logger.e(workerTag, "Err开始解析－－－－－２");
				copyToBundles(errorRows, errorBundles);
				Logger.e(workerTag, "Err开始解析－－－－－３");
				postMessage(16843009L, DataKind.ErrorStatistics.getValue(), 0, errorBundles);
				Logger.e(workerTag, "Err开始解析－－－－－４");
			}
		}

		@Override
		protected void onStop() { // 清空数据

			errorRows.clear();
			errorBundles.clear();

		}
	}

	/**
	 * Posts, once a second, the milliseconds elapsed since its first tick after start. For
	 * example, a start at realtime 10,000 and a tick at 73,500 posts 63,500. elapsedRealtime is
	 * not affected by wall-clock changes.
	 */
	private class ClockWorker extends WorkerThread {
		/**
		 * 计时开始点
		 */
		long startTime;

		public ClockWorker() {
			super();
			this.periodMs = 1000;
			workerTag = "ThreadModemClock";
		}

		/**
		 * 已过时间（毫秒）
		 */
		long elapsedMs = new Long(0);

		/**
		 * 周期性执行该方法
		 */
		@Override
		public void runOnce() throws InterruptedException {

			// 0 means no tick yet. startThread resets it, so a restarted clock counts from zero.
			if (0 == startTime)
				startTime = SystemClock.elapsedRealtime();
			throttle();

			Long timeNow = SystemClock.elapsedRealtime();// 取得当前系统“已过”多少时间

			elapsedMs = timeNow - startTime;

			postMessage(16843009L, DataKind.Time.getValue(), elapsedMs, null);
		}

		@Override
		public boolean stopThread() {
			return super.stopThread();
		}

		@Override
		public Thread startThread() {
			stopThread();
			startTime = 0;
			return super.startThread();
		}
	}

	/**
	 * 通道工作线程
	 */
	private class PvcWorker extends WorkerThread
	{
		private long intervalMs = 10 * 1000;// 10秒的扫描间隔

		/**
		 * When true, the next runOnce queries wan show. requestRefresh and onStop set it.
		 */
		boolean needsRefresh = true;// 要主动初始化

		private PvcWorker() {
			super();
		}

		/**
		 * 需要刷新时执行一次“wan show”
		 */
		@Override
		public void runOnce() throws InterruptedException {

			// Only runs a query when a refresh was requested, and throttle uses the default 5 s
			// period. A failed query is retried while DslConstants.counter is below 5. Failures at
			// counter 0 through 4 raise it to 5, and after that a new requestRefresh is needed. A
			// success while the counter is below 5 lifts the polling pause.
			boolean ok = false;
			// 触发一次“wan show"，然后交给逻辑解析。
			if (needsRefresh) {
				needsRefresh = false;
				throttle();
				// 触发PVC扫描
				Logger.e(workerTag, "************************开始wan show");

				ok = queryPvc();

				if (ok == false && DslConstants.counter < 5) {
					needsRefresh = true;
					DslConstants.counter = DslConstants.counter + 1;
				} else if (DslConstants.counter < 5 && ok == true) {
					pvcModifying = false;
				}

				Logger.e(workerTag, "************************完成wan show");

			}

		}

		@Override
		protected void onStop() {

			pvcRows.clear();
			pvcBundles.clear();
			needsRefresh = true;
			pvcRetryCount = 3;

		}

		/**
		 * 查询PVC表格。
		 * 
		 * @return
		 * @throws InterruptedException
		 */
		public boolean queryPvc() throws InterruptedException {
			// Returns true only when wan show was answered and parsed into at least one row. In
			// that case the bundles are rebuilt and posted. An empty parse returns false and
			// leaves the bundles as they were. An IOException clears both the rows and the
			// bundles.
			synchronized (dataLock) {
				boolean retB = false;
				try {

					retB = sendAndParse("wan show", "wan show", pvcRows, 2000);
					Logger.e(workerTag, "mresultModemPvc.size()==" + pvcRows.size());
					if (retB != true) {
						pvcRows.clear();
					} else {
						if (pvcRows.size() != 0) {
							copyToBundles(pvcRows, pvcBundles);
							Logger.trace("PVC--------", "mresultModemPvc" + pvcRows);
							postMessage(16843009L, DataKind.Pvc.getValue(), 0, pvcBundles);
							retB = true;
						} else {
							retB = false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					pvcRows.clear();
					copyToBundles(pvcRows, pvcBundles);
				}
				return retB;
			}

		}

		/**
		 * Only sets the flag. The query runs on the commander's next cycle.
		 */
		public void requestRefresh() {
			needsRefresh = true;
		}

	}

	// 总指挥线程
	private class CommanderWorker extends WorkerThread
	{
		/**
		 * lastActive is the showtime state from the previous cycle, and firstRun makes the first
		 * cycle call initOnce.
		 */
		boolean lastActive = false;
		boolean firstRun = true;
		boolean modeChanged = true;

		public CommanderWorker() {
			super();
			this.periodMs = 3 * 1000;// 3秒钟的扫描间隔
			workerTag = "ModemCommander";
		}

		/**
		 * 周期性执行该方法
		 */
		@Override
		public void runOnce() throws InterruptedException {

			runCycle();
		}

		/**
		 * The order matters. ConditionWorker must refresh the cached stats before ParamsWorker and
		 * ErrorWorker parse them. activatedTimes rises only on a change into showtime. For
		 * example, off then on gives 1, staying on stays at 1, and off then on again gives 2.
		 */
		public void runCycle() throws InterruptedException {
			try {

				throttle();
				Logger.e(workerTag, "Modem Dsl Pvc runonceall");
				initOnce();

				throttle();
				pvcWorker.runOnce();// PVC线程必须跑过一遍
				
				if(pvcModifying ==false){
				// SHOW下才是有用的线程
				conditionWorker.runOnce();

				ModemConditionLogic modemCondition = (ModemConditionLogic) DslLogicFactory.getLogic("BROADCOM_COMM_DSL_MODEM_CONDITION", conditionRows);

				boolean currentMode = modemCondition.isShowtime();
				if (currentMode != lastActive) {
					modeChanged = true;
					if (true == currentMode) // show
					{
						activatedTimes++;
						Logger.e(workerTag, "激活次数加1");
					}
					lastActive = currentMode;
				}

				Logger.e(workerTag, "Modem Dsl Config");
				paramsWorker.runOnce();

				Logger.e(workerTag, "Modem Dsl Param");
				errorWorker.runOnce();

				Logger.e(workerTag, "Modem Dsl ErrorCode");
				bitsWorker.runOnce();

				Logger.e(workerTag, "Modem Dsl ChannelBit");
				} 

			} catch (IOException e1) {
				// An IOException clears the PVC rows and reports RunningError unless the thread is
				// already interrupted. It then interrupts the thread itself, so WorkerThread.run
				// ends and onStop clears the data. The commander stays stopped until init starts
				// it again.
				e1.printStackTrace();
				pvcRows.clear();
				if (!Thread.currentThread().isInterrupted()) {
					postMessage(16843009L, DataKind.Report.getValue(), ReportKind.RunningError.getValue(),
					// 上交失败信号
							new XdslException("Running Error detected", e1).toBundles());
				}

				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Runs the first full query round and seeds lastActive from it, so a line already in
		 * showtime counts once instead of waiting for a change.
		 */
		private void initOnce() throws InterruptedException, IOException {
			if (firstRun) {

				conditionWorker.runOnce();
				paramsWorker.runOnce();
				pvcWorker.runOnce();// PVC线程必须跑过一遍

				ModemConditionLogic modemCondition = (ModemConditionLogic) DslLogicFactory.getLogic("BROADCOM_COMM_DSL_MODEM_CONDITION", conditionRows);

				boolean currentMode = modemCondition.isShowtime();
				lastActive = currentMode;
				if (currentMode) // show
				{
					activatedTimes++;
					Logger.e(workerTag + "第一次", "激活次数加1");
				}

				errorWorker.runOnce();

				bitsWorker.runOnce();

				firstRun = false;
			}
		}

		@Override
		protected void onStop() {
			// Clears the params, error, bits and PVC data. Condition data is not cleared here.
			paramsWorker.onStop();
			errorWorker.onStop();
			bitsWorker.onStop();
			pvcWorker.onStop();
			bitsWorker.onStop();
		}

	}

	/**
	 * 周期性工作线程的抽象基类
	 */
	abstract class WorkerThread implements Runnable {
		/**
		 * In this class only the clock and commander run on their own threads through run(). The
		 * other workers are driven by the commander calling runOnce directly. An
		 * InterruptedException ends the loop, and an IOException is logged and the loop goes on.
		 */
		protected String workerTag = "BroadcomModemAbstrace";// 等待重新设置
		/**
		 * 通用的周期等待间隔
		 */
		protected long periodMs = 5 * 1000;

		/**
		 * 记录最后一次运行时间
		 */
		long lastRunTime = 0;

		/**
		 * 工作线程记录
		 */
		public Thread workerThread = null;

		ArrayList<Map<String, Object>> mapRows = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();

		/**
		 * 需要子类来实现的单次执行周期
		 * 
		 * @throws InterruptedException
		 * @throws IOException
		 */
		abstract public void runOnce() throws InterruptedException, IOException;

		@Override
		public void run() {
			Logger.info(workerTag, workerTag + "is Startings now");
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (!Thread.currentThread().isInterrupted()) {
						Logger.e(workerTag, workerTag + "::runOnce");
						runOnce();
					} else {
						Logger.e(workerTag, workerTag + "::run isInterrupted，退出");
						onStop();
						return;
					}

				} catch (InterruptedException e) {// 中止
					e.printStackTrace();
					Logger.e(workerTag, workerTag + "::run 收到中止线程的信号，退出");
					onStop();
					// 收到中止的信号
					return;
				} catch (IOException e) {// 不能退出线程，
					e.printStackTrace();
					Logger.e(workerTag, workerTag + "::run 异常 " + e.getMessage());
				}
			}
			// 非人为的中止
			onStop();
			Logger.e(workerTag, workerTag + "::run 执行完毕，退出");
			return;
		}

		/**
		 * 按周期等待，距上次运行不足周期时休眠
		 * 
		 * @throws InterruptedException
		 */
		protected void throttle() throws InterruptedException {
			// The first call, with lastRunTime 0, does not sleep. With periodMs 5000, a last run
			// at 100,000 and now at 102,000, it sleeps 3,000 ms. It uses wall-clock time, and the
			// interrupt checks make an interrupted thread throw instead of doing work.
			if (Thread.currentThread().isInterrupted()) {
				InterruptedException exception = new InterruptedException();
				throw exception;
			}
			long timeNow = new Date().getTime();
			long timeSub = timeNow - lastRunTime;
			if (timeSub < periodMs) {
				Thread.sleep(periodMs - timeSub);
			}
			// 线程休眠完重新置定时器时间
			lastRunTime = new Date().getTime();
			if (Thread.currentThread().isInterrupted()) {
				InterruptedException exception = new InterruptedException();
				throw exception;
			}
		}

		/**
		 * 首先开启线程
		 * 
		 * @return 工作线程
		 */
		public Thread startThread() {
			Logger.e(workerTag, workerTag + "::runAsThread");
			// Logs the caller's stack for tracing. Nothing is thrown.
			new Exception().printStackTrace();
			if (!isRunning()) {
				workerThread = new Thread(this, workerTag);
				workerThread.start();
			}
			return workerThread;
		}

		/**
		 * 查询线程的工作情形
		 * 
		 * @return
		 */
		public boolean isRunning() {
			boolean retBoolean = false;
			if (null != workerThread && true == workerThread.isAlive())
				retBoolean = true;
			return retBoolean;
		}

		/**
		 * 停止该线程
		 * 
		 * @return 总是返回true
		 */
		public boolean stopThread() {
			Logger.e(workerTag, workerTag + "::StopThisThread as below");
			new Exception().printStackTrace();
			// Only interrupts. The thread exits at its next check, and the method returns true
			// whether or not a thread was running.
			if (workerThread != null && workerThread.isAlive())
				workerThread.interrupt();
			return true;
		}

		/**
		 * 辅助线程停止工作
		 */
		protected void onStop() {

		}

		/**
		 * Unlike postMessage, these helpers send immediately, with no 500 ms delay.
		 */
		protected void sendEmpty(int iWhat) {// 方便handler派遣空信号
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(iWhat);
				uiHandler.sendMessage(msg);
			}

		}

		protected void sendWithObject(int iWhat, Object object) {// 方便handler派遣携带object的信号
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(iWhat, object);
				uiHandler.sendMessage(msg);
			}
		}

		protected void sendWithArgs(int iWhat, int arg1, int arg2, Object object) {// 方便handler派遣携带object的信号
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(iWhat, object);
				uiHandler.sendMessage(msg);
			}
		}

		public ArrayList<Bundle> getBundleList() {
			return bundles;
		}

	}

	/**
	 * 修改PVC的超时计时任务
	 */
	public class PvcTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's own thread. About 20 s after the change starts (first tick at 1 s),
		 * it cancels its timer, resets the count and marks the change as failed.
		 */
		@Override
		public void run() {
			pvcTimerTicks++;
			if(pvcTimerTicks >=20){
				Logger.e("改PVC没有成功，想重启连接", "改PVC没有成功，想重启连接");
				pvcTimer.cancel();
				// The field is nulled so that execute's success branch does not cancel the timer a
				// second time.
				pvcTimer = null;
				pvcTimerTicks=0;
				pvcChanging = false;
			}
			Logger.e("修改PVC计时开始，\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014", "修改PVC计时:"+pvcTimerTicks+"秒");
		}

	}

}
