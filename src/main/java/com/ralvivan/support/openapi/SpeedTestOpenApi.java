/*
 * Static open API for the speed-test, ONU, optical-power and Bluetooth features, holding no state
 * of its own. Each public method forwards its arguments to one com.ralvivan.SpeedTestFacade call
 * and returns that call's result. The nested beans carry parameters into those calls, and the
 * caller implements the abstract callback classes and interfaces to receive reports. The int
 * constants are status and report codes.
 */
package com.ralvivan.support.openapi;

import android.app.Activity;

import com.ralvivan.StaticIpSpeedTestConfig;
import com.ralvivan.support.onu.onumain.OnuState;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 测速开放接口
 */
public final class SpeedTestOpenApi {
	
	/**
	 * No two int constants in this class share a value, unlike the per-group arg2 codes of
	 * BandwidthMeterKit.
	 */
	public final static int SpeedTestState_SORT_URL_ERR_0x0C = 3;// 测速连接不上
	public final static int SpeedTestState_SORT_NETNOTCONNECT_0x0C = 2; // 网络不通
	public final static int SpeedTestState_SORT_TEST_END_0x0C = 1;// 测试结束
	public final static int SpeedTestState_SORT_NETBREAK_0x0C = 4;// 测试中断 网络
	public final static int SpeedTestState_SORT_OTHER_ERR = 6;   
	public final static int SpeedTestState_SORT_TIMEOUT = 18; // 超时
	public final static int SpeedTestState_SORT_PLATTRANSERR = 19; // PLT服务器传输失败
	
	public final static int SpeedTestState_SORT_TEST_UPLOAD_PDA_TO_SERVER_0X0C = 195; // 请求上传宿主到服务器
	public final static int SpeedTestState_SORT_SOTP_TEST_0x0C = 168;// 手动强行停止测速
	public final static int SpeedTestState_SORT_TEST_REPORT_SERVER_TO_PDA_0x0C = 10;// 请求上传宿主到服务器的回复成功
	
	
	
	//公用的过程控制命令
	public final static int Reprot_memory_runout = 8;// 内存耗尽，需要重启PDA
	public final static int Report_JSONErr = 5;// 错误的命令
	public final static int Report_CanntFindSpeedTest = 7;// 尚未找到上行命令
	public final static int Report_SetSleepTime_Set = 43; // 进度报告
	public final static int Report_Upload_Success = 45; // 上传成功
	public final static int Report_Upload_Fail = 61; // 上传失败
	
	//下模块时候返还的标志
	public final static int Report_Sort_ModulErr = 225; //发现没有设置上模块
	public final static int Report_Sort_Protocol_Match_Err = 226; //协议解析出错
	public final static int Report_Sort_AgencyParsingParametersError = 227; //绑定对不上
	
	
	
	public final static int SoftWare_Must_UPGRADE = 0x00; // 强制更新，必须要升级软件，否则客户端无法运行
	
	
	public final static int Report_Sort_TransparentTransfer_Rve = 116; // 服务器透传命令
																		
	public final static int Report_NetSet_Result_Success = 114;// 重设网络设置，见到此号码，网络设置成功
	public final static int Report_NetSet_Result_Fail = 115;// 重设网络设置，见到此号码，网络设置失败
	
	
	/*
	 * onu module
	 */
	public final static int STATE_PON_START = 74; // 开始检测pon口
	public final static int STATE_PON_TESTING = 75;// 正在检测
	public final static int STATE_PON_CLOSED = 76;
	public final static int STATE_PON_TIMEOUT = 77;
	
	
	
	public static void InitEnvironment(EnvironmentEnum environment) {
		com.ralvivan.SpeedTestFacade.setEnvironment(environment);
	}

	public static boolean checkIfHaveQModule(VersionEnum version) {
		return com.ralvivan.SpeedTestFacade.checkQVersion(version);
	}
	


	/**
	 * InitSpeedManager(ProcessEnum) hands the chosen kind unchanged to
	 * SpeedTestFacade.createProcess.
	 */
	public enum ProcessEnum {
		/*
		 * ONU模块
		 */
		OnuSpeedProcess,
		
		/*
		 * 测速拨号用进程,
		 *  
		 */
		SpeedProcess,
		/*
		 * AP控制用进程
		 */
		RouteProcess,
		
		/**APBOX*/
		SpeedTestAPBox,
		
		/*
		 * 测速模块用，非APBOX，蓝牙模式
		 */
		Banan113BTProgress,
		/*
		 * ONU测试模块 对应 banan113。
		 */
		Banan113BTONUProgress;
	}

	/**
	 * 按指定进程建立测速管理
	 * 
	 * @throws IOException
	 */
	public static void InitSpeedManager(ProcessEnum process) throws IOException {
		// An IOException comes only from the facade call and reaches the caller unchanged.
		com.ralvivan.SpeedTestFacade.createProcess(process);
	}

	
	/**
	 * 建立测速管理
	 * 
	 * @throws IOException
	 */
	public static void InitSpeedManager() throws IOException {
		// Unlike the overload, this method takes no process kind: it calls
		// SpeedTestFacade.getCurrentProcess and drops its return value, so nothing is reported
		// back.
		com.ralvivan.SpeedTestFacade.getCurrentProcess();
	}

	/***
	 * 负责关闭进程使用
	 */
	public static boolean destroySpeedManager() {
		return com.ralvivan.SpeedTestFacade.startCurrentProcess();
	}

	/*
	 * 测速模块的状态与结果回调
	 */
	public abstract static class UICallback {
		/**
		 * Every report method is abstract, so an implementation handed to initSpeedModule must
		 * supply all five, including powerOffReport and ReportTest.
		 */
		public abstract void moduleInitStateReport(int flag);

		public abstract void speedModulePropertyReport(SpeedModuleProperty pro);

		public abstract void speedTestResultReport(int flag, SpeedTestResult result);

		public abstract void powerOffReport();

		public abstract void ReportTest(int flag, String what);
	}

	/**
	 * The callback goes straight to SpeedTestFacade.startSpeedTest; the boolean and both checked
	 * exceptions come only from that call.
	 */
	public static boolean initSpeedModule(UICallback callback) throws InterruptedException, IOException {
		return com.ralvivan.SpeedTestFacade.startSpeedTest(callback);
	}



	
	
	/*
	 * 下模块
	 */
	public static boolean destroySpeedModule() throws IOException, InterruptedException {
		return com.ralvivan.SpeedTestFacade.powerOff();
	}

	/**
	 * 透传JSON命令
	 */
	public static boolean transparentTransfer(JSONObject pdaJsonObject) {
		return com.ralvivan.SpeedTestFacade.runJsonCommand(pdaJsonObject);
	}

	/*
	 * 网络配置参数
	 */
	public abstract static class Netconfigurate {

	}

	/**
	 * Takes the object built by getParamToPPPoe, getParamToDHCP or getParamToStaticIP.
	 * Netconfigurate declares no members, so all settings live in those subclasses.
	 */
	public static boolean setNetWork(Netconfigurate netString) throws Exception {
		return com.ralvivan.SpeedTestFacade.setNetConfig(netString);
	}

	public static class NetSpeedTestConfigBean {
		/**
		 * These are the defaults used when a constructor leaves a field unset. Each constructor
		 * fills one group of fields, so the URL form keeps method 3 and urlindex 0, while the
		 * string form keeps one thread and a testTime of 20.
		 */
		public int threadNumber = 1;// 线程数
		public int testTime = 20;// 测速时间
		public String url = "";// 要测速的URL

		public String fFTestOrder = "";

		public int urlindex = 0;
		public int method = 3;
		public String name = "";
		public String pwd = "";
		public String userid = "";
		public int worktype = 0;
		public String worksheetnum = "";

		public static NetSpeedTestConfigBean getParamToNetST(int threadNumber, int testTime, String url)
				throws Exception {
			return new NetSpeedTestConfigBean(threadNumber, testTime, url);
		}

		public static NetSpeedTestConfigBean getParamToNetST(String msg) {
			return new NetSpeedTestConfigBean(msg);
		}

		public static NetSpeedTestConfigBean getParamToNetST(int urlindex, int method, String name, String pwd,
				String userid, int worktype, String wordsheetnum) throws Exception {
			return new NetSpeedTestConfigBean(urlindex, method, name, pwd, userid, worktype, wordsheetnum);
		}

		public NetSpeedTestConfigBean() {

		}

		/**
		 * getParamToNetST(4, 30, url) lands here: threadNumber 4 and testTime 30 replace the
		 * defaults 1 and 20, and fFTestOrder stays empty.
		 */
		public NetSpeedTestConfigBean(int threadNumber, int testTime, String url) {
			this.threadNumber = threadNumber;
			this.testTime = testTime;
			this.url = url;
		}

		/**
		 * wordsheetnum is stored in worksheetnum; threadNumber, testTime, url and fFTestOrder keep
		 * their defaults.
		 */
		public NetSpeedTestConfigBean(int urlindex, int method, String name, String pwd, String userid,
				int worktype, String wordsheetnum) {
			this.urlindex = urlindex;
			this.method = method;
			this.name = name;
			this.pwd = pwd;
			this.userid = userid;
			this.worksheetnum = wordsheetnum;
			this.worktype = worktype;
		}

		/**
		 * Only fFTestOrder is set; getParamToNetST(String) uses this form.
		 */
		public NetSpeedTestConfigBean(String fFTestOrder) {
			this.fFTestOrder = fFTestOrder;
		}
	}

	public static boolean startSpeedTest(NetSpeedTestConfigBean param) throws Exception {
		return com.ralvivan.SpeedTestFacade.startNetSpeedTest(param);
	}

	public static boolean stopSpeedTest() {
		return com.ralvivan.SpeedTestFacade.stopSpeedTest();
	}

	/*
	 * 上传测速结果到服务器
	 */
	public static void upLoadSpeedTestResult() {
		// The only call made is SpeedTestFacade.sendCancelCommand, and nothing is returned to the
		// caller.
		com.ralvivan.SpeedTestFacade.sendCancelCommand();
	}

	public static void askRegionAndVer() {
		com.ralvivan.SpeedTestFacade.restartModule();
	}

	public static void updateAgency() {
		com.ralvivan.SpeedTestFacade.resetProcess();
	}

	/**
	 * Unlike the no-argument overload, which calls SpeedTestFacade.resetProcess, this one only
	 * passes the MAC string to setMacAddress.
	 */
	public static void updateAgency(String macstr) {
		com.ralvivan.SpeedTestFacade.setMacAddress(macstr);
	}

	public static void handConnect() {
		com.ralvivan.SpeedTestFacade.releaseProcess();
	}

	public static final int REGION_SICHUAN = 510000;

	public static void setSleeepTime(int minserInt) {

		com.ralvivan.SpeedTestFacade.setSleepTime(minserInt);
	}

	public abstract static class SpeedTestResult {
		/*** 测试状态码 */
		public String fFTestResult = "";

		public Object other;

		public int currentSpeedTestMethod = 0;
		public double currentSpeed = 0.0;

		public double downMinSpeed = 0.0;
		public double assessSpeed = 0.0;
		public double bandWidth = 0.0;
		// CPU利用率
		public double cpuRate = 0.0;
		// 内存利用率
		public double memoryRate = 0.0;
		public double downPeakSpeed = 0.0;
		public double downAvgSpeed = 0.0;
		public double upAvgSpeed = 0.0;

		public double upPeakSpeed = 0.0;
		public double upMinSpeed = 0.0;
		public String isCompliance = "";
		public String Auth_lineman_configTestDesc = "";
		/**
		 * Defaults to the string "0" while the other text fields start empty, so an unset result
		 * reads as error code 0.
		 */
		public String Auth_lineman_errorCode = "0";

		/**
		 * Text fields start as empty strings, so a result that was never filled reads as blank
		 * rather than null.
		 */
		public String id = "";
		public String authinfo = "";
		public String provinceName = "";
		public int ifguest = 1;// 弱口令登录：0：不是；1：是
		public String broadbandAccount = "";// 宽带账号
		public String clientIp = "";// 客户端 IP
		public String cityName = "";// 城市
		public String downloadBandWidth = "";// 下行带宽
		public String downloadSpeed = "";// 下行速率
		public String uploadBandWidth = "";// 上行带宽
		public String uploadSpeed = "";// 上行速率

		/**
		 * Ignores this object's fields and returns what
		 * SpeedTestManager2.SpeedTestResultHolder.getInstance() gives, which need not be this
		 * object.
		 */
		public SpeedTestResult getSpeetResult() {
			return com.ralvivan.SpeedTestManager2.SpeedTestResultHolder.getInstance();
		}
	}

	/**
	 * The Activity goes to SpeedTestFacade.initBluetooth, and any exception thrown there reaches
	 * the caller.
	 */
	public static boolean turnOnBluetooth(Activity act) throws Exception {
		return com.ralvivan.SpeedTestFacade.initBluetooth(act);
	}

	public interface ONUCloser {
		void onPostExecute();

		void onPreExecute();
	}

	public static interface MyONUStateListener extends StOnuInspect.OnuStateListener {

		public void onIllegalParameters(String param);
	}

	/**
	 * Implemented by the caller and passed, with the device address, through connectBlueTooth to
	 * SpeedTestFacade.connectBluetooth.
	 */
	public static abstract class GattStateChangeCallback {
		/**
		 * onGattConnected is executed when bluetooth gatt is connected
		 * successfully after connectGatt();
		 */
		public abstract void onGattConnected();

		/**
		 * onGattDisconnected is executed when bluetooth gatt is disconnected
		 * either success or failed after connectGatt()
		 */
		public abstract void onGattDisconnected();

		/**
		 * onGattServicesDiscovered is executed when bluetooth gatt services are
		 * discovered successfully after connectGatt();
		 */
		public abstract void onGattServicesDiscovered();

		/**
		 * onGattServicesConnectFail is executed when bluetooth gatt services
		 * can not be discovered after connectGatt();
		 */
		public abstract void onGattServicesConnectFail();
	}

	public static void turnOffBluetooth() {
		com.ralvivan.SpeedTestFacade.stopBluetooth();
	}

	public final static int Message_UpdateAgency = 17;

	public static void connectBlueTooth(String address, GattStateChangeCallback callback) {
		com.ralvivan.SpeedTestFacade.connectBluetooth(address, callback);
	}

	public static void disConnectBlue(String mac) {
		com.ralvivan.SpeedTestFacade.pairBluetooth(mac);
	}

	public static void initOnuManager() {
		com.ralvivan.SpeedTestFacade.getOnuManager();
	}

	public static void setMyOnuStateListener(MyONUStateListener mMyONUStateListener) {
		com.ralvivan.SpeedTestFacade.setOnuStateListener(mMyONUStateListener);
	}

	/**
	 * Each of these three factories returns a com.ralvivan configuration object typed as
	 * Netconfigurate so it can go to setNetWork; only the DHCP one declares a checked exception.
	 */
	public static Netconfigurate getParamToPPPoe(String user, String pwd) throws IllegalStateException {
		return new com.ralvivan.SpeedTestConfig2(user, pwd);
	}

	public static Netconfigurate getParamToDHCP() throws Exception {
		return new com.ralvivan.SpeedTestConfig();
	}

	public static Netconfigurate getParamToStaticIP(String addr, String gateway, String mask, String dns)
			throws IllegalStateException {
		return new StaticIpSpeedTestConfig(addr, gateway, mask, dns);
	}

	public static void startONU(OnuParamBean onuparam) {
		com.ralvivan.SpeedTestFacade.startOnuTest(onuparam);
	}

	/**
	 * The ONUCloser and the isPowered flag are forwarded unchanged to SpeedTestFacade.closeOnu;
	 * this wrapper neither calls the ONUCloser methods nor returns a result.
	 */
	public static void stopONU(ONUCloser listener, boolean isPowered) {
		com.ralvivan.SpeedTestFacade.closeOnu(listener, isPowered);
	}

	public static boolean checkOnuWorkState() {
		return com.ralvivan.SpeedTestFacade.isOnuReady();
	}

	public static enum OpticalParamWaveLength {
		waveLength_1310, waveLength_1300, waveLength_1490, waveLength_1550, waveLength_850, waveLength_1577
	}

	public abstract static class OpticalPowerResultCallback {
		public abstract void onRevState(int state, String errMsg);

		public abstract void onRevOpticalPowerValue(PonValueBean bean);
	}

	/**
	 * All four readings are strings that start as null.
	 */
	public static class PonValueBean {
		public String dbmValue;
		public String fwValue;
		public String fwUnit;
		public String wavelength;
	}

	/**
	 * isReady stays false unless testOpticalPower returns true normally. Any Exception from it is
	 * printed and becomes false, so, despite the throws clause, no Exception leaves this method.
	 */
	public static boolean startOpticalPowerTest(OpticalParamWaveLength waveLength, OpticalPowerResultCallback callback)
			throws Exception {
		boolean isReady = false;
		try {
			isReady = com.ralvivan.SpeedTestFacade.testOpticalPower(waveLength, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isReady;
	}

	/**
	 * The result is that of SpeedTestFacade.isOpticalReady, the only call made here.
	 */
	public static boolean stopOpticalPowerTest() {
		return com.ralvivan.SpeedTestFacade.isOpticalReady();
	}

	public static class OnuParamBean {
		/**
		 * String fields start null, unlike those in NetSpeedTestConfigBean and SpeedTestResult;
		 * pppoeVid starts at -2 and onuType at GPON unless the caller sets them.
		 */
		public String sn;
		public String snPassword;
		public String loid;
		public String loidPassword;

		public String pppoeUser;
		public String pppoePassword;
		public int pppoeVid = -2;

		public String mac;

		public OnuState.ONUTYPE onuType = OnuState.ONUTYPE.GPON;
	}

	public static abstract class SpeedModuleProperty {
		/**
		 * Received through UICallback.speedModulePropertyReport; all three getters return text.
		 */
		public abstract String getRegion();

		public abstract String getSpeedModuleSoftVersion();

		public abstract String getSpeedModuleMac();
	}

	/**
	 * Passed to checkIfHaveQModule, whose answer is whatever SpeedTestFacade.checkQVersion returns
	 * for it.
	 */
	public static enum VersionEnum {
		/* low end */
		LEGACYVERSION,
		/* normal */
		NORMALQVERSION;
	}

	/**
	 * Passed to InitEnvironment, which hands it to SpeedTestFacade.setEnvironment.
	 */
	public static enum EnvironmentEnum {
		/* 蓝牙，对应banan 113 */
		BT,
		/* PDA添加AP模块（Q）相当于APBOX */
		APWIFI,
	}
}
