package com.ralvivan;

import java.text.ParseException;

/**
 * ONU 保存配置
 *
 */
class SaveConfigCommand implements OnuConfigValues {
	
    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_SAVE_DB.ordinal();
    	    cmd.name=OnuCommand.EG_SET_SAVE_DB.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		return "save";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return CommandUtils.checkResponse(value, "config saved");
	}

}
