package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * tftp 升级
 */

class TftpUpdateCmd implements CmdHandler {
    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.EG_TFTP_UPDATE_VERSION.ordinal());
        cmd.setCmdName(OnuCmdId2.EG_TFTP_UPDATE_VERSION.toString());
        cmd.setCmdAttr(197122);
        // The wait time is 102000, six times the 17000 the other setters use.
        cmd.setWaitTime(102000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        // As in GponRegStateCmd, send errors are not wrapped with the command name.
        mOnuCmdManager.sendCmd(cmd);
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        // The image-name key must be present, or the command is refused before anything is sent.
        if (param == null || !param.containsKey("key_param_broadcom_update_image_name")) {
            throw new RuntimeException("没有分区信息");
        }

        String imgName = (String) param.get("key_param_broadcom_update_image_name");

        return "prolinecmd upgrade set filename tclinux.bin serverip 192.168.2.2";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        return CmdResultParser.parsePromptResult(cmd);
    }
}
