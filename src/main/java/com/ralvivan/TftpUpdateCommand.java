/*
 * Downloads an upgrade image over TFTP into the EPON or GPON image partition. buildCommand picks
 * the tftp -t option from the partition type and checks the image name, and execute sends the
 * result with a long wait. parseResponse reports success without reading the reply.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/***
 * 通过tftp下载升级镜像到指定分区
 * */
class TftpUpdateCommand implements CmdHandler {

    TftpUpdateCommand() {

    }

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_TFTP_UPDATE_VERSION.ordinal());
            cmd.setCmdName(OnuCmdId.EG_TFTP_UPDATE_VERSION.toString());
            cmd.setCmdAttr(197122);
            // This wait is ten times the 17000 used by the query handlers.
            cmd.setWaitTime(170000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        String cmd;
        // Both keys must be present. If either is missing, or the partition is neither EPON nor
        // GPON, the method ends at the RuntimeException below. The partition value must be an
        // OnuState.ONUTYPE, or the cast throws ClassCastException.
        if (params != null && params.containsKey("key_param_broadcom_partition") && params.containsKey("key_param_broadcom_update_image_name")) {
            OnuState.ONUTYPE t = (OnuState.ONUTYPE) params.get("key_param_broadcom_partition");
            String f = checkArgument((String) params.get("key_param_broadcom_update_image_name"));
            switch (t) {
                case EPON:
                    // For example, partition EPON with image name "img.bin" produces "-t ie -f
                    // img.bin"; GPON uses "-t ig" instead.
                    cmd = String.format("tftp -g -t ie -f %s 192.168.2.2", f);
                    return cmd;
                case GPON:
                    cmd = String.format("tftp -g -t ig -f %s 192.168.2.2", f);
                    return cmd;
            }
        }
        throw new RuntimeException("没有分区信息");
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        // 不解析返回内容，直接按成功处理
        return OnuCmdUtil.parseSuccess("SUCCESS");
    }

    /**
     * Rejects any whitespace or ISO control character so the name stays one token on the command
     * line; for example, "my image.bin" throws RuntimeException. null and the empty string are
     * returned unchanged.
     */
    private static String checkArgument(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                    throw new RuntimeException("参数包含空白或控制字符");
                }
            }
        }
        return value;
    }

}
