/*
 * Stand-in for the command shell of a Broadcom BCM96838 ONU (used by OnuShellStub): answers the
 * commands the ONUHelper stack's Broadcom command set sends (mdm getpv/setpv, loid, addr, gpon/epon status,
 * laser, ctwan, wan show, active, pspctl, testmode, register, save, restoredefault, tftp, reboot), in
 * the reply formats of that shell, from the stand-in's own parameter store and WAN table.
 */
package com.ralvivan.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BroadcomShell {

    private BroadcomShell() {
    }

    private static final String DI = "InternetGatewayDevice.DeviceInfo.";

    static String answer(OnuShellStub onu, String cmd) {
        String[] w = cmd.split("\\s+");
        switch (w[0]) {
            case "swversion":
                return "Customer Version: V1.0-11" + (isEpon(onu) ? "E" : "G")
                        + "-0001\r\nBuild Timestamp: 20190101_0000";
            case "mdm":
                if (w.length >= 3 && "getpv".equals(w[1])) {
                    return "Param value=" + onu.value(w[2], defaultOf(w[2]));
                }
                if (w.length >= 4 && "setpv".equals(w[1])) {
                    onu.store().put(w[2], unquote(cmd.substring(cmd.indexOf(w[2]) + w[2].length()).trim()));
                    return "[ 0] SUCCESS";
                }
                return "[ 1] FAIL";
            case "loid":
                return loid(onu, w);
            case "addr":
                if (w.length >= 2 && "show".equals(w[1])) {
                    return "wan mac:\r\n" + onu.value("addr", "00:1A:06:00:00:0A");
                }
                if (w.length >= 2) {
                    onu.store().put("addr", w[1].toUpperCase());
                    return "SUCCESS";
                }
                return "FAIL";
            case "gpon":
                return "ONU state: " + (isEpon(onu) ? "O1" : "O5");
            case "epon":
                return "link state: " + (isEpon(onu) ? "Up" : "NoLink");
            case "laser":
                return laser(w);
            case "ctwan":
                return ctwan(onu, cmd, w);
            case "wan":
                StringBuilder sb = new StringBuilder("Interface Description Type VlanMuxId Status IPv4Address\r\n");
                for (Map<String, String> wan : wans(onu)) {
                    sb.append(wan.get("index")).append("_").append(wan.get("servicemode")).append("_")
                            .append("bridge".equals(wan.get("mode")) ? "B" : "R").append("_VID_").append(wan.get("vlan"))
                            .append(" ").append(wan.get("name")).append(" IPoE ").append(wan.get("vlan")).append(" Connected\r\n");
                }
                return sb.toString();
            case "active":
                if (w.length >= 2 && ("gpon".equals(w[1]) || "epon".equals(w[1]))) {
                    onu.store().put("active", w[1].toUpperCase());
                    return "SUCCESS";
                }
                if (w.length >= 2 && "showreal".equals(w[1])) {
                    return "Real active: " + (isEpon(onu) ? "EPON" : "GPON");
                }
                return "Active: " + onu.value("active", isEpon(onu) ? "EPON" : "GPON");
            case "pspctl":
                if (w.length >= 4) {
                    onu.store().put("RdpaWanType", w[3]);
                }
                return "";
            case "testmode":
                if (w.length >= 2) {
                    onu.store().put("testmode", w[1]);
                    return "";
                }
                return onu.value("testmode", "0");
            case "register": // with no arguments: the LOID set on the ONU
                {
                    onu.store().put("register.loid", w.length >= 2 ? w[1] : onu.value("loid", ""));
                    onu.store().put("register.password", w.length > 2 ? w[2] : onu.value("loid.password", ""));
                    onu.store().put("InternetGatewayDevice.X_CT-COM_UserInfo.Status", "0");
                    onu.store().put("InternetGatewayDevice.X_CT-COM_UserInfo.Result", "1");
                }
                return "";
            case "save":
                onu.store().put("saved", "1");
                return "config saved";
            case "restoredefault":
                onu.store().keySet().retainAll(java.util.Arrays.asList("pon", "active", "RdpaWanType")); // flash settings stay
                onu.wans().clear();
                onu.store().put(DI + "ResetFlag", "1");
                bootPonType(onu);
                return "The system shell is being reset. Please wait...";
            case "tftp":
                onu.store().put("tftp", cmd);
                return "SUCCESS";
            case "omci":
                return "SUCCESS";
            case "reboot":
                onu.store().put("rebooted", "1");
                bootPonType(onu);
                return "";
            case "sh":
            case "exit":
                return "";
            case "eponctl":
                return "llid: 1";
            case "getregState": // StOnuInspect stack: the ACS registration progress
                return frameworkBRegState(onu);
            default:
                return cmd + ": command not found";
        }
    }

    /** StOnuInspect stack: registration progress from the state "register" leaves (X_CT-COM_UserInfo.Status/Result) */
    private static String frameworkBRegState(OnuShellStub onu) {
        if (onu.store().get("register.loid") == null) {
            return "REGISTER_POK";
        }
        String status = onu.value("InternetGatewayDevice.X_CT-COM_UserInfo.Status", "");
        String result = onu.value("InternetGatewayDevice.X_CT-COM_UserInfo.Result", "");
        return "0".equals(status) ? ("1".equals(result) ? "REGISTER_OK" : "REGISTER_OK_DOWN_BUSINESS") : "REGISTER_OLT";
    }

    /** After a reboot or restore the ONU comes up in the PON type last written with "pspctl set RdpaWanType" */
    private static void bootPonType(OnuShellStub onu) {
        String type = onu.store().get("RdpaWanType");
        if (type != null) {
            onu.store().put("pon", type.toUpperCase());
        }
    }

    private static boolean isEpon(OnuShellStub onu) {
        return "EPON".equals(onu.value("pon", "GPON"));
    }

    private static String defaultOf(String path) {
        switch (path) {
            case DI + "ResetFlag":
                return "0";
            case "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates":
                return "1";
            case "InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState":
                return "Inform_Success";
            case "InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState":
                return "CONN_REQ_SUCCESS";
            case "InternetGatewayDevice.X_CT-COM_UserInfo.Status":
                return "99";
            case "InternetGatewayDevice.X_CT-COM_UserInfo.Result":
                return "99";
            case "InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber":
                return "2";
            default:
                if (path.endsWith(".AllocId")) {
                    return String.valueOf(256 + path.replaceAll("\\D", "").length());
                }
                return "";
        }
    }

    private static String loid(OnuShellStub onu, String[] w) {
        if (w.length >= 2 && "show".equals(w[1])) {
            String pwd = onu.value("loid.password", "");
            return "LOID: " + onu.value("loid", "") + "\r\nPassword: " + (pwd.isEmpty() ? "\"\"" : pwd);
        }
        if (w.length >= 2 && "showauthstatus".equals(w[1])) {
            return "LOID Auth : " + (onu.value("loid", "").isEmpty() ? "FAIL" : "SUCCESS");
        }
        if (w.length >= 3 && "--loid".equals(w[1])) {
            onu.store().put("loid", w[2]);
            onu.store().put("loid.password", w.length >= 5 && "--password".equals(w[3]) ? w[4] : "");
            return "SUCCESS";
        }
        return "FAIL";
    }

    private static String laser(String[] w) {
        String what = w.length >= 2 ? w[1] : "";
        String how = w.length >= 3 ? w[2] : "";
        if ("power".equals(what) && "--rxread".equals(how)) {
            // the value on its own line: the StOnuInspect stack's LaserRxQuery reads the whole line as the number
            return "Rx Optical Power:\r\n-18.200 dBm";
        }
        if ("power".equals(what) && "--txread".equals(how)) {
            return "Tx Optical Power:\r\n2.150 dBm";
        }
        if ("temperature".equals(what)) {
            return "Temperature = 45 c";
        }
        if ("voltage".equals(what)) {
            return "Voltage = 3300 mV";
        }
        if ("txbias".equals(what)) {
            return "Bias = 12 uA";
        }
        return "FAIL";
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> wans(OnuShellStub onu) {
        return onu.wans();
    }

    private static String ctwan(OnuShellStub onu, String cmd, String[] w) {
        String sub = w.length >= 2 ? w[1] : "";
        List<Map<String, String>> wans = wans(onu);
        switch (sub) {
            case "add": {
                Map<String, String> wan = new LinkedHashMap<>();
                for (int i = 2; i + 1 < w.length; i += 2) {
                    String key = w[i].replace("--", "");
                    wan.put(key, w[i + 1]);
                    if ("ipaddr".equals(key) && i + 2 < w.length && !w[i + 2].startsWith("--")) {
                        wan.put("netmask", w[i + 2]);
                        i++;
                    }
                }
                String service = wan.get("servicemode"); // listed in the ONU's own spelling, whatever the case sent
                if (service != null) {
                    wan.put("servicemode", "OTHER".equalsIgnoreCase(service) ? "Other" : service.toUpperCase());
                }
                int index = 1;
                List<String> names = new ArrayList<>();
                for (Map<String, String> other : wans) {
                    index = Math.max(index, Integer.parseInt(other.get("index")) + 1);
                    names.add(other.get("name"));
                }
                wan.put("index", String.valueOf(index));
                int ppp = 0; // the lowest PPP interface free, a deleted WAN's among them
                while (names.contains("ppp" + ppp)) {
                    ppp++;
                }
                String port = "gpon".equals(wan.get("uplink")) ? "veip0" : "epon0";
                wan.put("name", "pppoe".equals(wan.get("waniptype")) ? "ppp" + ppp : port + "." + index);
                wans.add(wan);
                return "SUCCESS";
            }
            case "delete":
                for (Map<String, String> wan : new ArrayList<>(wans)) {
                    if (w.length >= 3 && wan.get("name").equals(w[2])) {
                        wans.remove(wan);
                        return "SUCCESS";
                    }
                }
                return "FAIL";
            case "showstatus": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, String> wan : wans) {
                    sb.append("index: ").append(wan.get("index")).append("\r\n");
                    sb.append("name: ").append(wan.get("name")).append("\r\n");
                    sb.append("servicemode: ").append(wan.get("servicemode")).append("\r\n");
                    sb.append("mode: ").append(wan.get("mode")).append("\r\n");
                    if (wan.containsKey("waniptype")) {
                        sb.append("waniptype: ").append(wan.get("waniptype")).append("\r\n");
                    }
                    sb.append("vid: ").append(wan.get("vlan")).append("\r\n");
                    if (wan.containsKey("ctmulticastvlan")) {
                        sb.append("ctmulticastvlan: ").append(wan.get("ctmulticastvlan")).append("\r\n");
                    }
                    if (wan.containsKey("username")) {
                        sb.append("username: ").append(wan.get("username")).append("\r\n");
                        sb.append("password: ").append(wan.get("password")).append("\r\n");
                    }
                    if (wan.containsKey("ipaddr")) {
                        sb.append("ipaddr: ").append(wan.get("ipaddr")).append("\r\n");
                        sb.append("netmask: ").append(wan.get("netmask")).append("\r\n");
                        sb.append("gateway: ").append(wan.get("gateway")).append("\r\n");
                        sb.append("primarydns: ").append(wan.get("primarydns")).append("\r\n");
                    }
                    sb.append("status: ").append(wan.containsKey("status") ? wan.get("status") : "Connected").append("\r\n");
                }
                return sb.toString();
            }
            case "showstats":
                return "TxPackets: " + onu.value("stats", "1200") + "\r\nRxPackets: " + onu.value("stats", "1200")
                        + "\r\nRxDropPackets: 3\r\nTxDropPackets: 4\r\nRxBytes: 99000\r\nTxBytes: 88000";
            case "resetstats":
                onu.store().put("stats", "0");
                return "SUCCESS";
            default:
                return "FAIL";
        }
    }

    static String unquote(String v) {
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("'\\''", "'");
        }
        return v;
    }
}
