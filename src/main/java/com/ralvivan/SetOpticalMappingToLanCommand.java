package com.ralvivan;

import java.text.ParseException;

/**
 * 设置ONU把光口信号映射到网口.
 * 
 */
class SetOpticalMappingToLanCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
			cmd.name = OnuCommand.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
			cmd.retryCount = 196608;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... params) {
		return "sh\r\n" +
					"bs /b/c port/index=wan0 mirror_cfg={rx_dst_port={port/index=lan1},tx_dst_port={port/index=lan1}}\r\n" +
				"exit\r\n";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		// 不检查返回内容，直接按成功处理
		return OnuCommandUtil.parseSuccess("SUCCESS");
	}

}
