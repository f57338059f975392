package com.ralvivan.support.onu.onumain;

import com.ralvivan.BaseOnuCmdUtil;
import com.ralvivan.BroadcomCmdInitializer;
import com.ralvivan.BroadcomOnuCommands;
import com.ralvivan.CmdCallback;
import com.ralvivan.HisenseCmdInitializer;
import com.ralvivan.OnuCmdManager;
import com.ralvivan.OnuCmdRegistry;
import com.ralvivan.OnuCmdRegistryImpl;
import com.ralvivan.OnuCmdsZte;
import com.ralvivan.OnuCommandUtils;
import com.ralvivan.ZteCmdInitializer;
import com.ralvivan.ZteCmdRegistry;

/**
 * 按ONU厂商(OnuState.MANUFACTURE)提供命令工具类与已注册命令的命令管理器
 */
public class OnuCmdFactory {

	private static OnuState.MANUFACTURE manufacture = null;
	private static BaseOnuCmdUtil cmdUtil = null;
	private static OnuCmdManager cmdManager = null;

	/**
	 * 当前厂商的命令工具类, 厂商未知时为null
	 */
	public static synchronized BaseOnuCmdUtil getCmdUtil() {
		prepare();
		return cmdUtil;
	}

	/**
	 * 当前厂商的命令管理器(已由厂商的初始化器注册命令), 厂商未知时为null
	 */
	public static synchronized OnuCmdManager getInitInstance() {
		prepare();
		return cmdManager;
	}

	/**
	 * 清除缓存, 下次按当前厂商重新生成
	 */
	public static synchronized void reset() {
		manufacture = null;
		cmdUtil = null;
		cmdManager = null;
	}

	private static void prepare() {
		OnuState.MANUFACTURE current = OnuState.getInstance().getManufacture();
		if (current == manufacture && cmdManager != null) {
			return;
		}
		CmdCallback initializer = null;
		switch (current) {
		case BROADCOM:
			cmdUtil = new BroadcomOnuCommands();
			cmdManager = new OnuCmdRegistry();
			initializer = new BroadcomCmdInitializer();
			break;
		case HISENSE:
			cmdUtil = new OnuCommandUtils();
			cmdManager = new OnuCmdRegistryImpl();
			initializer = new HisenseCmdInitializer();
			break;
		case ZTE:
			cmdUtil = new OnuCmdsZte();
			cmdManager = new ZteCmdRegistry();
			initializer = new ZteCmdInitializer();
			break;
		default:
			cmdUtil = null;
			cmdManager = null;
			break;
		}
		if (initializer != null) {
			initializer.execute(cmdManager);
		}
		manufacture = current;
	}
}
