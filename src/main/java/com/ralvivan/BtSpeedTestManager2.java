/*
 * Drives a Bluetooth speed-test device as a lazily created singleton: each request method builds a
 * command with CommandBuilder, sends it through BtSpeedTestManager.sendOrder and starts a
 * one-second timeout timer. MessageHandler receives the device's replies, cancels that timer and
 * turns each reply into a UICallback report. All state is static and shared by both: the callback,
 * the single timer, the send timestamps the timer measures from, the region number learned from
 * the device, and a flag marking a pending power-off. Callers cancel the previous timer before
 * starting a new one, because startTimeoutTimer overwrites the timer field.
 */
package com.ralvivan;

import com.ralvivan.support.util.SerialCommander.ByteUtils;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含所有需要实现的部分
 */
public class BtSpeedTestManager2 extends SpeedTestManager2{

	/**
	 * The only timer reference; cancelTimer can stop only the timer stored here.
	 */
	private static Timer timer;
	private static BtSpeedTestManager2 instance3 = null;
	private static SpeedTestOpenApi.UICallback uiCallback = null;
	private static String TAG = "BTSpeedTestManager";
	/**
	 * Set to the value sendOrder returns each time a command goes out; every timeout is measured
	 * from it.
	 */
	private static long startTime = 0;
	/**
	 * Equal to startTime right after a send; the first timer tick replaces it with the current
	 * time.
	 */
	private static long lastTime = 0;
	private static long elapsedTime = 0;
	// 超时时间，单位ms
	public static int timeoutMs = 60000;
	public static int longTimeoutMs = 90000;
	public static int shortTimeoutMs = 30000;

	/**
	 * Set from the arg1 of event -87. It decides whether isRunning polls, which shutdown type
	 * cancel sends and how result evaluations are translated.
	 */
	public static int region = -1;
	/**
	 * Set by cancel in the ONU flow so that the next -88 reply is reported as a power-off rather
	 * than as an empty result.
	 */
	public static boolean powerOffPending = false;

	/**
	 * 私有构造函数
	 */
	private BtSpeedTestManager2() throws Exception {
	}

	/**
	 * Not synchronized. If the constructor throws, the exception is printed and null is returned.
	 */
	public static BtSpeedTestManager2 getInstance() {
		if (instance3 == null) {
			try {
				instance3 = new BtSpeedTestManager2();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG,
					"原来没有重新生成manager"
					);
		} else {
			Log.e(TAG,
					"原有manager"
					);
		}
		return instance3;
	}

	/**
	 * 开始测速，发送控制命令
	 */
	@Override
	public boolean startSpeedTest(SpeedTestOpenApi.UICallback callback) {
		// The callback must be stored before anything is sent, because every later report from the
		// timer and MessageHandler goes through it. Always returns true.
		uiCallback = callback;
		if (SpeedTestFacade.processType == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
			powerOffPending = false;
			sendStartCommand();
		} else {
			cancelTimer();
			BtConnection.prepare();
			byte[] order = CommandBuilder.buildControlCommand(CommandBuilder.typeOne);
			startTime = lastTime = BtSpeedTestManager.sendOrder(order);
			startTimeoutTimer(timeoutMs);
		}
		return true;

	}

	/**
	 * 发送设备命令，并且开始计时器
	 */
	public static void sendStartCommand() {
		if (SpeedTestFacade.processType == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
			BtConnection.prepare();
		}
		cancelTimer();
		byte[] order = CommandBuilder.buildDeviceCommand();
		startTime = lastTime = BtSpeedTestManager.sendOrder(order);
		startTimeoutTimer(timeoutMs);
	}

	/**
	 * 配置网络命令
	 */
	@Override
	public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate param) throws Exception {

		cancelTimer();

		boolean flag = false;
		// If param matches none of the three types, flag stays false and an empty param object is
		// still sent.
		JSONObject jsonSetNetParamObject = new JSONObject();

		// Types are checked in this order and the first match wins. Static IP sends mode "0xC1",
		// the plain config sends "0xC2" and the PPPoE config sends "0xC3".
		if (param instanceof SpeedTestConfig) {
			flag = true;
			jsonSetNetParamObject.put("networkMode", "0xC2");

		}

		else if (param instanceof SpeedTestConfig2) {
			flag = true;

			jsonSetNetParamObject.put("networkMode", "0xC3");
			jsonSetNetParamObject.put("pppoeName", ((SpeedTestConfig2) param).username);
			jsonSetNetParamObject.put("pppoePassword", ((SpeedTestConfig2) param).password);

		}
		else if (param instanceof StaticIpSpeedTestConfig) {
			flag = true;

			jsonSetNetParamObject.put("networkMode", "0xC1");
			jsonSetNetParamObject.put("staticIp", ((StaticIpSpeedTestConfig) param).ipAddress);
			jsonSetNetParamObject.put("staticMask", ((StaticIpSpeedTestConfig) param).subnetMask);

			jsonSetNetParamObject.put("staticGateway", ((StaticIpSpeedTestConfig) param).gateway);
			jsonSetNetParamObject.put("staticDns", ((StaticIpSpeedTestConfig) param).dnsServer);

		}

		// The device gets {"param": {...}}, with the mode and its fields nested inside.
		JSONObject sendParamObject = new JSONObject();
		sendParamObject.put("param", jsonSetNetParamObject);

		BtConnection.prepare();
		startTime = lastTime = BtSpeedTestManager.sendOrder(CommandBuilder.buildJsonCommand(sendParamObject.toString()));
		startTimeoutTimer(60000);

		return flag;
	}
	/**
	 * The device command format is chosen by Constants.CONFIG_BYTE_5. flag is never set to true,
	 * so this always returns false.
	 */
	@Override
	public boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean param) throws Exception {
		cancelTimer();

		boolean flag = false;

		JSONObject jsonStartTestObject = new JSONObject();

		JSONObject sendParamObject = new JSONObject();
		try {

		// In the CONFIG_BYTE_1 format, fFTestOrder is passed through as the whole JSON object.
		if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_1) {
			jsonStartTestObject = new JSONObject(param.fFTestOrder);
		}
		else if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_2) {


				if (!param.fFTestOrder.equals("")) {
					JSONObject jsonObjectParam = new JSONObject(param.fFTestOrder);

					param.method = jsonObjectParam.getInt("method");
					param.name = jsonObjectParam.getString("name");
					param.userid = jsonObjectParam.getString("userid");
					param.urlindex = jsonObjectParam.getInt("urlindex");
					param.worksheetnum = jsonObjectParam.getString("worksheetnum");
					param.pwd = jsonObjectParam.getString("pwd");
					param.worktype = jsonObjectParam.getInt("worktype");

				}

			// Out-of-range values fall back to defaults: method 3 and worktype 0.
			if (param.method != 1 && param.method != 2 && param.method != 3) {
				param.method = 3;
			}
			if (param.worktype != 0 && param.worktype != 1) {
				param.worktype = 0;
			}

			String hxParam = "./hxbox";// 这是一个页面上点击测速时，发给设备的一段命令的前导

			if (!param.name.equals("")) {
				hxParam += " -n " + param.name;
			}

			if (!param.pwd.equals("")) {
				hxParam += " -p " + param.pwd;
			}

			if (!param.userid.equals("")) {
				hxParam += " -u " + param.userid;
			}
			if (!param.worksheetnum.equals("")) {
				hxParam += " -s " + param.worksheetnum;
			}

			// Example: name "a", pwd "", userid "u1", worksheetnum "", worktype 5, urlindex 2 and
			// method 7 give "./hxbox -n a -u u1 -t 0 -i 2 -m 3".
			hxParam += " -t " + param.worktype + " -i " + param.urlindex + " -m " + param.method;

			// 日志中隐藏密码
			LogUtil.error(TAG, "hxParam ========" + hxParam.replace(" -p " + param.pwd, " -p ******"));

			jsonStartTestObject.put("hxparam", hxParam);

		
		} else if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_3) {

			// In the CONFIG_BYTE_3 format, valid JSON is sent as is; any other text is wrapped
			// under "zjparam".
			try {
				JSONObject jsonObjectParam = new JSONObject(param.fFTestOrder);

				jsonStartTestObject = jsonObjectParam;

			} catch (JSONException e) {
				e.printStackTrace();
				jsonStartTestObject.put("zjparam", param.fFTestOrder);
			}

		}

		// If parsing throws in the first two formats, the jump to the outer catch skips both
		// prepare and the "param" key, but the command below is still sent.
		BtConnection.prepare();

		sendParamObject.put("param", jsonStartTestObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		startTime = lastTime = BtSpeedTestManager.sendOrder(CommandBuilder.buildJsonCommandAlt(sendParamObject.toString()));
		
		startTimeoutTimer(longTimeoutMs);

		
		return flag;

	}

	/**
	 * Sends the query command with the long timeout. Here prepare runs after the send, not before
	 * it.
	 */
	@Override
	public void stopTest() {
		cancelTimer();
		byte[] order = CommandBuilder.buildQueryCommand();
		startTime = lastTime = BtSpeedTestManager.sendOrder(order);
		BtConnection.prepare();
		startTimeoutTimer(longTimeoutMs);
	}

	/**
	 * With region -1, reports 226 and returns false. With region 310000, it returns false without
	 * sending anything or touching the timer. Any other region sends the info command with the
	 * short timeout.
	 */
	@Override
	public boolean isRunning() {
		boolean flag = false;
		if (region == -1) {// -1 表示未获取协议
			cancelTimer();
			if (uiCallback != null) {
				uiCallback.ReportTest(226, "协议未获有效匹配");
			}
		} else if (region != 310000) {
			cancelTimer();
			byte[] order = CommandBuilder.buildInfoCommand();
			startTime = lastTime = BtSpeedTestManager.sendOrder(order);
			BtConnection.prepare();
			startTimeoutTimer(shortTimeoutMs);
			flag = true;
		}
		return flag;
	}

	/**
	 * Ticks every 1000 ms, starting at once. A timeout is reported when now minus startTime
	 * exceeds maxTime. For example, with 60000 it fires on about the 61st tick unless a reply
	 * cancels the timer first.
	 */
	public static void startTimeoutTimer(int maxTime) {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LogUtil.verbose(TAG, "计时器计时");

				// lastTime is re-stamped only when it equals startTime, which is right after a
				// send or after a progress reply resets it.
				if (lastTime == startTime) {
					lastTime = System.currentTimeMillis();
				}
				elapsedTime = lastTime - startTime;

				// A dropped link releases the connection and cancels the timer. The timeout check
				// below still runs in this same tick.
				if (!BtConnection.connected) {
					BtConnection.release();
					cancelTimer();
					Log.e(TAG, "蓝牙断开计时器关闭");
				}

				if (elapsedTime >= maxTime || System.currentTimeMillis() - startTime > maxTime) {
					uiCallback.ReportTest(225, "timeout");
					Log.e(TAG, "通讯超时");
					BtConnection.release();
					powerOffPending = false;
					cancelTimer();

				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Synchronized because both the timer thread and request or event threads call it.
	 */
	public static synchronized void cancelTimer() {

		if (timer != null) {
			Log.v(TAG, "计时器关闭");
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * Always returns false. In the ONU flow it does not cancel or start a timer.
	 */
	@Override
	public boolean cancel() throws IOException {
		boolean flag = false;

		if (SpeedTestFacade.processType == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
			byte[] order = CommandBuilder.buildInfoCommand();
			BtConnection.prepare();
			startTime = lastTime = BtSpeedTestManager.sendOrder(order);
			powerOffPending = true;
		} else {
			cancelTimer();
			int shutdownFlag = CommandBuilder.typeThree;
			// Sends typeThree while the region is unknown and typeTwo once event -87 has set it.
			if (region != -1) {
				shutdownFlag = CommandBuilder.typeTwo;
			}
			byte[] order = CommandBuilder.buildControlCommand(shutdownFlag);
			BtConnection.prepare();
			startTime = lastTime = BtSpeedTestManager.sendOrder(order);
			startTimeoutTimer(15000);
		}

		return flag;
	}

	/**
	 * Clears the singleton, the callback and the dispatcher so that the next getInstance builds a
	 * fresh manager. region is reset even when no instance exists.
	 */
	@Override
	public boolean startProcess(SpeedTestOpenApi.ProcessEnum type) {
		cancelTimer();//初始化时清除timer
		if(instance3!=null){
			instance3=null;
			instance=null;
			uiCallback=null;
			ProtocolDispatcher.current=null;
		}
		region=-1;
		return true;
	}

	/**
	 * Runs on replies from the device; each case except -63 and default cancels the timeout timer.
	 */
	public static class MessageHandler extends SpeedTestManager2.EventHandler {
		@Override
		public void handleEvent(int what, int arg1, int arg2, Object obj) {
			LogUtil.error(TAG, "Speed~~~~~~~~~~~~~~");
			// what is cut to a signed byte, so 0xA6 becomes -90, 0xA8 becomes -88, 0xC1 becomes
			// -63, 0xA1 becomes -95 and 0xA9 becomes -87.
			switch ((byte) what) {

			// Network configuration result: arg1 0x01 reports 114. The codes 0x11, 0x12 and 0x13
			// report 115 with a specific message, and any other code reports 115 with a generic
			// one.
			case -90:
				cancelTimer();
				if (uiCallback != null) {
					if (arg1 == 0x01) {
						uiCallback.ReportTest(114, null);
					} else if (arg1 == 0x13) {
						uiCallback.ReportTest(115, "参数配置有误");
					} else if (arg1 == 0x11) {
						uiCallback.ReportTest(115, "用户名密码错误");
					} else if (arg1 == 0x12) {
						uiCallback.ReportTest(115, "网络不通");
					} else {
						uiCallback.ReportTest(115, "网络配置失败");
					}
				}
				break;

			// Reports 17 with arg1 as decimal text and releases the link before reporting.
			case 46:
				cancelTimer();
				if (uiCallback != null) {
					BtConnection.release();
					uiCallback.ReportTest(17, "" + arg1);
				}
				break;
			// Reports 227 with arg1's low byte in hex, then "-", then arg2.
			case 62:
				cancelTimer();
				if (uiCallback != null) {
					uiCallback.ReportTest(227, ByteUtils.toHexString((byte) arg1) + "-" + arg2);
				}
				break;
			case 12:

				if (uiCallback != null) {
					int teststate = arg1;

					// In format 4 every reply is final. arg2 of -1 means obj is a message string
					// reported under code 5; otherwise obj is a result whose compliance flag "1"
					// or "0" is made readable when teststate is 1.
					if (Constants.CONFIG_BYTE_5 == 4) {
						cancelTimer();
						if (arg2 == -1) {
							uiCallback.ReportTest(5, (String) obj);
						} else {
							SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;

							switch (teststate) {
							case 0:

								LogUtil.error(TAG, "测速失败，错误码" + teststate);
								break;
							case 1:

								LogUtil.verbose(TAG, "测速成功" + teststate);
								if (STRBean.isCompliance.equals("1")) {
									STRBean.isCompliance = "合格";
								} else if (STRBean.isCompliance.equals("0")) {
									STRBean.isCompliance = "不合格";
								}

								break;
							default:
								LogUtil.error(TAG, "测速失败，错误码" + teststate);
								break;
							}

							uiCallback.speedTestResultReport(arg1, STRBean);
						}
					} else {

						// teststate 0 is a progress report, so the timer keeps running. Resetting
						// lastTime makes the next tick re-stamp it; any other state ends the test.
						if (teststate != 0) {
							cancelTimer();
						} else {
							lastTime = startTime;
						}

						SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
						if (STRBean.other != null && !((String) STRBean.other).equals("")) {
							
							if (region == 510000) 
							{
								int evaluate=Integer.parseInt((String) STRBean.other);

								if (evaluate==0){
									STRBean.other="很好";
								}else if(evaluate==1){
									STRBean.other="好";
								}else if(evaluate==2){
									STRBean.other="较好";
								}else if(evaluate==3){
									STRBean.other="一般";
								}else if(evaluate==4){
									STRBean.other="偏慢";
								}else if(evaluate==5){
									STRBean.other="无评估";
								}else if(evaluate==6){
									STRBean.other="未能获取服务器评估";
								}
								
							} else if (region == 320000) {
								// Region 320000 uses a scale from 1 to 3, and any other number
								// becomes "unknown". Region 510000 above uses a scale from 0 to 6
								// and leaves unlisted numbers unchanged.
								int evaluate=Integer.parseInt((String) STRBean.other);
								if (evaluate==1){
									STRBean.other="很好";
								}else if(evaluate==2){
									STRBean.other="较好";
								}else if(evaluate==3){
									STRBean.other="较差";
								}else{
									STRBean.other="未知";
								}
							}

							

						}

						uiCallback.speedTestResultReport(arg1, STRBean);
						
						LogUtil.error(TAG, "准备发到界面的数据--》" + STRBean.currentSpeed+";"+STRBean.downAvgSpeed);
					}
					// The link is released only on a final state, in both formats.
					if (teststate != 0){
						BtConnection.release();
					}

				}

				break;
			case -88:

				cancelTimer();
				if (uiCallback != null) {
					// powerOffPending comes from cancel. Without it, the reply is reported as code
					// 168 with an all-zero result.
					if (powerOffPending) {
						powerOffPending = false;
						uiCallback.powerOffReport();
					} else {
						uiCallback.speedTestResultReport(168,
								new SpeedTestManager2.SpeedTestResultHolder(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null));
					}
					BtConnection.release();
				}
				break;
			// Replies with the time command and re-stamps startTime, so a running timer measures
			// its timeout afresh from this send.
			case -63:
				byte[] order = CommandBuilder.buildTimeCommand();
				startTime = lastTime = BtSpeedTestManager.sendOrder(order);
				break;
			// Only in the Banan113BTProgress flow: arg1 16 sends the device command, and arg1 32
			// reports a power-off.
			case -95:

				if (SpeedTestFacade.processType == SpeedTestOpenApi.ProcessEnum.Banan113BTProgress) {
					cancelTimer();
					if (arg1 == 16) {
						LogUtil.error(TAG, "收到上电，发送a9");
						sendStartCommand();
					} else if (arg1 == 32) {
						if (uiCallback != null) {
							LogUtil.error(TAG, "收到断电，通知界面");
							uiCallback.powerOffReport();
						}
					}
				}
				break;
			// region is updated only while a callback is set. The module properties are passed on
			// to the callback.
			case -87:

				cancelTimer();
				if (uiCallback != null) {
					region = arg1;
					uiCallback.speedModulePropertyReport(
							(SpeedTestOpenApi.SpeedModuleProperty) (SpeedTestManager2.SpeedModuleInfo) obj);
					LogUtil.verbose(TAG, "收到区域号：" + region);
				}
				break;
			default:
				break;
			}
		}
	}
}
