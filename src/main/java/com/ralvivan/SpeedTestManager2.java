/*
 * Shared base and factory for the speed test managers. create keeps one current manager and
 * replaces it when a different process type is requested, drawing each manager from its own
 * class's factory. The base methods return false or do nothing, so a call on a manager that does
 * not override one has no effect. Nested types carry device module info, a speed result that
 * records itself as the latest instance, and the event handler contract used by the test managers.
 */
package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;

import org.json.JSONObject;

public abstract class SpeedTestManager2 {

	/**
	 * Current manager; create replaces it whenever the requested type differs.
	 */
	public static SpeedTestManager2 instance = null;

	/**
	 * Type of the current manager; set before the factory runs, so if a factory throws, the type
	 * is recorded while instance stays null and the next create for that type retries.
	 */
	private static SpeedTestOpenApi.ProcessEnum instanceType = null;


	/**
	 * Receives device events as three ints and an object; subclasses pick the case from arg1.
	 */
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

		/**
		 * Each constructor stores the new object here, so getInstance returns whichever result was
		 * built last, or null before any.
		 */
		public static SpeedTestOpenApi.SpeedTestResult instance = null;

		/**
		 * Maps current, max and average speeds onto currentSpeed, downPeakSpeed and downAvgSpeed;
		 * upload fields keep their defaults.
		 */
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

		/**
		 * Takes download peak before download average, and upload average before upload peak;
		 * argument order matters since all four are doubles.
		 */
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

		/**
		 * Sets only fFTestResult; the speed fields keep their defaults.
		 */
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


	/**
	 * Reuses the manager only when it exists and matches the type; RouteProcess and any unlisted
	 * type leave instance null, so callers must check for null.
	 */
	public static SpeedTestManager2 create(SpeedTestOpenApi.ProcessEnum type) throws IOException {
		if (instance == null || instanceType != type) {
			instance = null;
			instanceType = type;

			if (type == SpeedTestOpenApi.ProcessEnum.SpeedProcess) {
				instance = SpeedTestManager.recreateInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.OnuSpeedProcess) {
				instance = OnuSpeedTestManager.getInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.RouteProcess) {
				// no manager for the route process
			} else if (type == SpeedTestOpenApi.ProcessEnum.Banan113BTProgress) {
				// Both Bluetooth process types share the same BtSpeedTestManager2 singleton.
				instance = BtSpeedTestManager2.getInstance();
			} else if (type == SpeedTestOpenApi.ProcessEnum.SpeedTestAPBox) {
				instance = M2pSpeedTestManager.recreate();
			} else if (type == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
				instance = BtSpeedTestManager2.getInstance();
			}

		}

		return instance;

	}

	/**
	 * Base versions of these operations report false and do not act unless a manager overrides
	 * them.
	 */
	public  boolean startProcess(SpeedTestOpenApi.ProcessEnum process) {
		return false;
	}

	public  boolean startSpeedTest(SpeedTestOpenApi.UICallback speedTestCallback) throws InterruptedException {

		return false;
	}



	public  boolean cancel()
			throws IOException {
		return false;
	}

	public  boolean startTestWithJson(JSONObject jsonParam) {
		return false;
	}


	public  boolean configureNetwork(SpeedTestOpenApi.Netconfigurate param)
			throws Exception {
		return false;
	}

	public  boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean param)
			throws Exception {
		return false;
	}


	public  boolean isRunning() {
		return false;
	}


	/**
	 * Lifecycle and Bluetooth hooks below are empty in the base; managers that need them override
	 * them.
	 */
	public void release() {
		// nothing to do unless the manager overrides it
	}

	public void reset(){
		// nothing to do unless the manager overrides it
	}

	public void stopTest(){
		// nothing to do unless the manager overrides it
	}

	public void setMac(String macstr) {
		// nothing to do unless the manager overrides it
	}

	public void setSleepTime(int sleepTime) {

		// nothing to do unless the manager overrides it
	}






	public void onStart() {
	}

	public void onStop() {
	}

	public boolean startWithActivity(Activity act) throws Exception {
		return false;
	}

	
	public  void connectBluetooth(String blueToothAddress ,
			SpeedTestOpenApi.GattStateChangeCallback uiGattStateChangeCallback){
		// nothing to do unless the manager overrides it

	}
	
	public  void disconnectBluetooth(String addr){
		// nothing to do unless the manager overrides it
	}

	public void close() {
			// nothing to do unless the manager overrides it
	}
}
