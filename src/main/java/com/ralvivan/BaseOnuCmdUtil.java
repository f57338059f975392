/*
 * Supplies default OnuOperations2 behaviour so each subclass overrides only what its ONU supports.
 * Most setters return false, most getters return null, and resetPonStats and factoryReset report
 * success without acting. Commands go through execCmd to the OnuController2 captured at
 * construction, and execCheck reduces each reply map to its key_exec_result flag. applyConfig
 * chains the overridable hooks into one provisioning sequence. applyWans, replacePppoeWan and
 * getPppoeWan iterate getWanInstances, which returns null here, so they throw NullPointerException
 * until a subclass overrides it.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuController2;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.MacAddressUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseOnuCmdUtil implements OnuOperations2 {

	private static final String TAG = "BaseOnuCmdUtil";

	/**
	 * Set once in the constructor and used only by execCmd, so every command from this class
	 * reaches the same controller.
	 */
	private OnuController2 onuMain = null;

	public BaseOnuCmdUtil() {
		onuMain = OnuController2.getInstance();
	}

	@Override
	public String getSerialNumber() throws Exception {
		return null;
	}

	@Override
	public boolean setUserCredentials(String loid, String pwd) throws Exception {
		return false;
	}

	@Override
	public boolean setHostname(String mac) throws Exception {
		return false;
	}

	@Override
	public boolean setParam(int index, String mac) throws Exception {
		return false;
	}

	@Override
	public boolean setAcsConfig(ConstOnu.WanType mode) throws Exception {
		return false;
	}

	/**
	 * 设置LAN模式(PPPoE/DHCP): 由各厂商的 setLanMode / setAcsConfig 实现
	 */
	@Override
	public boolean setWanType(ConstOnu.WanType wanType) throws Exception {
		// Because the chain runs setWanType, then setLanMode, then setAcsConfig, a subclass that
		// overrides only setAcsConfig serves all three calls.
		return setLanMode(wanType);
	}

	@Override
	public boolean setLanMode(ConstOnu.WanType mode) throws Exception {
		return setAcsConfig(mode);
	}

	@Override
	public boolean resetPonStats() throws Exception {
		return true;
	}

	/**
	 * Deletes every WAN that getWanInstances reports, ignoring deleteWan results, then adds each
	 * entry of wans in order. Only the last addWan result is returned, so an empty list yields
	 * false.
	 */
	public boolean applyWans(ArrayList<BeanOnuWanInstance> wans) throws Exception {
		boolean ret = false;
		ArrayList<BeanOnuWanInstance> wanInstance = getWanInstances();
		for (BeanOnuWanInstance beanOnuWanInstance : wanInstance) {
			deleteWan(beanOnuWanInstance.getInstanceName());
		}

		for (BeanOnuWanInstance instance : wans) {
			ret = addWan(instance);
		}
		return ret;
	}

	/**
	 * A subclass hook rather than an interface method; applyWans and replacePppoeWan rely on it,
	 * and the default reports failure.
	 */
	public boolean addWan(BeanOnuWanInstance instance) throws Exception {
		return false;
	}

	public boolean deleteWan(String instanceName) throws Exception {
		return false;
	}

	@Override
	public boolean addWanInstance(String snPrefix, String sn, String snPwd) throws Exception {

		return false;
	}

	@Override
	public boolean setPppCredentials(String tr069Oui, String tr069Sn) throws Exception {
		return false;
	}

	@Override
	public boolean createWanInstance(String url, String user, String pwd, String fReqUser, String fReqPwd) throws Exception {
		return false;
	}

	@Override
	public boolean reboot() throws Exception {
		return false;
	}

	@Override
	public boolean factoryReset() throws Exception {
		return true;
	}

	@Override
	public boolean commitConfig() throws Exception {
		return false;
	}

	@Override
	public boolean setVlanConfig(String user, String pwd, String mac) throws Exception {
		return false;
	}

	@Override
	public boolean saveConfig() throws Exception {
		return false;
	}

	@Override
	public boolean setDns(String loid, String pwd) throws Exception {
		return false;
	}

	@Override
	public boolean setGatewayIp(String IP, String Port) throws Exception {
		return false;
	}

	@Override
	public boolean setMacAddress(String IP, String Port) throws Exception {
		return false;
	}

	@Override
	public boolean activatePartition() throws Exception {
		return false;
	}

	@Override
	public boolean isDhcpEnabled() throws Exception {
		return false;
	}

	@Override
	public boolean isTr069Enabled() throws Exception {
		return false;
	}

	@Override
	public boolean isWifiEnabled() throws Exception {
		return false;
	}

	@Override
	public boolean isBridgeMode() throws Exception {
		return false;
	}

	@Override
	public boolean isAcsRegistered() throws Exception {
		return false;
	}

	@Override
	public boolean isOpticalAlarm() throws Exception {
		return false;
	}

	@Override
	public boolean isLosAlarm() throws Exception {
		return false;
	}

	@Override
	public HashMap<String, Object> getPonStats() throws Exception {
		return null;
	}

	@Override
	public ConstOnu.WanType getAcsConfig() throws Exception {
		// Returns UNKNOWN rather than null, so callers can switch on the result without a null
		// check.
		return ConstOnu.WanType.UNKNOWN;
	}

	@Override
	public HashMap<String, Object> getWanStatus() throws Exception {
		return null;
	}

	@Override
	public BeanOnuWanInstance getWanInstance(String in) throws Exception {
		return null;
	}

	@Override
	public HashMap<String, Object> getLanStatus() throws Exception {
		return null;
	}

	@Override
	public String getIpAddress() throws Exception {
		return null;
	}

	@Override
	public String getHostName() throws Exception {
		return null;
	}

	@Override
	public HashMap<String, Object> getOpticalInfo() throws Exception {
		return null;
	}

	@Override
	public HashMap<String, Object> getVoipInfo() throws Exception {
		return null;
	}

	@Override
	public HashMap<String, Object> getWifiInfo() throws Exception {
		return null;
	}

	@Override
	public HashMap<String, Object> getDeviceStatus() throws Exception {
		return null;
	}

	@Override
	public ArrayList<BeanOnuWanInstance> getWanInstances() throws Exception {
		return null;
	}

	@Override
	public ConstOnu.RegisterStatusAlt getLinkSpeed() throws Exception {
		return null;
	}

	@Override
	public ConstOnu.RegState getAlarmState() throws Exception {
		return null;
	}

	@Override
	public ConstOnu.AuthState getDevState() throws Exception {

		return null;
	}

	@Override
	public HashMap<String, Object> getDeviceInfo() throws Exception {

		return null;
	}

	/**
	 * Returns a new empty list instead of null, and it is the only getter here that declares no
	 * exception.
	 */
	@Override
	public ArrayList<Integer> getSlotIds() {
		return new ArrayList<Integer>();
	}

	@Override
	public String getSoftwareVersion() throws Exception {
		return null;
	}

	@Override
	public OnuState.ONUTYPE getOnuType() throws Exception {
		return null;
	}

	@Override
	public OnuState.ONUTYPE getActivePartition() throws Exception {
		return null;
	}

	@Override
	public boolean setOnuType(OnuState.ONUTYPE type) throws Exception {
		return false;
	}

	@Override
	public boolean setVersion(OnuState.ONUTYPE type, String imageName) throws Exception {
		return false;
	}

	@Override
	public boolean switchOnuType(OnuState.ONUTYPE type) throws Exception {
		return false;
	}

	@Override
	public boolean isRegistered() throws Exception {
		return false;
	}

	@Override
	public boolean isEnabled() throws Exception {
		return false;
	}

	/**
	 * Returns false when the reply is null or lacks key_exec_result. Otherwise it returns that
	 * value, which must be a non-null Boolean or the cast or unboxing throws. On false it also
	 * logs key_exec_failed_detail with the request.
	 */
	protected boolean execCheck(HashMap<String, Object> params) throws Exception {

		HashMap<String, Object> res = execCmd(params);
		boolean booleanValue;
		if (res != null && res.containsKey("key_exec_result")) {
			LogUtil.debug(TAG, "返回的结果" + res.toString());
			booleanValue = (Boolean) res.get("key_exec_result");
			if (!booleanValue) {
				String failed = (String) res.get("key_exec_failed_detail");
				LogUtil.error(TAG, params.toString() + " 设置失败-->" + failed);
			}
		} else {
			booleanValue = false;
		}

		return booleanValue;

	}

	/**
	 * The single path to the controller, so a subclass overriding it intercepts everything sent
	 * through execCheck.
	 */
	protected HashMap<String, Object> execCmd(HashMap<String, Object> params) throws Exception {

		return this.onuMain.execute(params);
	}

	/**
	 * A null config returns false at once. Otherwise the steps run in a fixed order: split serial,
	 * host MAC, WAN list, ITMS credentials, LOID credentials, and finally the ACS instance. Only
	 * createWanInstance decides the result, and config.itmsConfig must be non-null.
	 */
	public boolean applyConfig(BeanOnuConfig config) throws Exception {
		boolean result;
		if (config == null) {
			result = false;
		} else {
			getSerialNumber();
			String mac = config.mac;
			String sn = config.sn;
			String snPwd = config.snPwd;
			// Only serials of 5 to 15 characters are split. For example, "ABCD12345678" becomes
			// prefix "ABCD" and the remainder "12345678". A non-empty snPwd whose length is not
			// exactly 10 makes the whole call return false before any later step runs, while an
			// empty snPwd is allowed.
			if (!TextUtils.isEmpty(sn) && sn.length() < 16 && sn.length() > 4) {
				if (!TextUtils.isEmpty(snPwd) && snPwd.length() != 10) {
					return false;
				}
				String snPrefix = sn.substring(0, 4);
				sn = sn.substring(4);
				addWanInstance(snPrefix, sn, snPwd);
			}
			// Requires at least 17 characters, the length of "00:11:22:33:44:55", and a pass from
			// MacAddressUtils.isValidMac; a shorter or invalid value skips setHostname silently.
			if (!TextUtils.isEmpty(mac) && mac.length() >= 17 && MacAddressUtils.isValidMac(mac)) {
				setHostname(mac);
			}
			applyWans(config.getWans());
			setPppCredentials(config.itmsConfig.tr069OUI, config.itmsConfig.tr069Sn);
			setUserCredentials(config.loid, config.loidPwd);
			result = createWanInstance(config.itmsConfig.acsUrl, config.itmsConfig.acsUser, config.itmsConfig.acsPwd,
					config.itmsConfig.requestUser, config.itmsConfig.requestPwd);
		}
		return result;
	}

	public boolean replacePppoeWan(BeanOnuWanInstance pppoeWan) throws Exception {
		// Rejects both null and any WAN whose net mode is not PPPoE with IllegalArgumentException,
		// before anything is deleted.
		if (pppoeWan == null || pppoeWan.getNetMode() != ConstOnu.NetMode.ONU_NET_PPPOE) {
			throw new IllegalArgumentException();
		}

		ArrayList<BeanOnuWanInstance> wanInstance = getWanInstances();
		for (BeanOnuWanInstance beanOnuWanInstance : wanInstance) {
			// Only PPPoE WANs whose business modes include internet are removed, so other PPPoE
			// WANs stay alongside the new one.
			if (beanOnuWanInstance.getNetMode() == ConstOnu.NetMode.ONU_NET_PPPOE
					&& beanOnuWanInstance.getBusinessMode().contains(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET)) {
				deleteWan(beanOnuWanInstance.getInstanceName());
			}
		}
		return addWan(pppoeWan);
	}

	/**
	 * Returns the first PPPoE WAN in getWanInstances order, whatever its business mode, or null
	 * when there is none.
	 */
	public BeanOnuWanInstance getPppoeWan() throws Exception {

		ArrayList<BeanOnuWanInstance> wanInstance = getWanInstances();
		for (BeanOnuWanInstance beanOnuWanInstance : wanInstance) {
			if (beanOnuWanInstance.getNetMode() == ConstOnu.NetMode.ONU_NET_PPPOE) {
				return beanOnuWanInstance;
			}
		}
		return null;
	}
}
