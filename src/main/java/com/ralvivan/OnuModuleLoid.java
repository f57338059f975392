package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * Runs "loid show" and collects the LOID and password from its output into a LoidAuthInfo.
 * setManager registers the ShellCommand that uses this object to parse that output.
 */
class OnuModuleLoid implements OnuConfigValues {
    private static final String TAG = OnuModuleLoid.class.getSimpleName();

    @Override
    public <V> V getValue(String data) throws ParseException {
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);
        String loid = null;
        String password = null;
        String[] linesArr = data.split("\r\n");
        if (linesArr.length > 0) {
            for (String line : linesArr) {
                // "LOID:" is tested first, so a line containing both labels sets only loid.
                if (line.contains("LOID:")) {
                    // A later matching line overwrites an earlier one. The same holds for
                    // password.
                    loid = OnuCommandUtil.splitValue(line, ":");
                } else if (line.contains("Password:")) {
                    password = OnuCommandUtil.splitValue(line, ":");
                }
            }
        }
        // Missing labels do not throw. Either field may be null, and an output with no matching
        // lines still yields an object.
        LoidAuthInfo loidAuthInfo = new LoidAuthInfo(loid, password);
        return (V) loidAuthInfo;
    }

    @Override
    public void setManager(CommandManager manager) {

        if (manager == null)
            return;
        AbstractCommand cmd;
        cmd = new ShellCommand();
        cmd.index = OnuCommand.EG_GET_LOID_INFO.ordinal();
        cmd.name = OnuCommand.EG_GET_LOID_INFO.toString();
        cmd.retryCount = 3 << 16;


        cmd.parser = this;
        manager.addCommand(cmd);
    }

    @Override
    public String buildCommand(Object... value) {
        return "loid show";
    }
}
