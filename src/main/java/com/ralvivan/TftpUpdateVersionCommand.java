package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * TFTP升级版本
 * 
 *
 */
class TftpUpdateVersionCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_TFTP_UPDATE_VERSION.ordinal();
    	    cmd.name=OnuCommand.EG_TFTP_UPDATE_VERSION.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=170000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(2, params);
		OnuConst.PonType ponType = (OnuConst.PonType) args[0];
		String fileName = singleLine((String) args[1]);
		switch (ponType) {
		case GPON:
			return String.format("tftp -g -t ig -f %s 192.168.2.2", fileName);
		case EPON:
			return String.format("tftp -g -t ie -f %s 192.168.2.2", fileName);
		default:
			throw new RuntimeException();
		}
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
		return OnuCommandUtil.parseSuccess("SUCCESS");
	}

}
