package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 设置ONU用户模拟从业务
 *
 */
class SetSimulationModeCommand implements OnuConfigValues {
	private static final String tag = SetSimulationModeCommand.class
			.getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_SIMULATION_MODE.ordinal();
    	    cmd.name=OnuCommand.EG_SET_SIMULATION_MODE.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		OnuConst.SimulationMode mode = (OnuConst.SimulationMode) args[0];
		switch (mode) {
		case INTERNET:
			return "testmode 0";
		case IPTV:
			return "testmode 1";
			case NONE:
			case UNKNOWN:
				return "testmode 0";
		default:
			throw new RuntimeException();
		}
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parsePrompt(value);
	}
}
