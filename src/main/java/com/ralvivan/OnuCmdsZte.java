/*
 * Turns each high-level ONU operation into one or more commands run through the base class. Each
 * method fills a fresh HashMap with the singleton exec type under key_cmd_type, an OnuCmdId3
 * ordinal under key_cmd_id and any key_param_* arguments. It then passes the map to execCheck for
 * a boolean outcome or to execCmd for a result map. Multi-step setters reuse one map, clearing it
 * between commands, and some send a later step only if an earlier one succeeded. Readers cast
 * values out of the result map by key. The shared state is the log tag and the OnuState singleton
 * consulted in isRegistered.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class OnuCmdsZte extends BaseOnuCmdUtil {
    /**
     * Tag passed to every LogUtil.debug call in this class.
     */
    private final String logTag = "OnuCmdsUtilsZTE";

    /**
     * Sends the LOID first and the password second; the password command is skipped and false
     * returned when loid is empty or null or when the LOID command fails. Once the LOID step
     * succeeds, a null pwd throws NullPointerException at pwd.length().
     */
    @Override
    public boolean setUserCredentials(String loid, String pwd) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(loid)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_LOID.ordinal());
            map.put("key_param_epon_loid", loid);
            bRet = execCheck(map);
        }
        if (bRet) {
            // An empty password is sent as the four-character text "null", not as an empty value;
            // setDns handles the same case differently.
            if (pwd.length() < 1) pwd = "null";
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_LOID_PWD.ordinal());
            map.put("key_param_onu_loid_pwd", pwd);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * Sends mac under key_param_epon_mac with command E_SET_MAC; an empty or null mac sends
     * nothing and returns false.
     */
    @Override
    public boolean setHostname(String mac) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean result = false;

        if (!TextUtils.isEmpty(mac)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.E_SET_MAC.ordinal());
            map.put("key_param_epon_mac", mac);
            result = execCheck(map);
        }
        return result;
    }


    /**
     * Sends the parameterless EG_SET_OPTICAL_MAPPING_TO_LAN command and returns execCheck's result
     * unchanged.
     */
    @Override
    public boolean resetPonStats() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        return execCheck(map);
    }

    /**
     * The WanType enum object itself, not its ordinal or name, goes under key_param_lan_mode;
     * getAcsConfig reads the same key back and casts it to WanType.
     */
    @Override
    public boolean setLanMode(ConstOnu.WanType mode) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_LANMODE.ordinal());
        map.put("key_param_lan_mode", mode);
        return execCheck(map);
    }


    /**
     * Sends the OUI and then the SN, each only when its argument is non-empty. The SN step does
     * not depend on the OUI result, so the return value is the last command sent. For example, OUI
     * fails and SN succeeds gives true; both arguments empty gives false.
     */
    @Override
    public boolean setPppCredentials(String tr069Oui, String tr069Sn) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(tr069Oui)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_TR069_OUI.ordinal());
            map.put("key_param_cpe_oui", tr069Oui);
            bRet = execCheck(map);
        }
        if (!TextUtils.isEmpty(tr069Sn)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_TR069_SN.ordinal());
            map.put("key_param_cpe_sn", tr069Sn);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * Sends request user and password together in one EG_SET_TR069REQUEST_INFO command, only when
     * both are non-empty; otherwise it returns false without sending. String.isEmpty is used, so a
     * null argument throws NullPointerException instead of being skipped.
     */
    private boolean setTr069RequestInfo(String user, String pwd) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!user.isEmpty() && !pwd.isEmpty()) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_TR069REQUEST_INFO.ordinal());
            map.put("key_param_tr069_request_user", user);
            map.put("key_param_tr069_request_pwd", pwd);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * Sends url, user and pwd in one EG_SET_TR069ACS_INFO command, then the request credentials
     * through setTr069RequestInfo. An empty url sends nothing and returns false. user and pwd are
     * sent as given, even if empty. Empty fReqUser or fReqPwd makes the second step return false,
     * so the call reports false although the ACS command already succeeded.
     */
    @Override
    public boolean createWanInstance(
            String url,
            String user,
            String pwd,
            String fReqUser,
            String fReqPwd) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(url)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_TR069ACS_INFO.ordinal());
            map.put("key_param_tr069_acs_url", url);
            map.put("key_param_tr069_acs_user", user);
            map.put("key_param_tr069_acs_pwd", pwd);
            bRet = execCheck(map);
            // The request-info step runs only after the ACS command succeeded, and its result
            // replaces bRet.
            if (bRet) bRet = setTr069RequestInfo(fReqUser, fReqPwd);
        }
        return bRet;
    }

    /**
     * Sends EG_SET_SAVE_DB, the same command addWan issues after a successful WAN add, and returns
     * its result.
     */
    @Override
    public boolean reboot() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_SAVE_DB.ordinal());
        return execCheck(map);
    }

    /**
     * Sends mac under one of five slot keys picked by index; for example, index 3 puts mac under
     * key_param_pon_mac3 with command EG_SET_WAN_MAC. mac is checked with String.isEmpty, so null
     * throws NullPointerException, and an empty mac returns false without sending.
     */
    @Override
    public boolean setParam(int index, String mac) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!mac.isEmpty()) {
            String Key = "";
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_WAN_MAC.ordinal());
            switch (index) {
                case 1: {
                    Key = "key_param_pon_mac1";
                    break;
                }
                case 2: {
                    Key = "key_param_pon_mac2";
                    break;
                }
                case 3: {
                    Key = "key_param_pon_mac3";
                    break;
                }
                case 4: {
                    Key = "key_param_pon_mac4";
                    break;
                }
                case 5: {
                    Key = "key_param_pon_mac5";
                    break;
                }
                default:
                    break;
            }
            map.put(Key, mac);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * Picks the command id from the instance's NetMode and passes the whole BeanOnuWanInstance
     * under key_param_wan_instance; for example, ONU_NET_PPPOE selects EG_SET_WAN_PPPOE. A null
     * NetMode throws NullPointerException at the switch. The return value is the WAN command's
     * result only; the follow-up save's result is ignored.
     */
    @Override
    public boolean addWan(BeanOnuWanInstance instance) throws Exception {
        ConstOnu.NetMode mode = instance.getNetMode();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_param_wan_instance", instance);
        switch (mode) {
            case ONU_NET_STATIC: {
                map.put("key_cmd_id", OnuCmdId3.EG_SET_WAN_STATIC.ordinal());
                break;
            }
            case ONU_NET_DHCP: {
                map.put("key_cmd_id", OnuCmdId3.EG_SET_WAN_DHCP.ordinal());
                break;
            }
            case ONU_NET_BRIDGE: {
                map.put("key_cmd_id", OnuCmdId3.EG_SET_WAN_BRIDGE.ordinal());
                break;
            }
            case ONU_NET_PPPOE: {
                map.put("key_cmd_id", OnuCmdId3.EG_SET_WAN_PPPOE.ordinal());
                break;
            }
            // For any other mode key_cmd_id stays unset, and the map is still passed to execCheck
            // below.
            default:
                LogUtil.debug(logTag, "没有wan连接类型");
                break;
        }
        boolean bRet = execCheck(map);
        // 成功后保存配置
        if (bRet) {
            // Clearing drops the instance object and the WAN command id, so the save command
            // carries only its own two keys.
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.EG_SET_SAVE_DB.ordinal());
            execCheck(map);
        }
        return bRet;
    }


    /**
     * Throws IllegalArgumentException for an empty or null name before sending anything; otherwise
     * sends EG_DEL_WAN_INSTANCE with the name. Unlike addWan, no EG_SET_SAVE_DB follows.
     */
    @Override
    public boolean deleteWan(String instanceName) throws Exception {
        if (TextUtils.isEmpty(instanceName))
            throw new IllegalArgumentException();
        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId3.EG_DEL_WAN_INSTANCE.ordinal());
        param.put("key_param_wan_instance_name", instanceName);
        return execCheck(param);
    }


    /**
     * Sets SN prefix, SN and SN password in that order. The prefix and SN steps each run whenever
     * their argument is non-empty. The password is sent only if bRet is true at that point.
     * Example: prefix succeeds, sn empty, password given, so the password is sent because bRet
     * still holds the prefix result. With prefix and sn both empty, the password is skipped and
     * false returned. A null snPrefix throws at String.isEmpty.
     */
    @Override
    public boolean addWanInstance(String snPrefix, String sn, String snPwd) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!snPrefix.isEmpty()) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.G_SET_SN_PREFIX.ordinal());
            map.put("key_param_gpon_sn_prefix", snPrefix);
            bRet = execCheck(map);
        }
        if (!TextUtils.isEmpty(sn)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.G_SET_SN.ordinal());
            map.put("key_param_gpon_sn", sn);
            bRet = execCheck(map);
        }
        if (!TextUtils.isEmpty(snPwd)) {
            if (bRet) {
                map.clear();
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId3.G_SET_SN_PWD.ordinal());
                map.put("key_param_gpon_sn_pwd", snPwd);
                bRet = execCheck(map);
            }
        }
        return bRet;
    }

    /**
     * Returns false without sending anything unless OnuState reports both authenticated and
     * registered; only then does it run G_GET_GEMSTAT_START and return its execCheck result.
     */
    @Override
    public boolean isRegistered() throws Exception {
        boolean result = false;

        if (OnuState.getInstance().isAuthenticated()
                && OnuState.getInstance().isRegistered()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId3.G_GET_GEMSTAT_START.ordinal());
            result = execCheck(map);
        }
        return result;
    }

    /**
     * Sends G_GET_GEMSTAT_STOP unconditionally, with no OnuState gate, unlike the START command in
     * isRegistered.
     */
    @Override
    public boolean isEnabled() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_GEMSTAT_STOP.ordinal());
        return execCheck(map);
    }

    /**
     * Puts user, pwd and mac as the three key_param_pppoe_simu_* values of one EG_PPPOE_START
     * command; none is checked for emptiness or null here.
     */
    @Override
    public boolean setVlanConfig(String user, String pwd, String mac) throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId3.EG_PPPOE_START.ordinal());
        param.put("key_param_pppoe_simu_user", user);
        param.put("key_param_pppoe_simu_pwd", pwd);
        param.put("key_param_pppoe_simu_mac", mac);
        return execCheck(param);
    }

    /**
     * Sends EG_PPPOE_STOP, the counterpart of the EG_PPPOE_START command sent by setVlanConfig.
     */
    @Override
    public boolean saveConfig() throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId3.EG_PPPOE_STOP.ordinal());
        return execCheck(param);
    }

    /**
     * Sends loid and password together in one EG_SET_ACS_REGISTE command. An empty or null loid
     * throws IllegalArgumentException. The password is trimmed, so " abc " is sent as "abc". An
     * empty password is sent empty, not as "null" as in setUserCredentials.
     */
    @Override
    public boolean setDns(String loid, String pwd) throws Exception {
        if (TextUtils.isEmpty(loid)) throw new IllegalArgumentException("loid==null");
        // Turning null into "" first lets the trim below run without a NullPointerException.
        if (TextUtils.isEmpty(pwd))
            pwd = "";
        pwd = pwd.trim();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_param_epon_loid", loid);
        map.put("key_param_onu_loid_pwd", pwd);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_ACS_REGISTE.ordinal());
        return execCheck(map);
    }

    /**
     * Sends IP and Port as trace host values with EG_SET_TRACE_ENABLE; neither is validated, and
     * Port stays a String in the map.
     */
    @Override
    public boolean setGatewayIp(String IP, String Port) throws Exception {
        boolean bRet = false;

        LogUtil.debug(logTag, "TRACE_ Enable");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_ENABLE.ordinal());
        map.put("key_param_trace_host_ip", IP);
        map.put("key_param_trace_host_port", Port);
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Takes the same two trace host parameters as setGatewayIp but sends EG_SET_TRACE_DISABLE.
     */
    @Override
    public boolean setMacAddress(String IP, String Port) throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_TR069 ON");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_DISABLE.ordinal());
        map.put("key_param_trace_host_ip", IP);
        map.put("key_param_trace_host_port", Port);
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends the parameterless EG_SET_TRACE_TABLELIST_ON command; the boolean is execCheck's
     * outcome, not a state read back.
     */
    @Override
    public boolean activatePartition() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_ TableList");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_TABLELIST_ON.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_TR069_ON. The result is whether that command succeeded, not a queried
     * flag; isTr069Enabled sends the matching OFF command.
     */
    @Override
    public boolean isDhcpEnabled() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_TR069 ON");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_TR069_ON.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_TR069_OFF, the counterpart of the command in isDhcpEnabled, and returns
     * execCheck's result.
     */
    @Override
    public boolean isTr069Enabled() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_TR069 Off");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_TR069_OFF.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_OAM_ON; isBridgeMode sends the matching OFF command. The boolean reports
     * command success only.
     */
    @Override
    public boolean isWifiEnabled() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_OAM ON");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_OAM_ON.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_OAM_OFF, the counterpart of isWifiEnabled, and returns execCheck's
     * result.
     */
    @Override
    public boolean isBridgeMode() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_OAM OFF");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_OAM_OFF.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_OMCI_ON; isOpticalAlarm sends the matching OFF command. The boolean
     * reports command success only.
     */
    @Override
    public boolean isAcsRegistered() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_OMCI ON");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_OMCI_ON.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Sends EG_SET_TRACE_OMCI_OFF, the counterpart of isAcsRegistered, and returns execCheck's
     * result.
     */
    @Override
    public boolean isOpticalAlarm() throws Exception {
        boolean bRet;
        LogUtil.debug(logTag, "TRACE_OMCI ON");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_SET_TRACE_OMCI_OFF.ordinal());
        bRet = execCheck(map);
        return bRet;
    }

    /**
     * Reads link state through execCmd. Returns true only when key_param_loss_info is present and
     * its text does not contain "Los". A missing key gives false, and text containing "Los" gives
     * false. The check is case-sensitive, so "LOS" does not count as a match.
     */
    @Override
    public boolean isLosAlarm() throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LINK_STATE.ordinal());
        HashMap<String, Object> linkState = execCmd(map);
        if (linkState.containsKey("key_param_loss_info")) {
            String losInfo = (String) linkState.get("key_param_loss_info");
            if (!losInfo.contains("Los")) bRet = true;
            else bRet = false;
        }
        return bRet;
    }

    /**
     * Sends EG_REBOOT and ignores its result, then returns whatever the base class factoryReset
     * returns. If execCheck throws, the base call is never reached.
     */
    @Override
    public boolean factoryReset() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_REBOOT.ordinal());
        execCheck(map);
        return super.factoryReset();
    }

    /**
     * Sends EG_RESET and ignores its result, then blocks the calling thread for 10000 ms before
     * returning true, so the return value never reflects the command outcome. Avoid calling it on
     * a thread that must stay responsive.
     */
    @Override
    public boolean commitConfig() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_RESET.ordinal());
        execCheck(map);
        Thread.sleep(10000);
        return true;
    }

    /**
     * Copies the EG_GET_LOID_INFO result into a new HashMap with putAll, so later changes by the
     * caller do not touch the map execCmd returned.
     */
    @Override
    public HashMap<String, Object> getPonStats() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LOID_INFO.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Reads the LAN mode with EG_GET_LANMODE and returns the WanType stored under
     * key_param_lan_mode, or WanType.UNKNOWN when the key is absent; a present key with a null
     * value returns null.
     */
    @Override
    public ConstOnu.WanType getAcsConfig() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LANMODE.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect.containsKey("key_param_lan_mode") ? (ConstOnu.WanType) resCollect.get("key_param_lan_mode") : ConstOnu.WanType.UNKNOWN;
    }


    /**
     * Returns an empty list when execCmd returns null. Otherwise it adds every element under
     * key_param_wan_instance_list through a raw Collection cast. If that key is missing, addAll
     * receives null and throws NullPointerException.
     */
    @Override
    public ArrayList<BeanOnuWanInstance> getWanInstances() throws Exception {
        ArrayList<BeanOnuWanInstance> listRet = new ArrayList<BeanOnuWanInstance>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_WAN_INFO.ordinal());
        HashMap<String, Object> temp = execCmd(map);
        if (temp != null)
            listRet.addAll((Collection) temp.get("key_param_wan_instance_list"));
        return listRet;
    }

    /**
     * Queries one WAN by name and builds a new bean whose instance name is always the argument.
     * Every other field is set only when its key is in the result, so absent keys leave the bean's
     * defaults. The name goes under key_param_wan_instance, the key addWan uses for the whole
     * bean.
     */
    @Override
    public BeanOnuWanInstance getWanInstance(String in) throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId3.EG_GET_WAN_INSTANCE.ordinal());
        param.put("key_param_wan_instance", in);
        HashMap<String, Object> res = execCmd(param);
        BeanOnuWanInstance wanInstance = new BeanOnuWanInstance();
        wanInstance.setInstanceName(in);
        if (res.containsKey("key_param_wan_instance_name"))
            wanInstance.setName((String) res.get("key_param_wan_instance_name"));
        if (res.containsKey("key_param_wan_instance_netmode"))
            wanInstance.setNetMode((ConstOnu.NetMode) res.get("key_param_wan_instance_netmode"));
        if (res.containsKey("key_param_wan_instance_ip"))
            wanInstance.setIp((String) res.get("key_param_wan_instance_ip"));
        if (res.containsKey("key_param_wan_instance_netmask"))
            wanInstance.setMask((String) res.get("key_param_wan_instance_netmask"));
        if (res.containsKey("key_param_wan_instance_netgate"))
            wanInstance.setGate((String) res.get("key_param_wan_instance_netgate"));
        if (res.containsKey("key_param_wan_instance_dns1"))
            wanInstance.setDns1((String) res.get("key_param_wan_instance_dns1"));
        if (res.containsKey("key_param_wan_instance_dns2"))
            wanInstance.setDns2((String) res.get("key_param_wan_instance_dns2"));
        if (res.containsKey("key_param_wan_instance_conn_state")) {
            String connState = (String) res.get("key_param_wan_instance_conn_state");
            wanInstance.setConnState(connState);
        }
        if (res.containsKey("key_param_wan_instance_nat_enable")) {
        }
        // The VLAN id arrives as a String and is parsed with Integer.valueOf; non-numeric text
        // throws NumberFormatException.
        if (res.containsKey("key_param_wan_instance_vlan_id"))
            wanInstance.setVlanID(Integer.valueOf((String) res.get("key_param_wan_instance_vlan_id")));
        if (res.containsKey("key_param_wan_instance_vlan_tag"))
            wanInstance.setVlanMode((ConstOnu.VlanMode) res.get("key_param_wan_instance_vlan_tag"));
        // The business mode is stored through a raw List cast, so element types are not checked
        // here.
        if (res.containsKey("key_param_wan_instance_business_mode"))
            wanInstance.setBusinessMode((List) res.get("key_param_wan_instance_business_mode"));
        if (res.containsKey("key_param_wan_instance_ppppoe_user"))
            wanInstance.setPppoeUser((String) res.get("key_param_wan_instance_ppppoe_user"));
        if (res.containsKey("key_param_wan_instance_pppoe_pwd"))
            wanInstance.setPppoePwd((String) res.get("key_param_wan_instance_pppoe_pwd"));
        LogUtil.debug(logTag, "收到的wan：" + wanInstance.toString());
        return wanInstance;

    }

    /**
     * Returns the EG_GET_LINK_STATE map unchanged, without copying. The same command backs
     * isLosAlarm, getLinkSpeed, getAlarmState and getDevState, and each of those reads one key
     * from it.
     */
    @Override
    public HashMap<String, Object> getDeviceInfo() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LINK_STATE.ordinal());

        return execCmd(map);
    }

    /**
     * Copies the E_GET_MAC result into a new map rather than returning execCmd's map.
     */
    @Override
    public HashMap<String, Object> getLanStatus() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.E_GET_MAC.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Builds a serial from two reads, G_GET_SN_PREFIX then G_GET_SN, and returns
     * AbstractOnuCmd.formatSnPrefix(prefix) followed by sn. It differs from getHostName only in
     * formatting the prefix.
     */
    @Override
    public String getIpAddress() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_SN_PREFIX.ordinal());
        String snPrefix = (String) execCmd(map).get("key_param_gpon_sn_prefix");
        // Clearing before the second command keeps the first command id from lingering, although
        // put would overwrite key_cmd_id anyway.
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_SN.ordinal());
        String sn = (String) execCmd(map).get("key_param_gpon_sn");
        return AbstractOnuCmd.formatSnPrefix(snPrefix) + sn;
    }

    /**
     * Runs the same two reads as getIpAddress but concatenates the raw prefix: prefix "ABCD" and
     * sn "1234" give "ABCD1234". A null from either read is appended as the text "null".
     */
    @Override
    public String getHostName() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_SN_PREFIX.ordinal());
        String snPrefix = (String) execCmd(map).get("key_param_gpon_sn_prefix");
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_SN.ordinal());
        String sn = (String) execCmd(map).get("key_param_gpon_sn");
        return snPrefix + sn;
    }

    /**
     * Copies the G_GET_SN_PWD result into a new map.
     */
    @Override
    public HashMap<String, Object> getOpticalInfo() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.G_GET_SN_PWD.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Copies the EG_GET_TR069_OUISN result into a new map.
     */
    @Override
    public HashMap<String, Object> getDeviceStatus() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_TR069_OUISN.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Copies the EG_GET_TR069ACS_INFO result into a new map.
     */
    @Override
    public HashMap<String, Object> getVoipInfo() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_TR069ACS_INFO.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Copies the EG_GET_TR069REQUEST_INFO result into a new map.
     */
    @Override
    public HashMap<String, Object> getWifiInfo() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> resCollect = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_TR069REQUEST_INFO.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns the EG_GET_ACS_REGISTE map from execCmd directly, without the copy the neighbouring
     * readers make.
     */
    @Override
    public HashMap<String, Object> getWanStatus() throws Exception {
        LogUtil.debug(logTag, "获取ACS注册状态 ... ");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_ACS_REGISTE.ordinal());
        return execCmd(map);
    }

    /**
     * Casts key_param_epon_reg_auth_state from the link-state result to RegisterStatusAlt; an
     * absent key returns null.
     */
    @Override
    public ConstOnu.RegisterStatusAlt getLinkSpeed() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LINK_STATE.ordinal());
        return (ConstOnu.RegisterStatusAlt) execCmd(map).get("key_param_epon_reg_auth_state");
    }

    /**
     * Casts key_param_gpon_reg_state from the link-state result to RegState; an absent key returns
     * null.
     */
    @Override
    public ConstOnu.RegState getAlarmState() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LINK_STATE.ordinal());
        return (ConstOnu.RegState) execCmd(map).get("key_param_gpon_reg_state");
    }

    /**
     * Casts key_param_gpon_auth_state from the link-state result to AuthState; an absent key
     * returns null.
     */
    @Override
    public ConstOnu.AuthState getDevState() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_GET_LINK_STATE.ordinal());
        return (ConstOnu.AuthState) execCmd(map).get("key_param_gpon_auth_state");
    }


    /**
     * Always returns null without sending any command, so callers must handle null.
     */
    @Override
    public String getSerialNumber() throws Exception {
        return null;
    }

    /**
     * Sends EG_HEARTBEAT with no parameters, and execCheck's outcome is the whole answer.
     */
    @Override
    public boolean isPonStatOk() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId3.EG_HEARTBEAT.ordinal());
        return execCheck(map);
    }
}
