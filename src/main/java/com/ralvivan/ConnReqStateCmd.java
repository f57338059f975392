/*
 * Reads the TR-069 connection-request state and reduces it to a ConstOnu.RemoteRequestState.
 * execute sends this handler as a BeanOnuCmd through OnuCmdManager; buildCommand gives the getpv
 * path and parseResponse maps the reply text onto the enum. Unlike the plain value getters, a
 * non-empty reply always yields the key, falling back to NO_REMOTE_REQ when no known token
 * appears.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class ConnReqStateCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_TR069_STATUS_CONNREQSTATE
                    .toString());
            cmd.setCmdAttr(196865);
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
    public String buildCommand(Map<String, Object> sparams) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res)
            throws ParseException {
        HashMap<String, Object> result = new HashMap<>();

        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        // This default survives when no line holds any of the three tokens, so "unknown text" and
        // "no request" look the same to callers.
        ConstOnu.RemoteRequestState connReqState = ConstOnu.RemoteRequestState.NO_REMOTE_REQ;
        for (String t : line) {
            // Lines are trimmed first so whitespace-only lines are skipped as empty.
            t = t.trim();
            if (!TextUtils.isEmpty(t)) {
                // Tokens are tested in this order within a line, and the loop ends at the first
                // line matching any of them. For example, a reply whose lines are "Param value"
                // and then "CONN_REQ_FAIL" ends as CONN_REQ_FAIL.
                if (t.contains("CONN_REQ_SUCCESS")) {
                    connReqState = ConstOnu.RemoteRequestState.CONN_REQ_SUCCESS;
                    break;
                } else if (t.contains("CONN_REQ_FAIL")) {
                    connReqState = ConstOnu.RemoteRequestState.CONN_REQ_FAIL;
                    break;
                } else if (t.contains("SESSION_INT")) {
                    connReqState = ConstOnu.RemoteRequestState.SESSION_INT;
                    break;
                }
            }
        }
        result.put("key_param_tr069_conn_state", connReqState);
        return result;
    }

}
