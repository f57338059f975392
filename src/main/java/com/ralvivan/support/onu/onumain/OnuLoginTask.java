package com.ralvivan.support.onu.onumain;

import com.ralvivan.BaseOnuCmdUtil;
import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.OnuCmdManager;
import com.ralvivan.OnuConnector;
import com.ralvivan.support.onu.bean.OnuInitParameter;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

/**
 * 登录ONU: 连接, 按欢迎信息识别厂商并登录, 生成厂商的命令注册表和命令执行器, 读取版本信息, 需要时下发配置
 */
class OnuLoginTask {

	private static final String TAG = OnuLoginTask.class.getSimpleName();

	private final OnuConnector connector;
	private final OnuInitParameter initParam;
	private final OnuController2 owner;

	OnuLoginTask(OnuConnector connector, OnuInitParameter initParam, OnuController2 owner) {
		this.connector = connector;
		this.initParam = initParam;
		this.owner = owner;
	}

	/**
	 * @return 是否登录成功
	 */
	boolean loginOnu() {
		if (connector == null) {
			return false;
		}
		OnuState state = OnuState.getInstance();
		try {
			// ONU上电后telnet服务需要时间启动, 在最大等待时间内反复连接
			if (!connectWithin(initParam.maxWaitTime * 1000L)) {
				LogUtil.error(TAG, "连接ONU超时");
				return false;
			}
			String banner = connector.readUntilPrompt("ogin:", "/ #");
			LogUtil.debug(TAG, "Telnet Welcome Info-->" + banner);

			OnuState.MANUFACTURE manufacture;
			boolean logined;
			if (banner.contains("BCM96838")) {
				manufacture = OnuState.MANUFACTURE.BROADCOM;
				logined = login("admin", "admin", " > ");
			} else if (banner.contains("tc login")) {
				manufacture = OnuState.MANUFACTURE.HISENSE;
				logined = login("admin", "1234", "# ");
			} else if (banner.contains("X460") || banner.contains("X660")) {
				// ZTE ONU 不需要登录, 回车后出现提示符即可
				manufacture = OnuState.MANUFACTURE.ZTE;
				logined = connector.sendCommand("", 10000, "/ #").contains("/ #");
			} else {
				LogUtil.error(TAG, "未知的ONU-->" + banner);
				connector.disconnect();
				return false;
			}
			if (!logined) {
				LogUtil.error(TAG, "登录失败:" + manufacture);
				connector.disconnect();
				return false;
			}

			// 厂商的命令注册表与命令执行器
			state.setManufacture(manufacture);
			OnuCmdFactory.reset();
			OnuCmdManager cmdManager = OnuCmdFactory.getInitInstance();
			owner.cmdExecutor = new OnuCmdExecutor(owner, connector, cmdManager);

			// 读取设备版本信息
			OnuChecker checker = OnuCheckerFactory.create(owner.cmdExecutor, cmdManager.getCurrentCmd());
			if (checker != null) {
				checker.execute();
			}

			// 强制下发配置
			if (initParam.isForceConfig && initParam.onuConfig != null) {
				BaseOnuCmdUtil util = OnuCmdFactory.getCmdUtil();
				try {
					util.applyConfig(initParam.onuConfig);
				} catch (Exception e) {
					LogUtil.error(TAG, "下发配置失败:" + e);
				}
			}
			return true;
		} catch (IOException e) {
			LogUtil.error(TAG, "登录ONU异常:" + e);
			try {
				connector.disconnect();
			} catch (IOException e1) {
				// 已断开
			}
			return false;
		}
	}

	private boolean login(String user, String pwd, String prompt) throws IOException {
		connector.sendCommand(user, 10000, "assword:");
		String response = connector.sendCommand(pwd, 10000, prompt, "ogin:", "incorrect");
		return response.contains(prompt);
	}

	private boolean connectWithin(long maxWaitMs) {
		long deadline = System.currentTimeMillis() + maxWaitMs;
		while (true) {
			try {
				connector.connect();
				return true;
			} catch (IOException e) {
				if (System.currentTimeMillis() >= deadline) {
					return false;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return false;
				}
			}
		}
	}
}
