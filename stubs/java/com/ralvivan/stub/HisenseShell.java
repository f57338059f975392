/*
 * Stand-in for the command shell of a Hisense / TrendChip "tc" ONU (used by OnuShellStub): answers the
 * commands the ONUHelper stack's Hisense command set sends (tcapi get/set/show/commit/save, prolinecmd ...,
 * ponmgr, cat /proc/tc3162/gsw_mib6, sys mac, reboot), in the reply formats of that shell, from the stand-in's
 * own node store and WAN table.
 */
package com.ralvivan.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class HisenseShell {

    private HisenseShell() {
    }

    private static final String WRITEFLASH = "writeflash: total write 64 bytes";

    /** Node attributes every tc ONU has before anything is set */
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("XPON_LinkCfg.Mode", "1");
        DEFAULTS.put("Sys.ExtendVersion", "V2.0.1_EXT");
        DEFAULTS.put("DeviceInfo.Manufacturer", "CTCC");
        DEFAULTS.put("DeviceInfo.ModelName", "HN8145");
        DEFAULTS.put("DeviceInfo.CustomerSWVersion", "V2.0.1");
        DEFAULTS.put("DeviceInfo.CustomerHWVersion", "HW1.0");
        DEFAULTS.put("DeviceInfo.SerialNum", "53454E000001");
        DEFAULTS.put("DeviceInfo.ManufacturerOUI", "53454E");
        DEFAULTS.put("XPON.LinkSta", "1"); // StOnuInspect stack: GetOpticalStateCmd reads the link state here
        DEFAULTS.put("XPON_Common.phyStatus", "up");
        DEFAULTS.put("XPON_Common.trafficStatus", "up");
        DEFAULTS.put("GPON_LOIDAuth.AuthStatus", "1");
        DEFAULTS.put("EPON_LOIDAuth.AuthStatus", "1");
        DEFAULTS.put("Cwmp_Entry.AcsConnStatus", "1");
        DEFAULTS.put("Cwmp_Entry.Inform_Status", "1");
        DEFAULTS.put("deviceAccount_Entry.registerStatus", "99");
        DEFAULTS.put("deviceAccount_Entry.registerResult", "99");
        DEFAULTS.put("VoIPBasic_Common.SIPProtocol", "SIP");
    }

    static String answer(OnuShellStub onu, String cmd) {
        String[] w = cmd.split("\\s+(?=(?:[^']*'[^']*')*[^']*$)"); // the shell keeps a quoted word whole
        switch (w[0]) {
            case "tcapi":
                return tcapi(onu, cmd, w);
            case "prolinecmd":
                return proline(onu, w);
            case "ponmgr":
                if (cmd.contains("gpon get info")) {
                    return "ONU State: " + ("2".equals(get(onu, "XPON_LinkCfg.Mode")) ? "O1" : "O5");
                }
                if (cmd.contains("system get ddmi")) {
                    return "temperature: 45.50 C\r\nsupplyVoltage: 3300 mV\r\ntxBiasCurrent: 12.0 mA\r\n"
                            + "txPower: 2.15 dBm\r\nrxPower: " + onu.value("rxPower", "-18.20") + " dBm";
                }
                return "Usage: ponmgr";
            case "cat":
                if (cmd.contains("gsw_mib6")) {
                    return "Tx Unicase Pkts = 100, Tx Broadcast Pkts = 20, Tx Multicast Pkts = 3\r\n"
                            + "Rx Unicase Pkts = 200, Rx Broadcast Pkts = 10, Rx Multicast Pkts = 5\r\n"
                            + "Tx Drop Pkts = 1, Rx Drop Pkts = 2, Rx CRC Error = 0";
                }
                return "cat: can't open '" + (w.length > 1 ? w[1] : "") + "'";
            case "reboot":
                onu.store().put("rebooted", "1");
                return "";
            case "sys":
                // StOnuInspect stack: "sys mac <12 hex digits> -n" writes the base MAC that macshow reports
                if (w.length >= 3 && "mac".equals(w[1]) && w[2].matches("[0-9A-Fa-f]{12}")) {
                    onu.store().put("mac", w[2].toUpperCase().replaceAll("(..)(?!$)", "$1:"));
                    return "new mac addr = " + onu.store().get("mac") + "\r\nSUCCESS";
                }
                return "Usage: sys mac <mac> [-n]";
            default:
                return "sh: " + w[0] + ": not found";
        }
    }

    private static String get(OnuShellStub onu, String key) {
        return onu.value(key, DEFAULTS.containsKey(key) ? DEFAULTS.get(key) : "");
    }

    private static String tcapi(OnuShellStub onu, String cmd, String[] w) {
        String op = w.length > 1 ? w[1] : "";
        switch (op) {
            case "get":
                return w.length >= 4 ? get(onu, w[2] + "." + w[3]) : "Usage: tcapi get <node> <attr>";
            case "set":
                if (w.length < 4) {
                    return "Usage: tcapi set <node> <attr> <value>";
                }
                int at = cmd.indexOf(" " + w[3], cmd.indexOf(w[2]) + w[2].length()) + w[3].length() + 1;
                onu.store().put(w[2] + "." + w[3], BroadcomShell.unquote(cmd.substring(at).trim()));
                return "";
            case "show": {
                if (w.length < 3) {
                    return "Usage: tcapi show <node>";
                }
                Map<String, String> attrs = new LinkedHashMap<>(); // the node's own attributes first, in their order
                List<String> keys = new ArrayList<>(DEFAULTS.keySet());
                for (String key : new TreeMap<>(onu.store()).keySet()) {
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                }
                for (String key : keys) {
                    int dot = key.indexOf('.');
                    String node = dot < 0 ? "" : key.substring(0, dot);
                    if (dot > 0 && (node.equals(w[2]) || node.startsWith(w[2] + "_"))) {
                        attrs.put(key.substring(dot + 1), get(onu, key));
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : attrs.entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
                }
                return sb.toString();
            }
            case "commit":
                onu.store().put("committed." + (w.length > 2 ? w[2] : ""), "1");
                return "";
            case "save":
                onu.store().put("saved", "1");
                return "";
            default:
                return "Usage: tcapi get|set|show|commit|save";
        }
    }

    private static String proline(OnuShellStub onu, String[] w) {
        String what = w.length > 1 ? w[1] : "";
        String op = w.length > 2 ? w[2] : "";
        String value = w.length > 3 ? BroadcomShell.unquote(String.join(" ", Arrays.copyOfRange(w, 3, w.length))) : "";
        switch (what) {
            case "xponsn":
                if ("display".equals(op)) {
                    return "XponSN: " + onu.value("xponsn", "HWTC00000001");
                }
                onu.store().put("xponsn", value);
                return WRITEFLASH;
            case "xponpwd":
                if ("display".equals(op)) {
                    return "XponPwd: " + onu.value("xponpwd", "");
                }
                onu.store().put("xponpwd", value);
                return WRITEFLASH;
            case "manufacturerOUI":
                onu.store().put("DeviceInfo.ManufacturerOUI", value);
                return WRITEFLASH;
            case "serialnum":
                onu.store().put("DeviceInfo.SerialNum", value);
                return WRITEFLASH;
            case "gponloid":
            case "eponloid":
                onu.store().put(what.substring(0, 4).toUpperCase() + "_LOIDAuth.LOID", value);
                return WRITEFLASH;
            case "gponloidpwd":
            case "eponloidpwd":
                onu.store().put(what.substring(0, 4).toUpperCase() + "_LOIDAuth.Password", value);
                return WRITEFLASH;
            case "macshow": { // the EPON MAC, which the ONU derives from the base MAC "sys mac" wrote: base + 10
                long base = Long.parseLong(onu.value("mac", "00:1A:06:00:00:01").replace(":", ""), 16);
                long mac = (base & ~0xFFFFFFL) | ((base + 10) & 0xFFFFFFL);
                return "LAN MAC: " + String.format("%012X", mac).replaceAll("(..)(?!$)", "$1:");
            }
            case "romfileselect":
                onu.store().put("XPON_LinkCfg.Mode", w.length > 3 && w[3].contains("epon") ? "2" : "1");
                return WRITEFLASH;
            case "upgrade":
                onu.store().put("upgrade", String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                return "";
            case "restore":
                onu.store().keySet().retainAll(Arrays.asList("XPON_LinkCfg.Mode", "xponsn", "xponpwd"));
                onu.wans().clear();
                return "restore default success";
            case "clear":
                onu.wans().clear();
                return "";
            case "acsreg":
                onu.store().put("deviceAccount_Entry.registerStatus", "0");
                onu.store().put("deviceAccount_Entry.registerResult", "1");
                return "";
            case "tr069waninfo":
                return "ConnectionError=" + ("0".equals(get(onu, "deviceAccount_Entry.registerStatus")) ? "Connected" : "Not Connected");
            case "waninfo":
                return waninfo(onu);
            case "wanadd":
                return wanadd(onu, w);
            case "wanchange":
            case "wanactive":
            case "wandelete":
            case "waniptypechange":
                return wanop(onu, what, w);
            default:
                return "Usage: prolinecmd <item> display|set";
        }
    }

    private static String waninfo(OnuShellStub onu) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> wan : onu.wans()) {
            boolean bridge = "Bridge".equals(wan.get("mode"));
            sb.append("WanMode=").append(wan.get("mode")).append("\r\n");
            sb.append("GUIInterfaceName=").append(wan.get("index")).append('_').append(wan.get("servicemode"))
                    .append(bridge ? "_B_VID_" : "_R_VID_").append(wan.get("vlan")).append("\r\n");
            if (!bridge) {
                sb.append("WanIPType=").append(wan.get("waniptype")).append("\r\n");
            }
            sb.append("VLANID=").append(wan.get("vlan")).append("\r\n");
            sb.append("MulticastVID=").append(wan.containsKey("multicastvlan") ? wan.get("multicastvlan") : "1").append("\r\n");
            if (wan.containsKey("username")) {
                sb.append("Username=").append(wan.get("username")).append("\r\n");
                sb.append("Password=").append(wan.get("password")).append("\r\n");
            }
            sb.append("ConnectionError=").append(wan.containsKey("status") ? wan.get("status") : "Connected").append("\r\n");
        }
        return sb.toString();
    }

    private static void putArgs(Map<String, String> wan, String[] w, int from) {
        for (int i = from; i + 1 < w.length; i += 2) {
            wan.put(w[i], BroadcomShell.unquote(w[i + 1]));
            if ("ipaddr".equals(w[i]) && i + 2 < w.length) {
                wan.put("netmask", w[i + 2]);
                i++;
            }
        }
    }

    private static String wanadd(OnuShellStub onu, String[] w) {
        Map<String, String> wan = new LinkedHashMap<>();
        putArgs(wan, w, 2);
        if (!wan.containsKey("mode") || !wan.containsKey("servicemode")) {
            return "Usage: prolinecmd wanadd mode <Route|Bridge> ...";
        }
        int index = 2; // index 1 is the ONU's own TR069 WAN
        for (Map<String, String> other : onu.wans()) {
            index = Math.max(index, Integer.parseInt(other.get("index")) + 1);
        }
        wan.put("index", String.valueOf(index));
        onu.wans().add(wan);
        return "";
    }

    private static String wanop(OnuShellStub onu, String what, String[] w) {
        String index = w.length > 3 && "ifindex".equals(w[2]) ? BroadcomShell.unquote(w[3]) : ""; // the shell strips quotes
        for (Map<String, String> wan : new ArrayList<>(onu.wans())) {
            if (wan.get("index").equals(index)) {
                switch (what) {
                    case "wandelete":
                        onu.wans().remove(wan);
                        break;
                    case "wanactive":
                        onu.store().put("lanmode", index);
                        break;
                    case "waniptypechange":
                        wan.put("mode", "Route");
                        putArgs(wan, w, 4);
                        break;
                    default:
                        putArgs(wan, w, 4);
                        break;
                }
                return "";
            }
        }
        return "Warning: no wan with ifindex " + index;
    }
}
