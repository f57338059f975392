/*
 * Deletes a named WAN instance on the device. execute wraps this handler in a BeanOnuCmd under the
 * EG_DEL_WAN_INSTANCE id, passing itself as both the Comb and the Parser of the command, and hands
 * it to the manager. buildCommand turns the instance name from the parameter map into a shell
 * command line, and parseResponse passes the reply to the shared error parser. A null manager
 * makes execute do nothing.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class DelWanInstanceCmd2 implements CmdHandler {

    private static final String TAG = DelWanInstanceCmd2.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_DEL_WAN_INSTANCE.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_DEL_WAN_INSTANCE.toString());
            cmd.setCmdAttr(0x00030202);
            // Only this handler and GetLoidAuthCmd set a wait time here (17000); the other
            // handlers leave BeanOnuCmd at its default.
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);

            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // Rewraps any send failure as a plain Exception whose message ends with ":" and
                // the command name, so the caller can tell which command failed; the cause object
                // itself is not attached.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        // A missing key fails with a RuntimeException (message: network connection parameter value
        // not found) before any command text is built. A key that is present but mapped to null
        // passes this check, and String.valueOf then turns it into the text null.
        if (params == null || !params.containsKey("key_param_wan_instance_name")) {
            LogUtil.debug(TAG, "没有找到设置的网络连接参数值");
            throw new RuntimeException("没有找到设置的网络连接参数值");
        }
        String instance = (String) params.get("key_param_wan_instance_name");
        return String.format("prolinecmd wandelete ifindex %s", shellQuote(String.valueOf(instance)));
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as close-quote, escaped
     * quote, reopen, so a'b becomes 'a'\''b' and stays one shell argument.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        // Passes "Warning:" as the second argument to the shared parser.
        return CmdResultParser.parseErrorResult(res, "Warning:");
    }

}
