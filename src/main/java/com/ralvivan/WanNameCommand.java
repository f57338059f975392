/*
 * Registers a shell command that lists WAN connections and builds Wan objects holding only a name
 * and, where found, an interface name. The command runs with a 30 * 1000 timeout and this object
 * as parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class WanNameCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_WAN_NAME.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_WAN_NAME.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.timeout = 30 * 1000;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "wan show";
	}

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <V> V getValue(String cmdstr) throws ParseException {
        List<Wan> wanList = new ArrayList<Wan>();
		String e;
		if (TextUtils.isEmpty(cmdstr)) {
			e = "命令没有返回";
			throw new ParseException(e, 0);
        }
        String[] line = cmdstr.split("\r\n");
        Wan wan = null;
        for (String l : line) {
            // Only lines containing "_" are parsed, so header and separator lines without one are
            // skipped.
            if (TextUtils.isEmpty(l)||!l.contains("_")) {
                continue;
            }
            // Splitting on single spaces leaves empty tokens where spaces repeat, and those are
            // skipped. Each token containing "_" starts a new Wan, so one line can add several
            // entries.
            String[] spWan = l.split(" ");
            for (String s: spWan) {
                if (!TextUtils.isEmpty(s)){
                    if (s.contains("_")){
                        wan = new Wan();
                        wan.setName(s.trim());
                        wanList.add(wan);
                    }else if (s.contains("epon0")||s.contains("veip0")||s.contains("ppp1")||s.contains("ppp0")) {
                        wan.setInterfaceName(s.trim());
                        break;
				}
			}
		}

		}

		return (V) wanList;
	}

}
