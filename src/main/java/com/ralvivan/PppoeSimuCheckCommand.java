/*
 * Asks the device for the status of a simulated PPPoE dial and turns its reply into two status
 * values. execute hands this handler to the command manager as both builder and parser;
 * buildCommand returns a fixed query string. parseResponse reads the reply line by line and maps
 * name:value pairs to enum values. The port state and the error code are stored under separate
 * keys; other names are skipped.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class PppoeSimuCheckCommand implements CmdHandler {
    private static final String TAG = PppoeSimuCheckCommand.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_PPPOE_SIMU_CHECK.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_PPPOE_SIMU_CHECK.toString());
            cmd.setCmdAttr(197121);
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
        return "sendcmd 71 wancdbg pppoeSimuGet 0";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        // A null or empty reply raises ParseException at offset 0 instead of returning an empty
        // map.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        LogUtil.debug(TAG, response);
        // Lines are split on CRLF and each line on colons. Only the first two parts are read, and
        // a line without a colon is skipped.
        String[] lines = response.split("\r\n");
        if (lines.length > 0) {
            for (String s : lines) {
                String[] temp = s.split(":");
                if (temp.length > 1) {
                    // The state starts at UNKNOWN on every line, so an unlisted value such as
                    // portState:9 is still stored, as UNKNOWN. Values are compared exactly, so
                    // "portState: 2" with a space also gives UNKNOWN.
                    ConstOnu.PppoeStatus state = ConstOnu.PppoeStatus.UNKNOWN;
                    // Names are matched with contains, so any name part that includes the word is
                    // handled by that branch.
                    if (temp[0].contains("tFailReason")) {
                        // ignored
                    } else if (temp[0].contains("portState")) {
                        if (temp[1].equals("0")) {
                            state = ConstOnu.PppoeStatus.NO_START;
                        } else if (temp[1].equals("1")) {
                            state = ConstOnu.PppoeStatus.STARTING;
                        } else if (temp[1].equals("2")) {
                            state = ConstOnu.PppoeStatus.SUCCESS;
                        } else if (temp[1].equals("3")) {
                            state = ConstOnu.PppoeStatus.FAILED;
                        }
                        // When several portState lines appear, the last one is kept because each
                        // put replaces the value before it.
                        ret.put("key_param_pppoe_simu_res_state", state);
                    } else if (temp[0].contains("isSsucceed")) {
                        // ignored
                    } else if (temp[0].contains("ErrCode")) {
                        // Error code 1 maps to UNKNOWN, the same value given to an unrecognised
                        // code, so the result cannot tell the two apart.
                        if (temp[1].equals("0")) {
                            state = ConstOnu.PppoeStatus.NO_ERR;
                        } else if (temp[1].equals("1")) {
                            state = ConstOnu.PppoeStatus.UNKNOWN;
                        } else if (temp[1].equals("2")) {
                            state = ConstOnu.PppoeStatus.HW_NOT_SUPPORT;
                        } else if (temp[1].equals("3")) {
                            state = ConstOnu.PppoeStatus.VLAN_NOT_EXIST;
                        } else if (temp[1].equals("4")) {
                            state = ConstOnu.PppoeStatus.PADI_TIMEOUT;
                        } else if (temp[1].equals("5")) {
                            state = ConstOnu.PppoeStatus.PADR_TIMEOUT;
                        } else if (temp[1].equals("6")) {
                            state = ConstOnu.PppoeStatus.LCP_FAILED;
                        } else if (temp[1].equals("7")) {
                            state = ConstOnu.PppoeStatus.AUTH_FAILED;
                        } else if (temp[1].equals("8")) {
                            state = ConstOnu.PppoeStatus.ADDR_FAILED;
                        }
                        ret.put("key_param_pppoe_simu_res_err", state);
                    }
                }
            }
        }
        // A reply with no recognised lines gives an empty map, so callers must check whether each
        // key is present.
        return ret;
    }
}
