/*
 * Polls a modem through a command/response driver, parses each text reply into a list of maps,
 * converts the list to Bundles and posts them to an Android Handler; it also runs configuration
 * sequences such as PVC and PTM changes, modulation mode, extra-PVC deletion and factory reset.
 * start() runs run() on its own thread, which resets task state and calls initSocket(); that
 * connects the driver and starts two ModemPollTask threads, a one-second clock and a command task
 * that calls the data tasks' runOnce in a fixed order about every four seconds. The static parse
 * lists, the per-instance bundle lists returned by getData, the `lock` monitor and the `changing`
 * flag are shared between those threads and the caller of execute(). execute() sets `changing`
 * before a configuration change, and the PVC and mode tasks clear it after a successful re-read.
 * While it is true, the tasks other than PVC and mode skip their command.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.DslConstants.ConnParam;
import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.DslConstants.DslKeys.DslInfoNames;
import com.ralvivan.DslConstants.DslKeys.DslInfoNames.ActivedTimesId;
import com.ralvivan.DslConstants.ReportKind;
import com.ralvivan.DslConstants.XdslOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModemPhyServer implements PhyOperator, Runnable
{
	/**
	 * Shared instance created lazily by getInstance; the constructor is public, so other instances
	 * can still be built directly.
	 */
	private static ModemPhyServer instance;
	public static final int CACHE_COLOR_HINT_ATTR = android.R.attr.cacheColorHint;
	public static final int MODE_TWO = 2;
	public static final int MODE_FOUR = 4;
	public static final long TIMEOUT_MS = 300000;
	private static List<String> lines = null;
	private static boolean isBusy = false;

	/**
	 * Static parse targets handed to the parsers by sendCommand; they are shared by every instance
	 * of this class, and each task clears its own list when a command fails.
	 */
	private static List<Map<String, Object>> conditionList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> phyStatsList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> errorStatsList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> channelBitsList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> pvcList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> pbParamList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> modeList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> dsLanList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> snrList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> hlogList = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> qlnList = new ArrayList<Map<String, Object>>();
	private static int retryCount = 3;
	/**
	 * Set only by sendCommand for the stats command: false when the reply has more than 300 lines,
	 * in which case the reply is not parsed and nothing is published.
	 */
	static boolean responseValid = true;
	static int counter=0;
	/**
	 * Replaced with a fresh driver on every initSocket call, including the reconnects from
	 * PvcPollTask and restoreDefault.
	 */
	private ModemDriver modemSocket;

	
	public String logTag = "BroadcomPhyServer_VD";
	/**
	 * Held by every poll and every configuration operation, so a multi-command change is not
	 * interleaved with polling commands; sendCommand is additionally synchronized on this object.
	 */
	private Object lock = new Object();
	private int pending = 0;
	private boolean lastResult = false;
	/**
	 * Snapshots posted as the message object and returned by getData by reference; copyToBundles
	 * clears and refills them under their own monitor.
	 */
	private ArrayList<Bundle> paramBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> errorBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> channelBitBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> pbParamBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> modeBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> dsLanBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> snrBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> hlogBundles = new ArrayList<Bundle>();
	private ArrayList<Bundle> qlnBundles = new ArrayList<Bundle>();
	private PhyStatsTask phyTask = new PhyStatsTask();
	private ErrorStatsTask errorTask = new ErrorStatsTask();
	private ConditionTask conditionTask = new ConditionTask();
	private ChannelBitsTask channelBitsTask = new ChannelBitsTask();
	private PbParamTask pbParamTask = new PbParamTask();
	private DsLanTask dsLanTask = new DsLanTask();
	private SnrTask snrTask = new SnrTask();
	private HlogTask hlogTask = new HlogTask();
	private QlnTask qlnTask = new QlnTask();
	private ModemModeTask modeTask = new ModemModeTask();
	private ModemCommandTask commandTask = new ModemCommandTask();
	private PvcPollTask pvcTask = new PvcPollTask();
	private ClockTask clockTask = new ClockTask();

	Thread serverThread = null;
	/**
	 * True from the start of a configuration request in execute until the PVC or mode re-read
	 * succeeds; data tasks skip their commands meanwhile.
	 */
	private boolean changing = false;
	/**
	 * Number of transitions into showtime seen by the command task since run() last zeroed it;
	 * copyWithActiveTime writes it into the first condition bundle.
	 */
	private int activationCount = 0;
	/**
	 * Compared against 5 by PvcPollTask to decide whether to reconnect; set back to 0 when it
	 * does.
	 */
	private int noReturnCount = 0;
	private Handler handler;
	/**
	 * Selects the interface form (TYPE_ONE) or the service form (TYPE_TWO) of the commands built
	 * by buildDeleteCmd and buildAddCmd.
	 */
	public final int TYPE_ONE = 1;
	public final int TYPE_TWO = 2;

	/**
	 * Reads the WAN/PVC table with "wan show" on demand only: runOnce does nothing until needsPoll
	 * is set by requestPoll, reset, run() or a previous failure.
	 */
	private class PvcPollTask extends ModemPollTask
	{
		boolean needsPoll = true;

		@Override
		public void runOnce() throws InterruptedException
		{
			if (needsPoll)
			{
				// Cleared before polling so one request yields one attempt per cycle; the branches
				// below decide whether to re-arm it.
				needsPoll = false;
				boolean banResult = false;

				DslLogger.debug(tag, "************************开始wan show");
				banResult = pollPvc();

				// A failed poll is retried next cycle while noReturnCount is below 5; from 5 up
				// the driver is reconnected instead; success ends the configuration window so the
				// other tasks resume.
				if (!banResult && noReturnCount < 5)
				{
					needsPoll = true;
					DslConstants.counter++;
				}
				else if (noReturnCount >= 5 && !banResult)
				{
					noReturnCount = 0;
					initSocket();
					DslLogger.debug(tag, "************************\u51fa\u73b0\u732b\u4e0d\u5411\u4e0a\u8fd4\u6570\u91cd\u65b0\u521d\u59cb\u5316Socket%%%%%%%%%%%%%%%%");
				}
				else if (banResult)
				{
					changing = false;
				}
				DslLogger.debug(tag, "********isChangePVCnow***********完成wan show" + changing);
			}

		}

		@Override
		protected void reset()
		{
			pvcList.clear();
			pvcBundles.clear();
			needsPoll = true;
			retryCount = 3;
		}

		/**
		 * Sends "wan show" through the "wan show" parser into pvcList. On success the list is
		 * copied into pvcBundles and posted as DataKind.Pvc; on a plain failure only the list is
		 * cleared, so pvcBundles keeps its last content, while an IOException empties both and
		 * returns false.
		 */
		public boolean pollPvc() throws InterruptedException
		{
			synchronized (lock)
			{
				Log.e(tag, "adsl info --    获取到与斥变量　　　　----PVC");
				boolean retB = false;
				try
				{
					retB = sendCommand("wan show", "wan show", pvcList, 0);
					DslLogger.debug(tag, "mresultModemPvc.size()==" + pvcList.size() + "retB=" + retB);

					if (!retB)
						pvcList.clear();

					if (retB)
					{
						copyToBundles(pvcList, pvcBundles);
						DslLogger.verbose("PVC--------", "mresultModemPvc" + String.valueOf(pvcList));
						postMessage(16843009L, DataKind.Pvc.getValue(), 0, pvcBundles);
						retB = true;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					pvcList.clear();
					copyToBundles(pvcList, pvcBundles);
				}

				Log.e(tag, "adsl info --    发送消息更新数据　　　　----PVC");
				return retB;
			}
		}

		/**
		 * Called after every configuration change so the next command-task cycle re-reads the PVC
		 * table.
		 */
		public void requestPoll()
		{
			needsPoll = true;
		}

	}

	/**
	 * Posts the milliseconds elapsed since its thread started, once per second, as arg2 of a
	 * DataKind.Time message; postMessage narrows that to int, so values above 2147483647 ms (about
	 * 24.8 days) wrap.
	 */
	private class ClockTask extends ModemPollTask
	{

		long startTime;

		public ClockTask()
		{
			super();
			this.intervalMs = 1000;
			this.tag = "ThreadModemClock";
		}

		long elapsedMs = new Long(0);

		@Override
		public void runOnce() throws InterruptedException
		{
			// Zero marks "not started yet"; startThread sets it back to zero so the count restarts
			// from the first tick.
			if (startTime == 0)
				startTime = SystemClock.elapsedRealtime();
			// On the first tick lastRunTime is 0, so no sleep happens; afterwards the tick waits
			// until 1000 ms have passed since the previous one.
			throttle();
			Long timeNow = SystemClock.elapsedRealtime();
			elapsedMs = timeNow - startTime;
			postMessage(0x01010101L, DataKind.Time.getValue(), elapsedMs, null);
		}

		@Override
		public boolean stopThread()
		{
			return super.stopThread();
		}

		/**
		 * Interrupts any running clock thread first; if that thread has not exited yet, isRunning
		 * is still true and super.startThread returns it without starting a new one.
		 */
		@Override
		public Thread startThread()
		{
			stopThread();
			startTime = 0;
			return super.startThread();
		}

	}

	/*
	 * DSL设备发送指令逻辑类
	 */
	private class ModemCommandTask extends ModemPollTask
	{
		/**
		 * Showtime state seen on the previous cycle; run() sets it back to false so the first
		 * showtime after a restart counts as an activation.
		 */
		boolean lastConnected = false;

		public ModemCommandTask()
		{
			super();
			// Four-second interval enforced by the throttle call inside runAllCommands, which sets
			// the cycle period.
			this.intervalMs = 4000;
			this.tag = "ModemCommander";
		}

		@Override
		public void runOnce() throws InterruptedException
		{
			runAllCommands();
		}

		/**
		 * Runs one polling cycle. PVC and mode go first because they are one-shot and may end the
		 * configuration window; the condition task must run before the showtime check, which reads
		 * conditionList; the remaining tasks follow, and several of them throttle themselves. An
		 * IOException from any task stops the cycle, clears the PVC and mode lists, reports
		 * RunningError unless the thread is already interrupted, and sets the interrupt flag so
		 * ModemPollTask.run leaves its loop and calls reset.
		 */
		public void runAllCommands() throws InterruptedException
		{
			try
			{
				pvcTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl Pvc runonceall");

				modeTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl mode runonceall");

				throttle();

				conditionTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl Config");

				// Showtime is derived from the logic object that LogicFactory returns for the
				// condition kind over the freshly filled conditionList.
				DslStatusLogic modemCondition = (DslStatusLogic) LogicFactory.getLogic("BROADCOM_COMM_DSL_MODEM_CONDITION", conditionList);
				boolean currentMode = modemCondition.isShowtime();
				DslLogger.debug("打印一下猫当前的连接状态", (String) modemCondition.getOperStatus());

				// Only a false-to-true change counts as an activation and re-arms the vendor
				// (DsLan) read; a drop out of showtime just records the new state.
				if (currentMode != lastConnected)
				{
					if (true == currentMode)
					{
						activationCount++;
						DslLogger.debug(tag, "激活次数加1");
						dsLanTask.needsPoll = true;
					}
					lastConnected = currentMode;

				}

				phyTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl Param");

				errorTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl ErrorCode");

				dsLanTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl DSLAM");

				pbParamTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl PbParam");

				channelBitsTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl ChannelBit");

				snrTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl SNR");

				hlogTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl Hlog");

				qlnTask.runOnce();
				DslLogger.debug(tag, "Modem Dsl QLN");

			}
			catch (IOException e)
			{
				e.printStackTrace();
				pvcList.clear();
				modeList.clear();
				if (Thread.currentThread().isInterrupted() == false)
				{
					postMessage(16843009L, DataKind.Report.getValue(), ReportKind.RunningError.getValue(),
							new XdslException("Running Error detected", e).toBundles());
				}
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Resets the sub-tasks that are listed; the condition, SNR, Hlog and QLN tasks keep their
		 * data here.
		 */
		@Override
		protected void reset()
		{
			phyTask.reset();
			errorTask.reset();
			channelBitsTask.reset();
			pvcTask.reset();
			channelBitsTask.reset();
			dsLanTask.reset();
			modeTask.reset();
			pbParamTask.reset();
		}

	}

	/**
	 * Reads "adsl info --stats" through the condition parser with a 500 ms reply delay and
	 * publishes the result with the activation count added to the first bundle.
	 */
	public class ConditionTask extends ModemPollTask
	{
		public ConditionTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{
					Log.e(tag, "adsl info --stats    获取到与斥变量　　　　----CONDITION");
					boolean bret = false;
					bret = sendCommand("adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION", conditionList, 500);

					if (bret)
					{
						DslLogger.verbose("打", "mresultModemConditon" + conditionList.size());
					}
					else
					{
						conditionList.clear();
						Log.e(tag, "adsl info --stats    命令没有收到猫的返回数据！");
					}
					// A reply over 300 lines leaves bret false as well, so the list is cleared and
					// nothing is posted; conditionBundles then keeps its previous content.
					if (responseValid && bret)
					{
						copyWithActiveTime(conditionList, conditionBundles);
						publishCondition();

					}
				}
			}
		}

		/**
		 * Posts the shared conditionBundles list itself, so the receiver reads whatever it holds
		 * when the message is handled 500 ms later.
		 */
		public void publishCondition()
		{
			postMessage(16843009L, DataKind.Condtion.getValue(), 0, conditionBundles);
		}

		@Override
		protected void reset()
		{
			conditionList.clear();
			conditionBundles.clear();
		}

	}

	/**
	 * Sends the same stats command as the condition task but parses it with the "adsl info
	 * --stats" kind into phyStatsList and publishes DataKind.Params.
	 */
	public class PhyStatsTask extends ModemPollTask
	{

		public PhyStatsTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{

			synchronized (lock)
			{
				if (changing != true)
				{

					Log.e(tag, "adsl info --stats    获取到与斥变量　　　　----PHY");
					// Uses the default 2000 ms interval per task; with the command task cycling
					// every four seconds, lastRunTime is usually older than that and no sleep
					// occurs.
					throttle();
					boolean bret = false;

					bret = sendCommand("adsl info --stats", "adsl info --stats", phyStatsList, 500);

					if (!bret)
					{
						Log.e(tag, "adsl info --stats    命令没有收到猫的返回数据！----PHY");
						phyStatsList.clear();
					}
					if (responseValid && bret)
					{
						copyToBundles(phyStatsList, paramBundles);
						postMessage(16843009L, DataKind.Params.getValue(), 0, paramBundles);
						Log.e(tag, "adsl info --stats    发送消息更新数据　　　　----PHY");
					}
				}
			}
		}

		@Override
		protected void reset()
		{
			phyStatsList.clear();
			paramBundles.clear();
		}

	}

	/**
	 * Third reader of "adsl info --stats", parsed with the error-statistics kind into
	 * errorStatsList and posted as DataKind.ErrorStatistics.
	 */
	public class ErrorStatsTask extends ModemPollTask
	{

		public ErrorStatsTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				{

					if (changing != true)
					{
						throttle();
						boolean bret = false;
						Log.e(tag, "adsl info --stats    获取到与斥变量　　　　----ERR");
						bret = sendCommand("adsl info --stats", "BROADCOM_COMM_DSL_ERR", errorStatsList, 500);

						if (!bret)
						{
							Log.e(tag, "adsl info --stats    命令没有收到猫的返回数据！----误码");
							errorStatsList.clear();
						}
						if (responseValid && bret)
						{
							copyToBundles(errorStatsList, errorBundles);

							postMessage(16843009L, DataKind.ErrorStatistics.getValue(), 0, errorBundles);
						}
					}
				}
			}
		}

		@Override
		protected void reset()
		{
			errorStatsList.clear();
			errorBundles.clear();
		}
	}

	/**
	 * Publishes the SNR table only while the line is in showtime, and posts an empty table once
	 * each time the line leaves showtime.
	 */
	public class SnrTask extends ModemPollTask
	{
		boolean snrCleared = false;

		public SnrTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{
					throttle();

					// If the logic object for idDslConfig is null, the task neither sends nor
					// clears anything this cycle.
					DslStatusLogic modemCondition = (DslStatusLogic) LogicFactory.getLogicById(LogicFactory.LogicId.idDslConfig);
					if (modemCondition != null)
					{
						if (modemCondition.isShowtime())
						{
							Log.e(tag, "adsl info --    获取到与斥变量　　　　----SNR");
							// A delay of 0 is raised to 100 ms by sendCommand.
							if (true != sendCommand("adsl info --SNR", "adsl info --SNR", snrList, 0))
							{
								snrList.clear();
							}
							int listSize = snrList.size();
							// Only these sizes are posted; any other count, for example 300 rows
							// from a partial reply, is dropped and snrBundles keeps its previous
							// table. A size of 0 is accepted, which is how a failed read reaches
							// the receiver as an empty table.
							if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 0 || listSize == 4105)
							{
								copyToBundles(snrList, snrBundles);
								postMessage(16843009L, DataKind.SNRinfo.getValue(), 0, snrBundles);
							}
							snrCleared = false;
							Log.e(tag, "adsl info --    发送消息更新数据　　　　----SNR");
						}
						else
						{
							// snrCleared makes the empty post happen once per drop out of
							// showtime; a later showtime cycle sets it back to false.
							if (snrCleared == false)
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981SNR\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
								snrList.clear();
								copyToBundles(snrList, snrBundles);
								snrCleared = true;
								postMessage(16843009L, DataKind.SNRinfo.getValue(), 0, snrBundles);
								Log.e(tag, "adsl info --    发送消息更新数据　　　　----SNR");
							}
						}
					}
				}
			}
		}

		@Override
		protected void reset()
		{
			snrList.clear();
			snrBundles.clear();
		}

	}

	/**
	 * Same showtime-gated pattern as SnrTask for "adsl info --Hlog", with a 500 ms reply delay,
	 * posting DataKind.HLOGinfo.
	 */
	public class HlogTask extends ModemPollTask
	{
		boolean hlogCleared = false;

		public HlogTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{
					throttle();

					DslStatusLogic modemCondition = (DslStatusLogic) LogicFactory.getLogicById(LogicFactory.LogicId.idDslConfig);

					if (modemCondition != null)
					{
						if (modemCondition.isShowtime())
						{
							Log.e(tag, "adsl info --    获取到与斥变量　　　　----HLOG");
							if (true != sendCommand("adsl info --Hlog", "adsl info --Hlog", hlogList, 500))
							{
								hlogList.clear();
							}
							int listSize = hlogList.size();
							// Same accepted sizes as the SNR table; any other count leaves
							// hlogBundles unchanged.
							if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 0 || listSize == 4105)
							{
								copyToBundles(hlogList, hlogBundles);
								postMessage(16843009L, DataKind.HLOGinfo.getValue(), 0, hlogBundles);
							}
							hlogCleared = false;
							Log.e(tag, "adsl info --    发送消息更新数据　　　　----HLOG");
						}
						else
						{
							if (hlogCleared == false)
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981HLOG\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
								hlogList.clear();
								copyToBundles(hlogList, hlogBundles);
								hlogCleared = true;
								postMessage(16843009L, DataKind.HLOGinfo.getValue(), 0, hlogBundles);
								Log.e(tag, "adsl info --    发送消息更新数据　　　　----HLOG");
							}
						}
					}

				}
			}
		}

		@Override
		protected void reset()
		{
			hlogList.clear();
			hlogBundles.clear();
		}

	}

	/**
	 * Same showtime-gated pattern for "adsl info --QLN", with a 500 ms reply delay, posting
	 * DataKind.QLNinfo.
	 */
	public class QlnTask extends ModemPollTask
	{
		boolean qlnCleared = false;

		public QlnTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{
					throttle();

					DslStatusLogic modemCondition = (DslStatusLogic) LogicFactory.getLogicById(LogicFactory.LogicId.idDslConfig);

					if (modemCondition != null)
					{
						if (modemCondition.isShowtime())
						{
							Log.e(tag, "adsl info --    获取到与斥变量　　　　----QLN");
							if (true != sendCommand("adsl info --QLN", "adsl info --QLN", qlnList, 500))
							{
								qlnList.clear();
							}
							int listSize = qlnList.size();
							// Same accepted sizes; any other count leaves qlnBundles unchanged.
							if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 0 || listSize == 4105)
							{
								copyToBundles(qlnList, qlnBundles);
								postMessage(16843009L, DataKind.QLNinfo.getValue(), 0, qlnBundles);
							}
							qlnCleared = false;
							Log.e(tag, "adsl info --    发送消息更新数据　　　　----QLN");
						}
						else
						{
							if (qlnCleared == false)
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981QLN\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
								qlnList.clear();
								copyToBundles(qlnList, qlnBundles);
								qlnCleared = true;
								postMessage(16843009L, DataKind.QLNinfo.getValue(), 0, qlnBundles);
								Log.e(tag, "adsl info --    发送消息更新数据　　　　----QLN");
							}
						}
					}
				}
			}
		}

		@Override
		protected void reset()
		{
			qlnList.clear();
			qlnBundles.clear();
		}

	}

	/**
	 * Reads the modem profile with "adsl profile --show" on demand, like the PVC task, and ends
	 * the configuration window when the read succeeds.
	 */
	public class ModemModeTask extends ModemPollTask
	{
		boolean needsPoll = true;

		public ModemModeTask()
		{
			super();
		}

		/**
		 * Succeeds only when the parser returns true and produced at least one row; a parse that
		 * reports success with an empty list still counts as failure, so the poll is retried.
		 */
		public boolean pollMode() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				Log.e(tag, "adsl info --    获取到与斥变量　　　　----mode");
				boolean retB = false;
				retB = sendCommand("adsl profile --show", "adsl profile --show", modeList, 0);
				if (!retB)
				{
					modeList.clear();
				}
				else if (modeList.size() != 0)
				{
					copyToBundles(modeList, modeBundles);
					postMessage(16843009L, DataKind.ModemMode.getValue(), 0, modeBundles);
					retB = true;
				}
				else
					retB = false;
				Log.e(tag, "adsl info --    发送消息更新数据　　　　----mode");
				return retB;
			}
		}

		public void requestPoll()
		{
			needsPoll = true;
		}

		/**
		 * Catches its own exceptions instead of declaring them, so an IOException here is logged
		 * and retried next cycle rather than ending the command task through runAllCommands.
		 */
		@Override
		public void runOnce()
		{
			if (needsPoll == true)
			{
				needsPoll = false;
				DslLogger.debug(tag, "************************开始show  ");
				boolean b = false;
				try
				{
					b = pollMode();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (b == false)
				{
					needsPoll = true;
				}
				else
				{
					changing = false;
				}
				DslLogger.debug(tag, "************************完成 show");
			}
		}

		@Override
		protected void reset()
		{
			modeList.clear();
			modeBundles.clear();
			needsPoll = true;
		}

	}

	/**
	 * Reads "adsl info --pbParams" each cycle outside a configuration window, with no throttle and
	 * the minimum 100 ms reply delay.
	 */
	public class PbParamTask extends ModemPollTask
	{

		public PbParamTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{
					Log.e(tag, "adsl info --   获取到与斥变量　　　　----PBPARAM");
					boolean bRed = false;
					bRed = sendCommand("adsl info --pbParams", "adsl info --pbParams", pbParamList, 0);
					if (!bRed)
					{
						pbParamList.clear();
					}
					if (bRed)
					{
						copyToBundles(pbParamList, pbParamBundles);
						postMessage(16843009L, DataKind.PbParam.getValue(), 0, pbParamBundles);
						Log.e(tag, "adsl info --    发送消息更新数据　　　　----PBPARAM");
					}
				}
			}
		}

		@Override
		protected void reset()
		{
			pbParamList.clear();
			pbParamBundles.clear();
		}

	}

	/**
	 * Reads vendor information with "adsl info --vendor" on demand; a read is retried each cycle
	 * until every field is filled in.
	 */
	public class DsLanTask extends ModemPollTask
	{
		boolean needsPoll = true;

		public DsLanTask()
		{
			super();
		}

		/**
		 * After a successful parse, any field whose value is "-" turns the result to false, so
		 * partially known vendor data is not posted and the caller re-arms the poll.
		 */
		public boolean pollDsLan() throws InterruptedException
		{
			synchronized (lock)
			{
				boolean retB = false;
				try
				{
					retB = sendCommand("adsl info --vendor", "adsl info --vendor", dsLanList, 500);
					if (!retB)
					{
						dsLanList.clear();
					}
					else if (dsLanList.size() != 0)
					{
						for (Map<String, Object> row : dsLanList)
						{
							for (String key : row.keySet())
							{
								if (row.get(key).equals("-"))
									retB = false;
							}
						}
						if (retB)
						{
							copyToBundles(dsLanList, dsLanBundles);
							postMessage(16843009L, DataKind.DsLAN.getValue(), 0, dsLanBundles);
							retB = true;
						}

					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					dsLanList.clear();
					copyToBundles(dsLanList, dsLanBundles);
				}
				return retB;
			}
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			// Skips entirely while a configuration change is in progress, leaving needsPoll set so
			// the read happens once the window ends.
			if (changing != true && needsPoll == true)
			{
				needsPoll = false;
				boolean b1 = pollDsLan();
				if (!b1)
				{
					needsPoll = true;
				}
			}
		}

		@Override
		protected void reset()
		{
			dsLanList.clear();
			dsLanBundles.clear();
			needsPoll = true;
		}

	}

	/**
	 * Same showtime-gated pattern as SnrTask for "adsl info --Bits", posting DataKind.ChannelBits;
	 * bitCount keeps the size of the last table read.
	 */
	public class ChannelBitsTask extends ModemPollTask
	{

		boolean bitsCleared = false;
		int bitCount = 1;

		public ChannelBitsTask()
		{
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException
		{
			synchronized (lock)
			{
				if (changing != true)
				{

					Log.e(tag, "adsl info --    获取到与斥变量　　　　----BIT");

					throttle();

					DslStatusLogic modemCondition = (DslStatusLogic) LogicFactory.getLogicById(LogicFactory.LogicId.idDslConfig);
					DslLogger.verbose(tag, "===============mresultChannelbit() = " + channelBitsList.size());
					if (modemCondition != null)
					{
						if (modemCondition.isShowtime())
						{
							if (true == sendCommand("adsl info --Bits", "adsl info --Bits", channelBitsList, 500))
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u53d1\u9001\u8fc7\u8981BIT\u56fe\u7684\u547d\u4ee4\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							}
							else
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u7684\u547d\u4ee4\u6ca1\u6709\u53d1\u9001\u6210\u529f\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
								channelBitsList.clear();
							}
							bitCount = channelBitsList.size();
							// Same accepted sizes as the other per-tone tables; any other count
							// leaves channelBitBundles unchanged.
							if (bitCount == 256 || bitCount == 512 || bitCount == 4096 || bitCount == 0 || bitCount == 4105)
							{
								copyToBundles(channelBitsList, channelBitBundles);
								postMessage(16843009L, DataKind.ChannelBits.getValue(), 0, channelBitBundles);
							}
							bitsCleared = false;
							Log.e(tag, "adsl info --    发送消息更新数据　　　　----Bit");
						}
						else
						{
							if (bitsCleared == false)
							{
								DslLogger.debug(tag, "^^^^^^^^^^^^^^^^^^^^^^^^\u8981BIT\u56fe\u4fe1\u606f\u6e05\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
								channelBitsList.clear();
								copyToBundles(channelBitsList, channelBitBundles);
								bitsCleared = true;
								postMessage(16843009L, DataKind.ChannelBits.getValue(), 0, channelBitBundles);
								Log.e(tag, "adsl info --    发送消息更新数据　　　　----Bit");
							}
						}

					}
				}
			}
		}

		@Override
		protected void reset()
		{
			channelBitsList.clear();
			channelBitBundles.clear();
		}

	}

	/**
	 * Clears the shared static lists so data from an earlier instance is not reused; the Hlog and
	 * QLN lists are not cleared here.
	 */
	public ModemPhyServer(Handler myHandler)
	{
		super();
		DslLogger.info(logTag, "BroadcomPhyServer初始化");
		handler = myHandler;
		if (conditionList != null)
		{
			conditionList.clear();
		}
		if (phyStatsList != null)
		{
			phyStatsList.clear();
		}
		if (errorStatsList != null)
		{
			errorStatsList.clear();
		}
		if (channelBitsList != null)
		{
			channelBitsList.clear();
		}
		if (pvcList != null)
		{
			pvcList.clear();
		}
		if (dsLanList != null)
		{
			dsLanList.clear();
		}
		if (pbParamList != null)
		{
			pbParamList.clear();
		}
		if (snrList != null)
		{
			snrList.clear();
		}
		if (modeList != null)
		{
			modeList.clear();
		}
	}

	/**
	 * Sends one command and hands the reply lines to a parser, returning whether the parse (or,
	 * for "changepvc", the success text) was found. The delay is at least 100 ms: 0 becomes 100,
	 * while 500 stays 500. Returns false without sending when there is no driver or the thread has
	 * been interrupted.
	 */
	private synchronized boolean sendCommand(String strModemCmd, String OpenParseWindowKind, List<Map<String, Object>> listShowRes, int iDelay)
			throws InterruptedException, IOException
	{
		boolean z = false;

		boolean bRet = false;
		if (iDelay < 100)
			iDelay = 100;

		if (null != modemSocket)
		{
			ModemDriver modemSoket_temp = modemSocket;
			// Thread.interrupted() clears the flag, so it is set again here; callers such as
			// ModemPollTask.run and throttle still see the interrupt.
			if (Thread.interrupted() == true)
			{
				Thread.currentThread().interrupt();
			}
			else
			{
				List<String> receivedStringList = modemSoket_temp.interact(strModemCmd, iDelay);
				// A null reply means the driver got an incomplete answer; the result stays false
				// and the target list is left for the caller to clear.
				if (receivedStringList == null)
				{
					DslLogger.error("打", "收到的数不完整");
				}
				else
				{

					int listsize = receivedStringList.size();
					DslLogger.error("打", "收到的数据大小" + listsize);
					DslLogger.verbose(logTag, "handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());
					// An empty reply, or one whose first line is blank, is treated as no answer.
					if ((listsize > 0) && !receivedStringList.get(0).trim().equals(""))
					{
						// Only the stats command matches here, because the other two strings are
						// parser kinds rather than commands; over 300 lines marks the reply
						// invalid and skips parsing.
						if (strModemCmd.equals("BROADCOM_COMM_DSL_MODEM_CONDITION") || strModemCmd.equals("BROADCOM_COMM_DSL_ERR")
								|| strModemCmd.equals("adsl info --stats"))
						{
							if (listsize > 300)
							{
								responseValid = false;
							}
							else
							{
								responseValid = true;
								bRet = LogicFactory.getLogic(OpenParseWindowKind, listShowRes).parse(OpenParseWindowKind, receivedStringList);
							}
						}
						else if (OpenParseWindowKind.equals("changepvc"))
						{
							// For configuration commands the target list is unused; success means
							// any reply line contains "was configured successfully", otherwise the
							// result is false.
							for (int i = 0; i < listsize; i++)
							{
								if (receivedStringList.get(i).contains("was configured successfully"))
									return true;
							}
						}
						else
						{
							bRet = LogicFactory.getLogic(OpenParseWindowKind, listShowRes).parse(OpenParseWindowKind, receivedStringList);
						}
					}
					z = bRet;
				}
			}
		}

		return z;
	}

	/**
	 * Rebuilds lb from lm: one Bundle per map, each value stored as a String. A value that is not
	 * a String throws ClassCastException, which is caught per entry, so only that key is missing
	 * from its Bundle. A null lm leaves lb empty; a null lb does nothing.
	 */
	private void copyToBundles(List<Map<String, Object>> lm, List<Bundle> lb)
	{
		if (lb != null)
		{
			synchronized (lb)
			{
				lb.clear();

				if (lm != null)
				{
					for (Map<String, Object> m : lm)
					{
						Bundle bundle = new Bundle();
						for (Map.Entry<String, Object> entry : m.entrySet())
						{
							try
							{
								bundle.putString(entry.getKey(), (String) entry.getValue());
							}
							catch (Exception ex)
							{
								ex.printStackTrace();

							}
						}
						lb.add(bundle);
					}
				}
			}
		}
	}

	/**
	 * Accepts values that cannot split a modem command into extra arguments: no whitespace and no
	 * control characters. For example "35" passes, "8 35" fails, and null and "" both pass, so
	 * callers check those separately.
	 */
	private static boolean isSingleArgument(String value)
	{
		if (value == null)
			return true;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c))
				return false;
		}
		return true;
	}

	/**
	 * Rebuilds the PTM WAN service in four steps: delete the service, delete the interface, add
	 * the interface (with VLAN mux unless the new value is "-"), add the bridged service (with the
	 * VLAN id unless it is "-"). Only the last step, or a later "wan show" checked for the success
	 * text, decides the result. It then waits one second and requests a PVC re-read, which ends
	 * the configuration window once it succeeds.
	 */
	private Boolean changePtm(String Name, String oldVlanValue, String VLANvlaue) throws InterruptedException
	{

		synchronized (lock)
		{
			Log.e(logTag, "adsl info --    获取到与斥变量　　　　----change PTM");
			Boolean result;
			if (Name == null || VLANvlaue == null)
			{
				result = false;
			}
			else if (Name.length() == 0 || VLANvlaue.length() == 0)
			{
				result = false;
			}
			else if (!isSingleArgument(VLANvlaue))
			{
				result = false;
			}
			else
			{
				String cmdSend2Modem;
				boolean retBoolean = false;

				// oldVlanValue is null when execute found no matching row; "-".equals(null) is
				// false, so that case deletes ptm0.0.
				if ("-".equals(oldVlanValue))
				{
					cmdSend2Modem = "wan delete service ptm0";
				}
				else
				{
					cmdSend2Modem = "wan delete service ptm0.0";
				}
				DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				try
				{
					// Intermediate results are ignored, so the sequence continues even if a delete
					// reports nothing to delete.
					sendCommand(cmdSend2Modem, "changepvc", null, 0);

					cmdSend2Modem = "wan delete interface ptm 0 --priority both";
					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 0);

					if (VLANvlaue.equals("-"))
					{
						cmdSend2Modem = "wan add interface ptm 0 --priority normal";
					}
					else
					{
						cmdSend2Modem = "wan add interface ptm 0 --priority normal --vlanMux   enable";
					}

					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 0);

					if (VLANvlaue.equals("-"))
					{
						cmdSend2Modem = "wan add service ptm0/ --protocol bridge";
					}
					else
					{
						cmdSend2Modem = "wan add service ptm0/ --protocol bridge  --vlan " + VLANvlaue;
					}
					DslLogger.verbose("doOperationChangePTM$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					retBoolean = sendCommand(cmdSend2Modem, "changepvc", null, 0);

					if (retBoolean)
					{
						String mString = "PTM设置成功";
						DslLogger.verbose("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + mString);
					}
					else
					{
						retBoolean = sendCommand("wan show", "changepvc", null, 0);
						if (retBoolean)
						{
							String mString = "PTM设置成功";
							DslLogger.verbose("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + mString);

						}
						else
						{
							String mString = "pTM设置失\u3000败";
							DslLogger.verbose("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + mString);
						}
					}

				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				// Runs after the try block whether or not a command threw, so a re-read is
				// requested in every validated case.
				Thread.sleep(1000);

				pvcTask.requestPoll();
				DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				Log.e(logTag, "adsl info --    发送消息更新数据　　　　----change pvc");
				result = retBoolean;
			}

			return result;
		}
	}

	/**
	 * Builds the delete command for an old PVC, or returns null for a name containing neither
	 * "aal" nor "pppoa". The index comes from the part after the first "-" minus one: "aal5-2"
	 * gives 1, so TYPE_TWO yields "wan delete service atm1". A name without "-" or with a
	 * non-numeric suffix throws before the switch.
	 */
	private String buildDeleteCmd(int type, String Oldname, String OldVpi, String OldVci)
	{
		String cmdSend2Modem = null;
		int izu = Integer.parseInt(Oldname.split("-")[1]) - 1;
		switch (type)
		{
		case TYPE_ONE:
		{
			if (Oldname.contains("aal"))
			{
				cmdSend2Modem = "wan delete interface atm 0." + OldVpi + "." + OldVci;
			}
			else if (Oldname.contains("pppoa"))
			{
				cmdSend2Modem = "wan delete interface atm 0." + OldVpi + "." + OldVci;
			}
		}
			break;
		case TYPE_TWO:
		{
			if (Oldname.contains("aal"))
			{
				cmdSend2Modem = "wan delete service atm" + izu;
			}
			else if (Oldname.contains("pppoa"))
			{
				cmdSend2Modem = "wan delete service pppoa" + izu;
			}
		}
			break;

		default:
			break;
		}
		return cmdSend2Modem;

	}

	/**
	 * Builds the add command for a new PVC; for "aal5-1", VPI 8 and VCI 35, TYPE_ONE yields "wan
	 * add interface atm 0.8.35 --linktype eoa" and TYPE_TWO yields "wan add service atm0/0_8_35
	 * --protocol bridge". The PPPoA form adds the username and password as command arguments.
	 */
	private String buildAddCmd(int type, String name, String Vpi, String Vci, String username, String password)
	{
		String cmdSend2Modem = null;
		int izu = Integer.parseInt(name.split("-")[1]) - 1;
		switch (type)
		{
		case TYPE_ONE:
		{
			if (name.contains("aal"))
			{
				cmdSend2Modem = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype eoa";
			}
			else if (name.contains("pppoa"))
			{
				cmdSend2Modem = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype PPPoA  --encap llc";
			}
		}
			break;
		case TYPE_TWO:
		{
			if (name.contains("aal"))
			{
				cmdSend2Modem = "wan add service atm" + izu + "/0_" + Vpi + "_" + Vci + " --protocol bridge";
			}
			else if (name.contains("pppoa"))
			{
				cmdSend2Modem = "wan add service atm" + izu + "/0_" + Vpi + "_" + Vci + " --protocol pppoa " + "--username " + username + " --password "
						+ password + " --firewall " + "enable --nat enable --connid 0";
			}
		}
			break;

		default:
			break;
		}
		return cmdSend2Modem;

	}

	/**
	 * Replaces the routed or bridged PVC: when an old VPI/VCI pair is known, the old service is
	 * deleted and then its interface, and afterwards the new interface and service are added with
	 * longer reply delays. The result comes from the final add, or from the "wan show" success
	 * check, followed by a one-second wait and a PVC re-read request.
	 */
	private Boolean changePvcWithRoute(String Oldname, String Oldvpi, String Oldvci, String Name, String Vpi, String Vci, String username,
			String password) throws InterruptedException
	{
		String cmdSend2Modem;
		synchronized (lock)
		{
			Log.e(logTag, "adsl info --    获取到与斥变量带路由切换　　　　----change pvc");
			Boolean result;
			Log.e(logTag, "oldname=" + Oldname + "Oldvpi=" + Oldvpi + "Oldvci=" + Oldvci + "Name=" + Name + "NewVpi=" + Vpi + "NewVci=" + Vci + "user="
					+ username + "Pass=***");
			if (Name == null || Vpi == null || Vci == null)
			{
				result = false;
			}
			else if (Name.length() == 0 || Vpi.length() == 0 || Vci.length() == 0)
			{
				result = false;
			}
			else if (!isSingleArgument(Vpi) || !isSingleArgument(Vci) || !isSingleArgument(username) || !isSingleArgument(password))
			{
				result = false;
			}
			else
			{
				boolean retBoolean = false;
				try
				{

					// When execute found no aal5-1 or pppoa-1 row, both old values are "-" and
					// only the two add commands are sent.
					if (!Oldvpi.equals("-") && !Oldvci.equals("-"))
					{
						cmdSend2Modem = buildDeleteCmd(TYPE_TWO, Oldname, Oldvpi, Oldvci);
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null, 1000);

						cmdSend2Modem = buildDeleteCmd(TYPE_ONE, Oldname, Oldvpi, Oldvci);
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null, 1000);

					}

					cmdSend2Modem = buildAddCmd(TYPE_ONE, Name, Vpi, Vci, username, password);
					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 1500);

					cmdSend2Modem = buildAddCmd(TYPE_TWO, Name, Vpi, Vci, username, password);
					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					retBoolean = sendCommand(cmdSend2Modem, "changepvc", null, 1500);

					if (retBoolean)
					{
						String mString = "PVC设置成功";
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
					}
					else
					{
						retBoolean = sendCommand("wan show", "changepvc", null, 1000);
						if (retBoolean)
						{
							String mString = "PVC设置成功";
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
						}
						else
						{
							String mString = "PVC设置失\u3000败";
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);

						}
					}

				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				Thread.sleep(1000);

				pvcTask.requestPoll();
				Log.e(logTag, "adsl info --    发送消息更新数据　　　　----change pvc");
				result = retBoolean;
			}

			return result;
		}
	}

	/**
	 * Moves a bridged PVC to a new VPI/VCI. Example with Name "aal5-2", old 0/35 and new 8/35:
	 * "wan delete service atm1", "wan delete interface atm 0.0.35", "wan add interface atm 0.8.35
	 * --linktype eoa", "wan add service atm1/0_8_35 --protocol bridge". When the old VPI is "-"
	 * only the two add commands are sent.
	 */
	private Boolean changePvc(String Name, String Oldvpi, String Oldvci, String Vpi, String Vci) throws InterruptedException
	{
		synchronized (lock)
		{
			Log.e(logTag, "adsl info --    获取到与斥变量　　　　----change pvc");
			Boolean result;
			if (Name == null || Vpi == null || Vci == null)
			{
				result = false;
			}
			else if (Name.length() == 0 || Vpi.length() == 0 || Vci.length() == 0)
			{
				result = false;
			}
			else if (!isSingleArgument(Vpi) || !isSingleArgument(Vci))
			{
				result = false;
			}
			else
			{
				// The index is parsed before any command is sent, so a malformed name throws out
				// of this method and execute returns false.
				int izu = Integer.parseInt(Name.split("-")[1]) - 1;

				String cmdSend2Modem = null;
				if (Oldvpi.equals("-") || Oldvpi.equals("-"))
				{
					cmdSend2Modem = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype eoa";
				}
				else
				{
					cmdSend2Modem = "wan delete service atm" + izu;
				}
				boolean retBoolean = false;
				try
				{
					if (!Oldvpi.equals("-") && !Oldvpi.equals("-"))
					{
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null, 0);
						cmdSend2Modem = "wan delete interface atm 0." + Oldvpi + "." + Oldvci;
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
						sendCommand(cmdSend2Modem, "changepvc", null, 0);
						cmdSend2Modem = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype eoa";
					}

					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					sendCommand(cmdSend2Modem, "changepvc", null, 0);
					cmdSend2Modem = "wan add service atm" + izu + "/0_" + Vpi + "_" + Vci + " --protocol bridge";
					DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
					retBoolean = sendCommand(cmdSend2Modem, "changepvc", null, 0);

					if (retBoolean)
					{
						String mString = "PVC设置成功";
						DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
					}
					else
					{
						retBoolean = sendCommand("wan show", "changepvc", null, 0);
						if (retBoolean)
						{
							String mString = "PVC设置成功";
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);

						}
						else
						{
							String mString = "PVC设置失\u3000败";
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + mString);
						}
					}

				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				Thread.sleep(1000);

				pvcTask.requestPoll();
				DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
				Log.e(logTag, "adsl info --    发送消息更新数据　　　　----change pvc");
				result = retBoolean;
			}

			return result;
		}
	}

	/**
	 * Deletes the extra bridged PVCs when more than two are configured.
	 */
	public boolean deleteExtraPvcs() throws InterruptedException
	{
		// Runs only when the last parsed PVC table has more than two rows, keeping rows whose
		// names contain "pppo", "ptm0" or "aal5-1" and deleting service then interface for the
		// others that have a VPI and VCI. An IOException returns false at once and skips the
		// remaining rows and the re-read; otherwise it returns true after requesting a PVC
		// re-read.
		synchronized (lock)
		{
			boolean retBoolean = false;
			if (pvcList != null && pvcList.size() > 2)
			{

				Log.v(logTag, "PVC值有多组需要删除");

				for (int i = 0; i < pvcList.size(); i++)
				{
					String Name = (String) pvcList.get(i).get("name");
					String Oldvpi = (String) pvcList.get(i).get("VPI");
					String Oldvci = (String) pvcList.get(i).get("VCI");
					Log.e(logTag, "adsl info --    获取到与斥变量　　　　----doDelete6Pvc  pvc");
					if (Name.contains("pppo") || Name.contains("ptm0") || Name.contains("aal5-1"))
					{
						continue;
					}

					// Index derived as in buildDeleteCmd: "aal5-3" deletes service atm2.
					int izu = Integer.parseInt(Name.split("-")[1]) - 1;

					String cmdSend2Modem = null;
					try
					{
						if (!Oldvpi.equals("-") && !Oldvci.equals("-"))
						{
							cmdSend2Modem = "wan delete service atm" + izu;
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
							sendCommand(cmdSend2Modem, "changepvc", null, 1000);

							cmdSend2Modem = "wan delete interface atm 0." + Oldvpi + "." + Oldvci;
							DslLogger.verbose("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
							sendCommand(cmdSend2Modem, "changepvc", null, 1000);
						}
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						return false;
					}
					// Half-second pause between rows, while still holding the lock, so polling
					// waits for the whole deletion.
					Thread.sleep(500);
				}
				retBoolean = true;
				pvcTask.requestPoll();
				Log.e(logTag, "adsl info --   删除6组后 重新发送消息更新数据　　　　----change pvc");
			}
			return retBoolean;
		}
	}

	/**
	 * Turns a bitmask into "adsl configure --mod" letters, then saves the profile. Values below
	 * 0x100 are rejected because their hex form is shorter than three digits. The profile is "0x"
	 * plus the hex digits after the first two: 0x8108 gives hex "8108", profile "0x08", and the
	 * command "adsl configure --mod dv --profile 0x08". The profile is only appended when bit
	 * 0x0100 is set.
	 */
	private Boolean changeModemMode(int ChangeModemOrder) throws InterruptedException
	{
		synchronized (lock)
		{
			Log.e(logTag, "adsl info --    获取到与斥变量　　　　----change mode");
			Boolean result;
			boolean retBoolean = false;
			if (ChangeModemOrder == 0)
			{
				result = false;
			}
			else
			{
				String strCmd2Profile = Integer.toHexString(ChangeModemOrder);
				if (strCmd2Profile.length() < 3)
				{
					result = false;
				}
				else
				{
					strCmd2Profile = "0x" + strCmd2Profile.substring(2);
					String strCmd2Modem = "adsl configure --mod ";

					if ((0x8000 & ChangeModemOrder) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "d";
					}
					if ((ChangeModemOrder & 0x4000) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "l";
					}
					if ((ChangeModemOrder & 0x2000) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "t";
					}
					if ((ChangeModemOrder & 0x1000) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "2";
					}
					if ((ChangeModemOrder & 0x0800) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "p";
					}
					if ((ChangeModemOrder & 0x0400) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "e";
					}
					if ((ChangeModemOrder & 0x0200) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "mM3M5";
					}
					if ((ChangeModemOrder & 0x0100) != 0)
					{
						strCmd2Modem = (strCmd2Modem) + "v" + " --profile " + strCmd2Profile;
					}
					try
					{
						// Calls the driver directly, without sendCommand's minimum delay or
						// parsing; success only means the save command returned a non-null reply.
						modemSocket.interact(strCmd2Modem, 1000);
						List<String> str2 = modemSocket.interact("adsl profile --save", 1000);
						if (str2 != null)
						{
							retBoolean = true;
						}
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						retBoolean = false;
					}
					// After the wait the mode task re-reads the profile; its success clears the
					// configuration window.
					Thread.sleep(1000);
					modeTask.requestPoll();
					Log.e(logTag, "adsl info --    发送消息更新数据　　　　----change mode");
					result = retBoolean;

				}
			}

			return result;
		}
	}

	/**
	 * 恢复出厂配置
	 */
	private Boolean restoreDefault() throws InterruptedException
	{
		// Sends "restoredefault" with a 10-second reply delay, then sleeps a minute while holding
		// the lock, so every poll blocks for that time. It then reconnects and requests PVC and
		// mode re-reads. It returns true once the command was sent, whatever initSocket reports.
		synchronized (lock)
		{
			String strCmd2Modem = "restoredefault";
			boolean retBoolean;

			try
			{
				this.modemSocket.interact(strCmd2Modem, 10000);
				retBoolean = true;
				Thread.sleep(60000);
				initSocket();
				pvcTask.requestPoll();
				modeTask.requestPoll();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				retBoolean = false;
			}

			return retBoolean;
		}
	}

	/**
	 * Connects a fresh driver and reports progress to the handler: InitJustStart first, then
	 * InitError with a reason and false on a failed login or an exception, or InitSuccess on
	 * success. An interrupt returns false without a report. On success it starts the clock and
	 * command threads if they are not already alive, so repeated calls do not duplicate them.
	 */
	public boolean initSocket()
	{
		postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitJustStart.getValue(), null);
		modemSocket = ModemDriver.forModemType("Broadcom_VD");
		// Disconnects before connecting so the new driver starts from a closed state.
		modemSocket.disconnect();
		try
		{
			boolean connected;
			connected = modemSocket.connect();
			if (!connected)
			{
				postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(), new XdslException("Login fault", "").toBundles());
				modemSocket.disconnect();
				return false;
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			DslLogger.info(logTag, "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(), new XdslException("Xdsl init fault,reason unknown", "")
					.toBundles());
			modemSocket.disconnect();
			return false;
		}

		if (modemSocket == null)
		{
			postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitError.getValue(), new XdslException("Xdsl init fault,reason unknown", "")
					.toBundles());
			return false;
		}

		postMessage(16843009L, DataKind.Report.getValue(), ReportKind.InitSuccess.getValue(), null);

		if (clockTask.isRunning() == false)
			clockTask.startThread();
		if (commandTask.isRunning() == false)
			commandTask.startThread();
		return true;
	}

	/**
	 * Runs on serverThread: clears cached parser logic and one-shot flags so the first cycle
	 * re-reads PVC, mode and vendor data and counts the first showtime, then connects.
	 */
	@Override
	public void run()
	{

		LogicFactory.clearCache();
		commandTask.lastConnected = false;
		pvcTask.needsPoll = true;
		dsLanTask.needsPoll = true;
		activationCount = 0;
		modeTask.needsPoll = true;

		pvcTask.reset();
		conditionTask.reset();
		channelBitsTask.reset();
		phyTask.reset();

		initSocket();
	}

	/**
	 * Replaces the handler used by all posts, then calls getInstance, which creates the shared
	 * instance if none exists and clears the LogicFactory cache; its return value is not used.
	 */
	@Override
	public void setHandler(Handler lisener)
	{
		this.handler = lisener;
		this.getInstance(lisener, this.modemSocket);
	}

	/**
	 * The handler is used only when the first instance is created; later calls return that
	 * instance with whatever handler it holds. Each call clears the LogicFactory cache.
	 */
	public static ModemPhyServer getInstance(Handler myHandler, ModemDriver mSocket)
	{

		if (instance == null)
		{
			instance = new ModemPhyServer(myHandler);
		}
		LogicFactory.clearCache();
		return instance;
	}

	/**
	 * Starts a new server thread only when there is none or the previous one has finished, so
	 * repeated calls while initialising do nothing.
	 */
	@Override
	public void start()
	{
		if (serverThread == null || !serverThread.isAlive())
		{
			serverThread = new Thread(this, "BroadcomPhyServer.initSocket");
			serverThread.start();
		}
	}

	/**
	 * Runs one configuration request on the caller's thread, choosing the operation by the enum
	 * name under "EnumXdslOperations"; a missing or unknown name, or any exception below, gives
	 * false. Each operation waits for `lock`, and the change methods sleep at least one second (a
	 * minute for restore), so the caller blocks until the sequence ends. Old values are read from
	 * the last posted PVC bundles.
	 */
	@Override
	public Boolean execute(Bundle bundle)
	{
		lastResult = false;
		Boolean result;
		try
		{
			XdslOperation op = XdslOperation.valueOf(bundle.getString("EnumXdslOperations"));
			
			switch (op)
			{
			case ChangeModemMode:
			{
				changing = true;
				int order = bundle.getInt("order");
				result = changeModemMode(order);
				break;
			}
			case Restorede:
			{
				changing = true;
				result = restoreDefault();
				break;
			}
			case ChangeModemPtm:
			{
				changing = true;
				DslConstants.counter = 0;
				String name1 = bundle.getString(ConnParam.Name.name()).trim();
				String namTempString1;
				String oldVlanValue = null;
				String VLANvlaue;
				// The current VLAN is taken from the "VPI" field of the row whose name equals the
				// requested one; with no match it stays null.
				for (int i = 0; i < pvcBundles.size(); i++)
				{
					namTempString1 = (String) pvcBundles.get(i).get("name");
					if (name1.equals(namTempString1))
					{
						oldVlanValue = (String) pvcBundles.get(i).get("VPI");
						
					}
				}

				VLANvlaue = bundle.getString(ConnParam.Vpi.name());

				DslLogger.verbose("changeValue～～～～～～～～", "Ptm设置" + name1 + "~" + VLANvlaue);

				lastResult = changePtm(name1, oldVlanValue, VLANvlaue);
				result = lastResult;
				break;
			}
			case ChangeModemPvcHaveRouteModeSwitch:
			{
				changing = true;
				DslConstants.counter = 0;
				String oldvpi = "-";
				String oldvci = "-";
				String oldname = "-";

				String pvcName1 = bundle.getString(ConnParam.Name.name()).trim();
				String vpiValue = bundle.getString(ConnParam.Vpi.name());
				String vciValue = bundle.getString(ConnParam.Vci.name());
				String username = bundle.getString(ConnParam.Username.name());
				String password = bundle.getString(ConnParam.Password.name());
				String namTempString;
				// The row to replace is found by the fixed names aal5-1 or pppoa-1, not by the
				// requested name; if both exist, the later row wins.
				for (int i = 0; i < pvcBundles.size(); i++)
				{
					namTempString = (String) pvcBundles.get(i).get("name");
					if (namTempString.equals("aal5-1") || namTempString.equals("pppoa-1"))
					{
						oldname = namTempString;
						oldvci = (String) pvcBundles.get(i).get("VCI");
						oldvpi = (String) pvcBundles.get(i).get("VPI");
					}
				}
				
				DslLogger.verbose("changeValue～～～～～～～～", "PVC设置" + oldvpi + "  /" + oldvci + "改为：" + vpiValue + "/" + vciValue);
				lastResult = changePvcWithRoute(oldname, oldvpi, oldvci, pvcName1, vpiValue, vciValue, username, password);
				result = lastResult;
				break;
			}

			case ChangeModemPvc:

			{
				changing = true;
				DslConstants.counter = 0;
				String oldvpi = "-";
				String oldvci = "-";

				String pvcName = bundle.getString(ConnParam.Name.name()).trim();
				String vpiValue = bundle.getString(ConnParam.Vpi.name());
				String vciValue = bundle.getString(ConnParam.Vci.name());
				String namTempString;
				// With no row of the requested name, the old VPI/VCI stay "-" and changePvc only
				// adds.
				for (int i = 0; i < pvcBundles.size(); i++)
				{
					namTempString = (String) pvcBundles.get(i).get("name");
					if (pvcName.equals(namTempString))
					{
						oldvci = (String) pvcBundles.get(i).get("VCI");
						oldvpi = (String) pvcBundles.get(i).get("VPI");

					}
				}
				DslLogger.verbose("changeValue～～～～～～～～", "PVC设置" + oldvpi + "  /" + oldvci + "改为：" + vpiValue + "/" + vciValue);
				lastResult = changePvc(pvcName, oldvpi, oldvci, vpiValue, vciValue);
				result = lastResult;
				break;
			}

			// Unlike the other operations, this one does not set `changing`, so polling continues
			// between the deletions.
			case Delete6Pvc:
				result = deleteExtraPvcs();
				break;

			default:
				result = false;
				break;
			}
		}
		catch (Exception ex)
		{
			result = false;

		}
		return result;
	}

	/**
	 * Returns the live bundle list for a kind, not a copy, so it can be cleared and refilled by
	 * the poll thread while the caller reads it. For most kinds an empty list yields null; Pvc and
	 * ModemMode return their list even when empty, and kinds without a case return null.
	 */
	@Override
	public ArrayList<Bundle> getData(DataKind kind)
	{
		ArrayList<Bundle> list = null;
		if (kind != null)
		{
			switch (kind)
			{
			case Condtion:
				if (!conditionBundles.isEmpty())
				{
					list = conditionBundles;
				}
				break;
			case Params:
				if (!paramBundles.isEmpty())
				{
					list = paramBundles;
				}
				break;
			case ErrorStatistics:
				if (!errorBundles.isEmpty())
				{
					list = errorBundles;
				}
				break;
			case ChannelBits:
				if (!channelBitBundles.isEmpty())
				{
					list = channelBitBundles;
				}
				break;
			case Pvc:
				list = pvcBundles;
				break;
			case PbParam:
				if (!pbParamBundles.isEmpty())
				{
					list = pbParamBundles;
				}
				break;
			case ModemMode:
				list = modeBundles;
				break;

			case DsLAN:
				if (!dsLanBundles.isEmpty())
				{
					list = dsLanBundles;
				}
				break;
			case SNRinfo:
				if (!snrBundles.isEmpty())
				{
					list = snrBundles;
				}
				break;
			default:
				break;
			}

		}
		return list;
	}

	/**
	 * The long arguments are narrowed to int for the Message, and the message is delivered 500 ms
	 * later.
	 */
	private void postMessage(long what, long arg1, long arg2, Object obj)
	{
		if (handler != null)
		{
			Message msgMessage = handler.obtainMessage((int) what, (int) arg1, (int) arg2, obj);
			handler.sendMessageDelayed(msgMessage, 500);
		}
	}

	/**
	 * Interrupts the server thread and both task threads without waiting for them, then sends
	 * "quit" and disconnects. The task threads notice the interrupt at their next check and call
	 * their reset.
	 */
	@Override
	public void stop()
	{
		DslLogger.warn(logTag, "closeServer");
		if (serverThread != null && !serverThread.isInterrupted())
		{
			serverThread.interrupt();
			serverThread = null;
		}
		if (clockTask != null)
		{
			clockTask.stopThread();
		}
		if (commandTask != null)
		{
			commandTask.stopThread();
		}
		if (modemSocket != null)
		{
			try
			{

				modemSocket.interact("quit", 500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			modemSocket.disconnect();
		}
	}

	/**
	 * Copies the condition data and then stores activationCount as a string in the first bundle,
	 * under the key that ActivedTimesId.idActivedTimes selects from ACTIVED_TIMES_NAMES; an empty
	 * result gets no count.
	 */
	private void copyWithActiveTime(List<Map<String, Object>> lm, List<Bundle> lb)
	{

		if (lb != null)
		{
			copyToBundles(lm, lb);

			if (lb.size() == 0)
			{
				Log.v(logTag, "LB.SIZE  =   0((((((((((((((((");
				return;
			}

			if (lb.get(0) == null)
			{
				return;
			}
			String[] strArrayActivedTimes = DslInfoNames.ACTIVED_TIMES_NAMES;
			String StrKeyActiviedTimes = strArrayActivedTimes[ActivedTimesId.idActivedTimes.ordinal()];
			lb.get(0).putString(StrKeyActiviedTimes, String.valueOf(activationCount));

		}
	}

	/**
	 * Base for the pollers: a task either runs on its own thread through run(), as the clock and
	 * command tasks do, or has runOnce called from another task's thread, as the data tasks do
	 * from the command task. lastRunTime and intervalMs are per task, so each throttle call paces
	 * only its own task.
	 */
	abstract class ModemPollTask implements Runnable
	{
		protected String tag = "BroadcomModemAbstrace";
		protected long intervalMs = 2000;
		long lastRunTime = 0;

		public Thread thread = null;
		ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> bundleList = new ArrayList<Bundle>();

		@Override
		public void run()
		{
			DslLogger.warn(tag, tag + "is Startings now");
			// Loops until the thread is interrupted; an InterruptedException resets the task and
			// ends the thread, while an IOException is logged and the loop continues with the next
			// runOnce.
			while (Thread.currentThread().isInterrupted() == false)
			{
				try
				{
					if (!Thread.currentThread().isInterrupted())
					{
						DslLogger.debug(tag, tag + "::runOnce");
						runOnce();
					}
					else
					{
						DslLogger.debug(tag, tag + "::run isInterrupted，退出");
						reset();
						return;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					DslLogger.debug(tag, tag + "::run 收到中止线程的信号，退出");
					reset();
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					DslLogger.debug(tag, tag + "::run 异常 " + e.getMessage());
				}
			}
			reset();
			DslLogger.debug(tag, tag + "::run 执行完毕，退出");

		}

		/**
		 * Sleeps for the rest of the interval since the last call: with intervalMs 4000 and the
		 * previous call 1500 ms ago it sleeps 2500 ms, and with the previous call 5000 ms ago it
		 * does not sleep. Interrupt checks before and after the sleep turn a stop request into an
		 * InterruptedException.
		 */
		protected void throttle() throws InterruptedException
		{
			if (Thread.currentThread().isInterrupted())
			{
				InterruptedException exception = new InterruptedException();
				throw exception;
			}

			long timeNow = new Date().getTime();
			long timeSub = timeNow - lastRunTime;

			if (timeSub < intervalMs)
			{
				Thread.sleep(intervalMs - timeSub);
			}
			lastRunTime = new Date().getTime();

			if (Thread.currentThread().isInterrupted())
			{
				InterruptedException exception = new InterruptedException();
				throw exception;
			}
		}

		public abstract void runOnce() throws InterruptedException, IOException;

		public Thread startThread()
		{
			DslLogger.debug(tag, tag + "::runAsThread");
			// Prints the calling stack to the error stream without throwing.
			new Exception().printStackTrace();
			if (!isRunning())
			{
				thread = new Thread(this, tag);
				thread.start();
			}

			return thread;
		}

		public boolean isRunning()
		{
			boolean retBoolean = false;
			if (thread != null)
			{
				if (thread.isAlive())
				{
					retBoolean = true;
				}
			}
			return retBoolean;
		}

		/**
		 * Only requests the stop by interrupting; the thread may still be alive when this returns
		 * true.
		 */
		public boolean stopThread()
		{
			DslLogger.debug(tag, tag + "::StopThisThread as below");

			if (thread != null)
			{
				if (thread.isAlive())
				{
					thread.interrupt();
				}
			}
			return true;
		}

		protected void reset()
		{
		}

		/**
		 * Unlike postMessage, these helpers send at once, without the 500 ms delay.
		 */
		protected void postWhat(int iWhat)
		{
			if (null != handler)
			{
				Message msg = handler.obtainMessage(iWhat);
				handler.sendMessage(msg);
			}
		}

		protected void postWhatObject(int iWhat, Object object)
		{
			if (null != handler)
			{
				Message msg = handler.obtainMessage(iWhat, object);
					handler.sendMessage(msg);
			}
		}

		protected void postWhatArgs(int iWhat, int a1, int a2, Object object)
		{
			if (null != handler)
			{
				Message msg = handler.obtainMessage(iWhat, object);

				handler.sendMessage(msg);
			}
		}

		public ArrayList<Bundle> getBundles()
		{
			return bundleList;
		}
	}
}
