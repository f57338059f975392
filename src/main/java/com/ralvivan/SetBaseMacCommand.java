package com.ralvivan;

import java.text.ParseException;

/**
 * 设置ONU 基本Mac地址
 * 
 */
class SetBaseMacCommand implements OnuConfigValues {
    private static final String tag = SetBaseMacCommand.class.getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_BASE_MAC.ordinal();
    	    cmd.name=OnuCommand.EG_SET_BASE_MAC.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		String macRaw = (String) args[0];
		String mac = OnuCommandUtil.eponMacToBaseMac(macRaw);
		return String.format("addr %s", singleLine(mac));
	}

	private static String singleLine(Object value) {
		String text = String.valueOf(value);
		for (int i = 0; i < text.length(); i++) {
			if (Character.isISOControl(text.charAt(i))) {
				throw new IllegalArgumentException("参数包含控制字符");
			}
		}
		return text;
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parseSuccess(value);
	}

}
