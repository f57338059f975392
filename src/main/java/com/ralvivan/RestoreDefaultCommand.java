package com.ralvivan;

import java.text.ParseException;

/**
 * ONU 恢复出厂设置
 *
 */
class RestoreDefaultCommand implements OnuConfigValues {
	
    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_RESET.ordinal();
    	    cmd.name=OnuCommand.EG_RESET.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=15000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		return "restoredefault";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return CommandUtils.checkResponse(value,"The system shell is being reset. Please wait..."); 
	}

}
