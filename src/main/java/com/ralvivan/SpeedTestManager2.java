package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;

import org.json.JSONObject;

public class SpeedTestManager2 {

	public static SpeedTestManager2 instance = null;


	public abstract static class EventHandler {
		public EventHandler() {
		}

		abstract public void handleEvent(int arg1, int arg2, int arg3,
				Object obj);
	}

		public static final class SpeedModuleInfo extends
			SpeedTestOpenApi.SpeedModuleProperty {

		public String softVersion = "";

		public String region = "";

		public String mac = "";

		public SpeedModuleInfo(String ver, String region, String mac) {
			this.softVersion = ver;
			this.region = region;
			this.mac = mac;
		}

		@Override
		public String getSpeedModuleSoftVersion() {
			return softVersion;
		}

		@Override
		public String getRegion() {
			return region;
		}

		@Override
		public String getSpeedModuleMac() {
			return mac;
		}

	}

	public static final class SpeedTestResultHolder extends
			SpeedTestOpenApi.SpeedTestResult {

		public static SpeedTestOpenApi.SpeedTestResult instance = null;

		public SpeedTestResultHolder(double currentSpeet, double maxSpeet,
				double avgSpeet, double minSpeed, double assessSpeed,
				double bandWidth, Object other) {
			super();
			super.currentSpeed = currentSpeet;
			super.downPeakSpeed = maxSpeet;
			super.downAvgSpeed = avgSpeet;
			super.downMinSpeed = minSpeed;
			super.assessSpeed = assessSpeed;
			super.bandWidth = bandWidth;
			super.other = other;
			instance = this;
		}

		public SpeedTestResultHolder(double downPeakSpeed, double downAvgSpeet,
				double upAvgSpeed, double upPeakSpeed, String isCompliance,
				String id, String Auth_lineman_errorCode,
				String Auth_lineman_configTestDesc) {
			super();
			super.downPeakSpeed = downPeakSpeed;
			super.downAvgSpeed = downAvgSpeet;
			super.upAvgSpeed = upAvgSpeed;
			super.upPeakSpeed = upPeakSpeed;
			super.isCompliance = isCompliance;
			super.Auth_lineman_configTestDesc = Auth_lineman_configTestDesc;
			super.Auth_lineman_errorCode = Auth_lineman_errorCode;
			super.id = id;

			instance = this;

		}

		public SpeedTestResultHolder(String fFResult) {
			super();
			super.fFTestResult = fFResult;
			instance = this;
		}

		public SpeedTestResultHolder() {
			super();
			instance = this;
		}

		public static SpeedTestOpenApi.SpeedTestResult getInstance() {

			return instance;
		}
	}


	public static SpeedTestManager2 create(SpeedTestOpenApi.ProcessEnum type) throws IOException {
		if (instance == null) {

			if (type == SpeedTestOpenApi.ProcessEnum.SpeedProcess) {
				instance = SpeedTestManager.recreateInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.OnuSpeedProcess) {
				instance = OnuSpeedTestManager.getInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.RouteProcess) {
				// no manager for the route process
			} else if (type == SpeedTestOpenApi.ProcessEnum.Banan113BTProgress) {
				instance = BtSpeedTestManager2.getInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.SpeedTestAPBox) {
				instance = M2pSpeedTestManager.recreate();
			} else if (type == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
				instance = BtSpeedTestManager2.getInstance();
			}

		}

		return instance;

	}

	public  boolean startProcess(SpeedTestOpenApi.ProcessEnum process) {
		return instance.startProcess(process);
	}

	public  boolean startSpeedTest(SpeedTestOpenApi.UICallback speedTestCallback) throws InterruptedException {

		return instance.startSpeedTest(speedTestCallback);
	}



	public  boolean cancel()
			throws IOException {
		return instance.cancel();
	}

	public  boolean startTestWithJson(JSONObject jsonParam) {
		return instance.startTestWithJson(jsonParam);
	}


	public  boolean configureNetwork(SpeedTestOpenApi.Netconfigurate param)
			throws Exception {
		return instance.configureNetwork(param);
	}

	public  boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean param)
			throws Exception {
		return instance.startSpeedTestWithConfig(param);
	}


	public  boolean isRunning() {
		return instance.isRunning();
	}


	public void release() {
		instance.release();
	}

	public void reset(){
		instance.reset();
	}

	public void stopTest(){
		instance.stopTest();
	}

	public void setMac(String macstr) {
		instance.setMac(macstr);
	}

	public void setSleepTime(int sleepTime) {

		instance.setSleepTime(sleepTime);
	}






	public void onStart() {
	}

	public void onStop() {
	}

	public boolean startWithActivity(Activity act) throws Exception {
		return	instance.startWithActivity(act);
	}

	
	public  void connectBluetooth(String blueToothAddress ,
			SpeedTestOpenApi.GattStateChangeCallback uiGattStateChangeCallback){
		instance.connectBluetooth(blueToothAddress, uiGattStateChangeCallback);

	}
	
	public  void disconnectBluetooth(String addr){
		instance.disconnectBluetooth(addr);
	}

	public void close() {
			instance.close();
	}
}
