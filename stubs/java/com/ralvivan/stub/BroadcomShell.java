/*
 * Stand-in for the command shell of a Broadcom BCM96838 ONU (used by OnuShellStub): answers the
 * commands framework A's Broadcom command set sends, in the reply formats of that shell, from the
 * stand-in's own parameter store.
 */
package com.ralvivan.stub;

final class BroadcomShell {

    private BroadcomShell() {
    }

    static String answer(OnuShellStub onu, String cmd) {
        String[] w = cmd.split("\\s+");
        switch (w[0]) {
            case "swversion":
                return "Customer Version: V1.0-11" + ("EPON".equals(onu.value("pon", "GPON")) ? "E" : "G")
                        + "-0001\r\nBuild Timestamp: 20190101_0000";
            case "mdm":
                if (w.length >= 3 && "getpv".equals(w[1])) {
                    return "Param value=" + onu.value(w[2], "");
                }
                if (w.length >= 4 && "setpv".equals(w[1])) {
                    onu.store().put(w[2], unquote(cmd.substring(cmd.indexOf(w[2]) + w[2].length()).trim()));
                    return "[ 0] SUCCESS";
                }
                return "FAIL";
            default:
                return cmd + ": command not found";
        }
    }

    static String unquote(String v) {
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("'\\''", "'");
        }
        return v;
    }
}
