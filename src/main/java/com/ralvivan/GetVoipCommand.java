package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * 获取VoIP高级设置 (SIP域名)
 */
class GetVoipCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal();
            cmd.name = CommandId.EG_GET_VOIPADVANCEDCOMMON.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show VoIPAdvanced_Common";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        VoIP voip = new VoIP();
        for (String line : result.split("\r\n")) {
            if (line.contains("SIPDomain=")) {
                voip.setVoIPAdvancedSIPDomain(ResultParser.getValueAfter(line, "="));
            }
        }
        return (V) voip;
    }
}
