/*
 * Builds, sends and reads back the partition activation command. execute fills a BeanOnuCmd and
 * registers this object as both its command builder and its reply parser, so the manager can later
 * call buildCommand with a parameter map and parseResponse with the device reply. buildCommand
 * turns the ONUTYPE stored under the partition key into an "active gpon" or "active epon" line.
 * parseResponse leaves the success check to OnuCmdUtil.parseSuccess.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 激活分区
 */
class ActivePartitionCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager makes execute do nothing, with no error.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_ACTIVE_PARTITION.ordinal());
            cmd.setCmdName(OnuCmdId.EG_ACTIVE_PARTITION.toString());
            cmd.setCmdAttr(197122);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The rethrown exception keeps only the text of the original, followed by ':' and
                // the command name set above.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        if (param != null) {
            if (param.containsKey("key_param_broadcom_partition")) {
                // A value that is not an ONUTYPE fails this cast; a null value makes the switch
                // below throw NullPointerException.
                OnuState.ONUTYPE partition = (OnuState.ONUTYPE)param.get("key_param_broadcom_partition");
                String partitionCmd;
                switch (partition) {
                case GPON:
                    partitionCmd = "active gpon";
                    return partitionCmd;
                case EPON:
                    partitionCmd = "active epon";
                    return partitionCmd;
                default:
                    break;
                }
            }
        }
        // Reached for a null map, a missing key, or a partition other than GPON or EPON.
        throw new RuntimeException("没有分区信息");
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        return OnuCmdUtil.parseSuccess(rsp);
    }
}
