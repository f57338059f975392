package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

//获取设备版本信息
class DevInfoCommand implements OnuConfigValues {

    private static final String TAG = DevInfoCommand.class.getSimpleName();

    @Override
    public <V> V getValue(String data) throws ParseException {
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);

        OnuConst.PonType ponType = null;
        String extendVersion = null;
        String[] linesArr = data.split("\r\n");
        for (String line : linesArr) {

            // "-11G-" selects GPON and "-11E-" selects EPON. For example, "Customer Version:
            // X-11E-Y" gives EPON. A version line with neither marker leaves the earlier value in
            // place.
            if (line.contains("Customer Version")) {
                if (line.contains("-11G-"))
                    ponType = OnuConst.PonType.GPON;
                else if (line.contains("-11E-"))
                    ponType = OnuConst.PonType.EPON;
            } else if (line.contains("Build Timestamp")) {
                // A later Build Timestamp line overwrites an earlier one.
                extendVersion = OnuCommandUtil.splitValue(line, ":");
            }
        }

        // Missing lines do not raise an error. The fields stay null instead.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ponType = ponType;
        deviceInfo.extendVersion = extendVersion;
        return (V) deviceInfo;
    }

    @Override
    public void setManager(CommandManager manager) {

        if (manager == null)
            return;
        AbstractCommand cmd;
        cmd = new ShellCommand();
        cmd.index = OnuCommand.EG_GET_DEV_INFO.ordinal();
        cmd.name = OnuCommand.EG_GET_DEV_INFO.toString();
        cmd.retryCount = 3 << 16;


        cmd.parser = this;
        manager.addCommand(cmd);
    }

    @Override
    public String buildCommand(Object... value) {
        return "swversion";
    }
}
