package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * 获取VoIP协议 (VoIPBasic_Common)
 */
class GetVoipCommonCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_VOIPBASICCOMMON.ordinal();
            cmd.name = CommandId.EG_GET_VOIPBASICCOMMON.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show VoIPBasic_Common";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        VoIP voip = new VoIP();
        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.H248);
        for (String line : result.split("\r\n")) {
            if (line.contains("SIPProtocol=")) {
                String protocol = ResultParser.getValueAfter(line, "=");
                if (VoIPCommon.SIPProtocol.SIP.toString().equals(protocol)) {
                    voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.SIP);
                } else if (VoIPCommon.SIPProtocol.IMSSIP.toString().equals(protocol)) {
                    voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.IMSSIP);
                }
            }
        }
        return (V) voip;
    }
}
