package com.ralvivan.support.onu.onumain;

import com.ralvivan.BaseOnuCmdUtil;
import com.ralvivan.DeviceController;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.bean.OnuInitParameter;
import com.ralvivan.support.openapi.StOnuInspect;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * StOnuInspect 栈的ONU门面(StOnuInspect 与 OnuManager 使用; OnuManager 称之为 OnuCore):
 * 初始化交给 {@link OnuController2}, ONU事件转给 {@link StOnuInspect.OnuStateListener},
 * 查询/设置交给当前厂商的命令工具类 {@link OnuCmdFactory#getCmdUtil()}
 */
public class OnuController implements OnuListener {

	private static final String TAG = OnuController.class.getSimpleName();

	/* 零配置注册进度的查询间隔与最长时间 */
	private static final int ZERO_CONFIG_POLL_MS = 2000;
	private static final int ZERO_CONFIG_MAX_MS = 10 * 60 * 1000;

	private static OnuController instance = null;

	private final OnuController2 onuMain;
	private StOnuInspect.OnuStateListener stateListener = null;
	private ConstOnu.PppoeStatus pppoeStatus = ConstOnu.PppoeStatus.NO_START;
	private boolean canceling = false;
	private Thread zeroConfigThread = null;

	public static synchronized OnuController getInstance() {
		if (instance == null) {
			instance = new OnuController();
		}
		return instance;
	}

	private OnuController() {
		onuMain = OnuController2.getInstance();
		onuMain.addListener(this);
	}

	public void setOnuStateListener(StOnuInspect.OnuStateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * 开始初始化ONU: 加电, 配置网卡, 登录, 需要时下发配置
	 */
	public void startInit(DeviceController.PinType pinType, BeanOnuConfig config, boolean force, boolean enableNetCard) {
		OnuInitParameter param = new OnuInitParameter();
		param.pinType = pinType;
		param.onuConfig = config;
		param.isForceConfig = force;
		param.isNeedPPPoEWanCheck = enableNetCard;
		if (config != null) {
			OnuState.getInstance().setOnuType(config.onuType);
		}
		canceling = false;
		pppoeStatus = ConstOnu.PppoeStatus.NO_START;
		if (stateListener != null) {
			stateListener.onInitializing(0);
		}
		onuMain.init(param);
	}

	/**
	 * 取消初始化
	 *
	 * @return 正在初始化时返回true
	 */
	public boolean cancelInit() {
		if (OnuState.getInstance().getInitState() != OnuState.InitState.INITING) {
			return false;
		}
		canceling = true;
		onuMain.destroy();
		return true;
	}

	/**
	 * 恢复出厂设置
	 */
	public void factoryReset() {
		try {
			if (isBroadcom()) {
				util().factoryReset();
			} else {
				util().commitConfig();
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "重置ONU失败:" + e);
		}
	}

	/**
	 * 关闭ONU
	 *
	 * @param isPowered 保留参数
	 */
	public boolean closeOnu(boolean isPowered) {
		stopZeroConfig();
		onuMain.stopMonitorThreads();
		onuMain.destroy();
		OnuCmdFactory.reset();
		return true;
	}

	/**
	 * 保存配置
	 */
	public boolean saveConfig() throws Exception {
		return isBroadcom() ? util().saveConfig() : util().reboot();
	}

	/**
	 * Broadcom的命令工具类按用途命名; Hisense与ZTE的把保存配置放在 reboot(), 重启放在 factoryReset(),
	 * 恢复出厂设置放在 commitConfig()
	 */
	private static boolean isBroadcom() {
		return OnuState.getInstance().getManufacture() == OnuState.MANUFACTURE.BROADCOM;
	}

	public String getRxPower() throws Exception {
		return (String) util().getDeviceInfo().get("key_param_rx_power");
	}

	public boolean configureSn(String snPrefix, String sn, String pwd) throws Exception {
		return util().addWanInstance(snPrefix, sn, pwd);
	}

	/**
	 * SN (十六进制)
	 */
	public String getSnHex() throws Exception {
		return util().getIpAddress();
	}

	/**
	 * SN (字符串)
	 */
	public String getSn() throws Exception {
		return util().getHostName();
	}

	public boolean configureLoid(String loid, String pwd) throws Exception {
		return util().setUserCredentials(loid, pwd);
	}

	public String getEponLoid() throws Exception {
		HashMap<String, Object> res = util().getPonStats();
		return res == null ? null : (String) res.get("key_param_epon_loid");
	}

	public boolean setEponMac(String mac) throws Exception {
		return util().setHostname(mac);
	}

	public String getEponMac() throws Exception {
		HashMap<String, Object> res = util().getLanStatus();
		return res == null ? null : (String) res.get("key_param_epon_mac");
	}

	/**
	 * 光连接状态
	 */
	public boolean isOpticalConnected() throws Exception {
		return util().isLosAlarm();
	}

	public ConstOnu.RegState getGponRegState() throws Exception {
		return util().getAlarmState();
	}

	public ConstOnu.AuthState getGponAuthState() throws Exception {
		return util().getDevState();
	}

	public ConstOnu.RegisterStatusAlt getEponRegAuthState() throws Exception {
		return util().getLinkSpeed();
	}

	/**
	 * 网卡是否已按ONU初始化参数配置
	 */
	public boolean isNetCardConfigured() {
		return OnuState.getInstance().getInitState() == OnuState.InitState.INITED;
	}

	public BeanOnuWanInstance getWanInstance() throws Exception {
		return util().getPppoeWan();
	}

	public StOnuInspect.PPPoEState getPPPoEState() throws Exception {
		if (pppoeStatus == ConstOnu.PppoeStatus.NO_START) { // 还没有PPPoE监控事件: 读ONU的PPPoE WAN
			BeanOnuWanInstance wan = util().getPppoeWan();
			if (wan == null) {
				return StOnuInspect.PPPoEState.NO_CONNECTION;
			}
			return "connected".equalsIgnoreCase(wan.getConnState()) ? StOnuInspect.PPPoEState.CONNECTED
					: StOnuInspect.PPPoEState.DISCONNECTED;
		}
		switch (pppoeStatus) {
		case SUCCESS:
			return StOnuInspect.PPPoEState.CONNECTED;
		case NO_START:
		case STARTING:
			return StOnuInspect.PPPoEState.CONNECTING;
		case NO_PPPOE_WAN:
			return StOnuInspect.PPPoEState.NO_CONNECTION;
		default:
			return StOnuInspect.PPPoEState.DISCONNECTED;
		}
	}

	public boolean applyWan(BeanOnuWanInstance instance) throws Exception {
		return util().replacePppoeWan(instance);
	}

	public ConstOnu.WanType getWorkMode() throws Exception {
		return util().getAcsConfig();
	}

	public void setWorkMode(ConstOnu.WanType wanType) throws Exception {
		util().setWanType(wanType);
	}

	public boolean applyWanList(ArrayList<BeanOnuWanInstance> wans) throws Exception {
		return util().applyWans(wans);
	}

	/**
	 * 零配置: 下发配置, 用LOID发起ACS注册, 然后查询注册进度并通知监听, 直到注册成功或超时
	 */
	public boolean startZeroConfig(BeanOnuConfig config, final StOnuInspect.ZeroConfigStateListener listener) {
		final BaseOnuCmdUtil util = OnuCmdFactory.getCmdUtil();
		if (util == null) {
			return false;
		}
		boolean applied;
		try {
			applied = util.applyConfig(config) && util.setDns(config.loid, config.loidPwd);
		} catch (Exception e) {
			LogUtil.error(TAG, "零配置下发失败:" + e);
			return false;
		}
		if (!applied) {
			return false;
		}
		stopZeroConfig();
		zeroConfigThread = new Thread("OnuZeroConfig") {
			@Override
			public void run() {
				long deadline = System.currentTimeMillis() + ZERO_CONFIG_MAX_MS;
				ConstOnu.RegisterState last = null;
				while (!isInterrupted() && System.currentTimeMillis() < deadline) {
					try {
						HashMap<String, Object> res = util.getWanStatus();
						Object progress = res == null ? null : res.get("key_param_onu_registe_progress");
						if (progress instanceof ConstOnu.RegisterHandler) {
							ConstOnu.RegisterHandler handler = (ConstOnu.RegisterHandler) progress;
							if (handler.registerState != last) {
								last = handler.registerState;
								if (listener != null) {
									listener.onStateChanged(handler);
								}
							}
							if (handler.nextStep() == ConstOnu.RegisterStep.SUCCESS) {
								break;
							}
						}
						sleep(ZERO_CONFIG_POLL_MS);
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
						LogUtil.error(TAG, "查询注册进度失败:" + e);
						break;
					}
				}
			}
		};
		zeroConfigThread.start();
		return true;
	}

	private void stopZeroConfig() {
		if (zeroConfigThread != null) {
			zeroConfigThread.interrupt();
			zeroConfigThread = null;
		}
	}

	private BaseOnuCmdUtil util() throws Exception {
		BaseOnuCmdUtil util = OnuCmdFactory.getCmdUtil();
		if (util == null) {
			throw new IllegalStateException("ONU未初始化");
		}
		return util;
	}

	@Override
	public void onChange(OnuEvent change, Object obj) {
		StOnuInspect.OnuStateListener l = stateListener;
		switch (change) {
		case ONU_INIT_SUC:
			if (l != null) {
				l.onInitializing(100);
				l.onInitSuccess();
			}
			break;
		case ONU_INIT_FAILED:
			if (l != null) {
				l.onInitFailed(obj instanceof StOnuInspect.ONU_ERROR_NUM ? (StOnuInspect.ONU_ERROR_NUM) obj
						: StOnuInspect.ONU_ERROR_NUM.ERROR_UNKNOWN);
			}
			break;
		case ONU_DESTROY:
			if (l != null) {
				if (canceling) {
					canceling = false;
					l.onInitCanceled();
				} else {
					l.onDestroy();
				}
			}
			break;
		case ONU_PPPOE_STATE:
			if (obj instanceof ConstOnu.PppoeStatus) {
				pppoeStatus = (ConstOnu.PppoeStatus) obj;
				if (l != null) {
					l.onPPPoEStateChanged(pppoeStatus);
				}
			}
			break;
		case ONU_HEART_STOP: // 心跳与重连都失败: 像关闭ONU一样拆除, destroy 的 ONU_DESTROY 通知 onDestroy()
			closeOnu(false);
			break;
		default:
			LogUtil.debug(TAG, "ONU事件:" + change + "," + obj);
			break;
		}
	}

	@Override
	public void onInfo(HashMap<String, Object> res) {
		LogUtil.debug(TAG, "ONU批量信息:" + res);
	}
}
