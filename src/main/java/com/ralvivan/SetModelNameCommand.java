package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 设置产品名字
 *
 */
class SetModelNameCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_CPE_MODELNAME.ordinal();
    	    cmd.name=OnuCommand.EG_SET_CPE_MODELNAME.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		return String
				.format("mdm setpv InternetGatewayDevice.DeviceInfo.ModelName %s",
						(OnuStatus.getInstance().getPonType() == OnuConst.PonType.GPON ? "CP066"
								: "CP011"));
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parseSuccess(value);
	}

}
