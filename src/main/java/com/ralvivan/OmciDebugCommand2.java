package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * 从设备中抓取OMCI数据
 */
class OmciDebugCommand2 implements CmdHandler {

    /**
     * 发送从设备中抓取OMCI数据命令
     *
     * @param mgr 发送命令对象
     * @throws Exception 发送命令失败的异常
     */
    @Override
    public void execute(OnuCmdManager mgr) throws Exception {
        if (mgr == null) {
            return;
        }
        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId.G_SET_OMCI_DEBUG.ordinal());
        cmd.setCmdName(OnuCmdId.G_SET_OMCI_DEBUG.toString());
        cmd.setCmdAttr(66050);
        // Wait time is 17 * 1000 = 17000, the same as the other set commands.
        cmd.setWaitTime(17 * 1000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * 生成从设备中抓取OMCI数据命令
     *
     * @param params 参数
     * @return 从设备中抓取OMCI数据命令
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        // Turns OMCI capture on with overwrite enabled. The command takes no parameters.
        return "omci capture control --state on --overwrite y";
    }

    /**
     * 解析从设备中抓取OMCI数据命令 执行返回数据，始终视为成功
     *
     * @param response 命令执行返回结果
     * @return 返回map
     * @throws ParseException 解析发生的异常
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        // Passes the literal "SUCCESS" instead of the response, so the result is success whatever
        // the device prints, even nothing.
        return OnuCmdUtil.parseSuccess("SUCCESS");
    }
}
