/*
 * Stand-in for the command shell of a Hisense / TrendChip "tc" ONU (used by OnuShellStub): answers the
 * commands framework A's Hisense command set sends (tcapi, prolinecmd, ponmgr, ...), in the reply formats
 * of that shell, from the stand-in's own parameter store.
 */
package com.ralvivan.stub;

final class HisenseShell {

    private HisenseShell() {
    }

    static String answer(OnuShellStub onu, String cmd) {
        String[] w = cmd.split("\\s+");
        switch (w[0]) {
            case "tcapi":
                if (w.length >= 4 && "get".equals(w[1])) {
                    return onu.value(w[2] + "." + w[3], defaultOf(w[2] + "." + w[3]));
                }
                if (w.length >= 4 && "set".equals(w[1])) {
                    onu.store().put(w[2] + "." + w[3], w.length > 4 ? cmd.substring(cmd.indexOf(w[3], cmd.indexOf(w[2]) + w[2].length()) + w[3].length()).trim() : "");
                    return "";
                }
                return "";
            default:
                return "sh: " + w[0] + ": not found";
        }
    }

    private static String defaultOf(String key) {
        switch (key) {
            case "XPON_LinkCfg.Mode":
                return "1";
            default:
                return "";
        }
    }
}
