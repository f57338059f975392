/*
 * Lists the ONU's WAN connections with one fixed debug command. Every instance ID in the reply is
 * turned into a BeanOnuWanInstance through OnuCmdsZte.getWanInstance. execute builds a BeanOnuCmd,
 * registers this handler as both its comb and its parser, and sends it. buildCommand returns the
 * fixed text. parseResponse collects the IDs first and then builds the instance list, which it
 * stores under a single key.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//wan连接
class WanInfoCmd2 implements CmdHandler {

    private static final String TAG = WanInfoCmd2.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {

        if (cmdManager != null) {

            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_WAN_INFO.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_WAN_INFO.toString());
            cmd.setCmdAttr(196609);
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
        return "sendcmd 71 wancdbg lsttestwan";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();

        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        List<BeanOnuWanInstance> listWans = new ArrayList<>();

        ArrayList<String> instance_list = new ArrayList<>();
        if (lines.length > 0) {
            for (String s : lines) {
                // The text after the "WAN InstID:" marker, untrimmed, is taken as the instance ID.
                // Lines without the marker are ignored.
                String[] instance = s.split("WAN InstID:");
                if (instance.length > 1) {
                    instance_list.add(instance[1]);
                }
            }

            for (String in : instance_list) {
                // A failure for one instance is logged and that instance is left out, so the
                // others are still returned.
                try {
                    listWans.add(new OnuCmdsZte().getWanInstance(in));
                } catch (Exception e) {
                    LogUtil.error(TAG, e.toString());
                }
            }

            // The key is written, possibly with an empty list, whenever the reply splits into at
            // least one line.
            ret.put("key_param_wan_instance_list", listWans);
        }
        return ret;
    }
}
