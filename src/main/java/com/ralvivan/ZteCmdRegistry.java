package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * ZTE命令注册表 (按 OnuCmdId3 索引)
 */
public class ZteCmdRegistry extends AbstractCmdManager {
    private final static String TAG = ZteCmdRegistry.class.getSimpleName();

    /***
     * 命令注册表
     */
    private BeanOnuCmd[] cmdTable = new BeanOnuCmd[OnuCmdId3.END.ordinal()]; // CmdID -> BeanOnuCmd 映射

    /***
     * 注册命令
     */
    @Override
    public void sendCmd(BeanOnuCmd cmd) throws IllegalArgumentException {
        if (cmd == null) throw new IllegalArgumentException("参数为空");
        int cmdID = cmd.getCmdID();
        if (cmdID >= OnuCmdId3.END.ordinal() || cmdID <= OnuCmdId3.BEGIN.ordinal())
            throw new IllegalArgumentException("CmdID 超出范围");

        cmdTable[cmdID] = cmd;


        LogUtil.debug(TAG, "Register OK:" + cmd.getCmdName());
    }

    /**
     * 根据命令ID获取命令
     */
    @Override
    public BeanOnuCmd getCmdByType(int cmdID) throws InvalidParameterException {
        if (cmdID >= OnuCmdId3.END.ordinal() || cmdID <= OnuCmdId3.BEGIN.ordinal())
            throw new InvalidParameterException("CmdID超出范围");
        return cmdTable[cmdID];
    }

    /**
     * 根据属性获取命令
     */
    @Override
    public ArrayList<BeanOnuCmd> getCmdsByType(int cmdAttr) throws IllegalArgumentException {
        ArrayList<BeanOnuCmd> cmdList = new ArrayList<>();
        for (BeanOnuCmd cmd : cmdTable) {
            if (cmd != null && matchAttr(cmdAttr, cmd.getCmdAttr())) {

                cmdList.add(cmd);

                if ((cmd.getCmdAttr() & 0x200) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_CONFIG");
                if ((cmd.getCmdAttr() & 0x20000) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_EPON");
                if ((cmd.getCmdAttr() & 1) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_GET");
                if ((cmd.getCmdAttr() & 0x10000) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_GPON");
                if ((cmd.getCmdAttr() & 2) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_SET");
                if ((cmd.getCmdAttr() & 0x100) > 0)
                    LogUtil.debug(TAG, cmd.getCmdName() + "命令属性:CMD_ATTR_STATISTIC");

            }
        }

        return cmdList;
    }

    /***
     * 获取设备信息命令
     */
    @Override
    public BeanOnuCmd getCurrentCmd() {
        int cmdPos = OnuCmdId3.EG_GET_DEV_INFO.ordinal();
        BeanOnuCmd cmd = null;
        if (cmdPos >= 0 && cmdPos < cmdTable.length)
            cmd = cmdTable[cmdPos];
        return cmd;
    }

    /***
     * 获取WAN信息命令
     */
    @Override
    public BeanOnuCmd getNextCmd() {
        int cmdPos = OnuCmdId3.EG_GET_WAN_INFO.ordinal();
        BeanOnuCmd cmd = null;
        if (cmdPos >= 0 && cmdPos < cmdTable.length)
            cmd = cmdTable[cmdPos];
        return cmd;
    }

    /***
     * 同样返回WAN信息命令
     */
    @Override
    public BeanOnuCmd getLastResponse() {
        return getNextCmd();
    }

}
