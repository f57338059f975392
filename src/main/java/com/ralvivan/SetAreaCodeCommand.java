package com.ralvivan;

import android.util.Log;

import java.text.ParseException;

/**
 * 设置上报给tr-069映射的省份编号.
 *
 */
class SetAreaCodeCommand implements OnuConfigValues {
    private final String tag=getClass().getName().toString();


    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_AREA_CODE.ordinal();
    	    cmd.name=OnuCommand.EG_SET_AREA_CODE.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		String province = singleLine(args[0]);
		Log.e(tag, "genCmd: setarea" + String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Province %s", province));
		return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Province %s", province);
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
		return OnuCommandUtil.parsePrompt(value);
	}

}
