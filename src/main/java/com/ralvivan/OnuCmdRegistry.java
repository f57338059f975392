/*
 * Keeps command beans in an array indexed by command id, so registering another bean with the same
 * id replaces the earlier one. sendCmd only stores a bean; nothing is transmitted here. Lookups go
 * by id or by attribute bits. getCurrentCmd and getNextCmd return the fixed EG_GET_DEV_INFO and
 * EG_GET_WAN_INFO slots, and getLastResponse returns the same bean as getNextCmd.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class OnuCmdRegistry extends AbstractCmdManager {
	private static final String TAG = OnuCmdRegistry.class.getSimpleName();
	/**
	 * Sized to OnuCmdId.END's ordinal; slot 0 (BEGIN) is never filled because ids must lie
	 * strictly between BEGIN and END.
	 */
	private BeanOnuCmd[] cmds;

	public OnuCmdRegistry() {
		this.cmds = new BeanOnuCmd[OnuCmdId.END.ordinal()];
	}

	@Override
	public void sendCmd(BeanOnuCmd cmd) throws IllegalArgumentException {
		if (cmd == null) {
			throw new IllegalArgumentException("参数为空");
		} else if(cmd.getCmdID()>=OnuCmdId.END.ordinal() || cmd.getCmdID()<=OnuCmdId.BEGIN.ordinal()){
			throw new IllegalArgumentException("CmdID 超出范围");
		}else {
			cmds[cmd.getCmdID()] = cmd;
			LogUtil.debug(TAG,
					new StringBuilder().append("Register OK:")
							.append(cmd.getCmdName()).toString());
		}
	}

	@Override
	public BeanOnuCmd getCmdByType(int cmdID) throws InvalidParameterException {
		// InvalidParameterException is a subclass of IllegalArgumentException, so callers can
		// catch both lookup and registration range errors alike. An id in range that was never
		// registered returns null.
		if(cmdID>=OnuCmdId.END.ordinal() || cmdID<=OnuCmdId.BEGIN.ordinal()){
			throw new InvalidParameterException("CmdID超出范围");
		}
		return this.cmds[cmdID];
	}

	@Override
	public ArrayList<BeanOnuCmd> getCmdsByType(int cmdAttr)
			throws IllegalArgumentException {
		ArrayList<BeanOnuCmd> cmdList = new ArrayList<BeanOnuCmd>();
		for (BeanOnuCmd cmd : this.cmds) {
			// Empty slots are skipped; matching is left to the inherited matchAttr. Each attribute
			// bit set on a match is logged by name, for example 0x30001 logs EPON, GET and GPON.
			if (cmd != null && matchAttr(cmdAttr, cmd.getCmdAttr())) {
				cmdList.add(cmd);
				if ((cmd.getCmdAttr() & 0x200) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_CONFIG");
				}
				if ((cmd.getCmdAttr() & 0x20000) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_EPON");
				}

				if ((cmd.getCmdAttr() & 1) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_GET");
				}
				if ((cmd.getCmdAttr() & 0x10000) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_GPON");
				}
				if ((cmd.getCmdAttr() & 2) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_SET");
				}
				if ((cmd.getCmdAttr() & 0x100) > 0) {
					LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_STATISTIC");
				}
			}
		}

		return cmdList;
	}

	@Override
	public BeanOnuCmd getCurrentCmd() {
		int cmdPos = OnuCmdId.EG_GET_DEV_INFO.ordinal();
		BeanOnuCmd cmd = null;
		// Returns null when that slot has not been registered.
		if (cmdPos >= 0 && cmdPos < this.cmds.length) {
			cmd = this.cmds[cmdPos];
		}
		return cmd;
	}

	@Override
	public BeanOnuCmd getNextCmd() {
		int cmdPos = OnuCmdId.EG_GET_WAN_INFO.ordinal();
		BeanOnuCmd cmd = null;
		if (cmdPos >= 0 && cmdPos < this.cmds.length) {
			cmd = this.cmds[cmdPos];
		}
		return cmd;
	}

	@Override
	public BeanOnuCmd getLastResponse() {
		return getNextCmd();
	}

}
