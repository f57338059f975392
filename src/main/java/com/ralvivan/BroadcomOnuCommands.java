/*
 * Drives an optical network unit by sending it numbered commands. Each public method builds a
 * fresh request map: the command type is always singleton, key_cmd_id holds an OnuCmdId ordinal,
 * and parameters go under named keys. The map is handed to the inherited execCheck, which returns
 * success, or to execCmd, whose result map is read by key and cast. Some operations chain
 * commands. addWan reads the current WAN list before it adds a WAN and saves the config.
 * createWanInstance finds a TR069 WAN and then sends five ACS settings. reboot and factoryReset
 * choose between a device command and cutting the power, based on OnuCmdUtil.getOnuVersion. The
 * only field is a log tag, so calls share no mutable state.
 */
package com.ralvivan;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuPowerManager;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BroadcomOnuCommands extends BaseOnuCmdUtil {

    /**
     * Tag for the LogUtil calls in addWan, getWanStatus, the OMCI methods and resetPonStats; it is
     * the class's only field, so nothing else carries over between calls.
     */
    private final String logTag = "OnuCmdsUtilsBroadcom";

    /**
     * 更新loid+password
     */
    @Override
    public boolean setUserCredentials(String loid, String pwd) throws Exception {
        // Stays false when loid is empty, so no command is sent and the caller gets failure rather
        // than an exception.
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(loid)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_SET_LOID_PWD.ordinal());
            map.put("key_param_epon_loid", loid);
            // An empty password leaves its key out of the request entirely instead of sending an
            // empty value.
            if (!TextUtils.isEmpty(pwd)) {
                map.put("key_param_onu_loid_pwd", pwd);
            }
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * 设置基础MAC地址
     */
    @Override
    public boolean setHostname(String mac) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        boolean result = false;
        // An empty MAC sends nothing and returns false.
        if (!TextUtils.isEmpty(mac)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_SET_BASE_MAC.ordinal());
            map.put("key_param_epon_mac", mac);
            result = execCheck(map);
        }
        return result;
    }

    /**
     * Sends the same base-MAC command id as setHostname, but puts the MAC under a key chosen from
     * index; only index 1 is mapped to a named key here.
     */
    @Override
    public boolean setParam(int index, String mac) throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(mac)) {
            map.clear();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_SET_BASE_MAC.ordinal());
            String Key = "";
            switch (index) {
                case 1:
                    Key = "key_param_pon_mac1";
                    break;
            }
            map.put(Key, mac);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * 获取WAN连接列表
     */
    @Override
    public ArrayList<BeanOnuWanInstance> getWanInstances() throws Exception {
        ArrayList<BeanOnuWanInstance> listRet = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_WAN_INFO.ordinal());
        // execCmd can return null, which is checked here; the method then returns an empty list
        // instead of failing.
        HashMap<String, Object> temp = execCmd(map);
        if (temp != null) {
            // Unchecked cast: the response must hold a collection of BeanOnuWanInstance under this
            // key, or the copy fails.
            listRet.addAll((Collection<BeanOnuWanInstance>) temp.get("key_param_wan_instance_list"));
        }
        return listRet;
    }

    /**
     * Same flow as getWanInstances, but with the WAN-name command and the
     * key_param_wan_instance_list_named result key.
     */
    public ArrayList<BeanOnuWanInstance> getWanNames() throws Exception {
        ArrayList<BeanOnuWanInstance> listRet = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_WAN_NAME.ordinal());
        HashMap<String, Object> temp = execCmd(map);
        if (temp != null) {
            listRet.addAll((Collection<BeanOnuWanInstance>) temp.get("key_param_wan_instance_list_named"));
        }
        return listRet;
    }

    /**
     * Always returns a state and never throws: a failed command, a null response map (its
     * NullPointerException is caught) or a missing value all fall back to UNKNOWN_ERROR.
     */
    public ConstOnu.ReportState getTr069InformState() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069_STATUS_INFORM.ordinal());
        ConstOnu.ReportState state;
        try {
            state = (ConstOnu.ReportState) execCmd(map).get("key_param_tr069_inform_state");
            if (state != null) {
                return state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        state = ConstOnu.ReportState.UNKNOWN_ERROR;
        return state;
    }

    /**
     * Parses the status text as an int, so "2" gives 2. An empty value, non-numeric text or any
     * exception from the command gives -1.
     */
    public int getAcsRegisterUserStatus() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_CHECK_ACS_REGISTE.ordinal());
        try {
            String userStatus = (String) execCmd(map).get("key_param_onu_register_user_status");
            if (!TextUtils.isEmpty(userStatus)) {
                return Integer.parseInt(userStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 桥接模式只支持INTERNET和其它类型的服务,
     * 每种服务只能创建一个连接(其它类型的服务除外),添加成功后保存配置.
     */
    @Override
    public boolean addWan(BeanOnuWanInstance instance) throws Exception {

        // Stays false on every rejection path, and when instance is null, so nothing is sent in
        // those cases.
        boolean bRet = false;
        if (instance != null) {
            ConstOnu.NetMode mode = instance.getNetMode();
            List<ConstOnu.BusinessMode> bModes = instance.getBusinessMode();
            if (bModes != null) {
                // In bridge mode every business mode must be INTERNET or OTHER. For example,
                // bridge with [INTERNET, VOIP] returns false at VOIP before the device is queried.
                if (mode == ConstOnu.NetMode.ONU_NET_BRIDGE) {
                    for (ConstOnu.BusinessMode m : bModes) {
                        if (!(m == ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET || m == ConstOnu.BusinessMode.ONU_BUSINESS_OTHER)) {
                            return bRet;
                        }
                    }
                }
            }
            // Gathers the business modes already used by all WANs on the device, so the next loop
            // can enforce one connection per service.
            HashSet<ConstOnu.BusinessMode> hsMode = new HashSet<>();
            ArrayList<BeanOnuWanInstance> wl = getWanInstances();
            for (BeanOnuWanInstance bi : wl) {
                List<ConstOnu.BusinessMode> lModes = bi.getBusinessMode();
                for (ConstOnu.BusinessMode m : lModes) {
                    hsMode.add(m);
                }
            }
            List<ConstOnu.BusinessMode> lModes = instance.getBusinessMode();
            // Each non-OTHER mode of the new instance must be absent from the set; add returns
            // false when it is already there. For example, if the device already has an INTERNET
            // WAN, a new [INTERNET] instance is refused, and [INTERNET, INTERNET] is refused on
            // the second entry. OTHER modes never block.
            for (ConstOnu.BusinessMode m : lModes) {
                if (!(m == ConstOnu.BusinessMode.ONU_BUSINESS_OTHER)) {
                    if (!hsMode.add(m)) {
                        return bRet;
                    }
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_param_wan_instance", instance);
            // The net mode picks the command id, while the whole instance travels in the request
            // under key_param_wan_instance.
            switch (mode) {
                case ONU_NET_STATIC:
                    map.put("key_cmd_id", OnuCmdId.EG_SET_WAN_STATIC.ordinal());
                    break;
                case ONU_NET_DHCP:
                    map.put("key_cmd_id", OnuCmdId.EG_SET_WAN_DHCP.ordinal());
                    break;
                case ONU_NET_BRIDGE:
                    map.put("key_cmd_id", OnuCmdId.EG_SET_WAN_BRIDGE.ordinal());
                    break;
                case ONU_NET_PPPOE:
                    map.put("key_cmd_id", OnuCmdId.EG_SET_WAN_PPPOE.ordinal());
                    break;
                default:
                    LogUtil.debug(logTag, "没有wan连接类型");
            }

            // The config is saved only after a successful add; the result of saveConfig does not
            // change the returned value.
            bRet = execCheck(map);
            if (bRet) {
                saveConfig();
            }
        }
        return bRet;
    }

    /**
     * 删除指定的WAN设置
     */
    @Override
    public boolean deleteWan(String instanceName) throws Exception {
        // A null or empty name throws instead of returning false.
        if (TextUtils.isEmpty(instanceName)) {
            throw new IllegalArgumentException();
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId.EG_DEL_WAN_INSTANCE.ordinal());
        param.put("key_param_wan_instance_name", instanceName);
        return execCheck(param);
    }

    /**
     * 设置GPON SN和密码
     */
    @Override
    public boolean addWanInstance(String snPrefix, String sn, String snPwd) throws Exception {
        // Delegates entirely to setGponSnAndPassword; the result is that of the password command.
        return setGponSnAndPassword(snPrefix, sn, snPwd);
    }

    private boolean setGponSnAndPassword(String snPrefix, String sn, String snPwd) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The serial command is sent only when both prefix and serial are non-empty. Its result is
        // ignored, so the return value reflects only the password command below.
        if (!TextUtils.isEmpty(snPrefix) && !TextUtils.isEmpty(sn)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.G_SET_GPON_SN.ordinal());
            map.put("key_param_gpon_sn_prefix", snPrefix);
            map.put("key_param_gpon_sn", sn);
            execCheck(map);
        }
        // Clearing stops the password command from carrying the serial keys.
        map.clear();
        // The password command is sent even when snPwd is empty, just without the password key.
        if (!TextUtils.isEmpty(snPwd)) {
            map.put("key_param_gpon_sn_pwd", snPwd);
        }
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_SET_GPON_PASSWORD.ordinal());
        return execCheck(map);
    }

    /**
     * 设置TR069的OUI和SN
     */
    @Override
    public boolean setPppCredentials(String tr069Oui, String tr069Sn) throws Exception {
        // The two commands run independently. When both run, the result is that of the serial
        // command; when both inputs are empty, the result is false.
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(tr069Oui)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            map.put("key_param_cpe_oui", tr069Oui);
            bRet = execCheck(map);
        }
        if (!TextUtils.isEmpty(tr069Sn)) {
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_SET_CPE_SN.ordinal());
            map.put("key_param_cpe_sn", tr069Sn);
            bRet = execCheck(map);
        }
        return bRet;
    }

    /**
     * 在第一个TR069类型的WAN连接上设置acs参数
     *
     * @param url          acs url
     * @param user         acs 用户名
     * @param pwd          acs 密码
     * @param fReqUser     acs 客户端认证用户名
     * @param fReqPwd      acs 客户端认证密码
     */
    @Override
    public boolean createWanInstance(String url, String user, String pwd, String fReqUser, String fReqPwd) throws Exception {
        String wanInterfaceName = null;
        ArrayList<BeanOnuWanInstance> listWans = new ArrayList<>();
        listWans.addAll(getWanInstances());
        // The labelled break leaves both loops at the first WAN whose business modes include
        // TR069, so later TR069 WANs are ignored.
        wanLoop:
        for (BeanOnuWanInstance beanOnuWanInstance : listWans) {
            for (ConstOnu.BusinessMode mode : beanOnuWanInstance.getBusinessMode()) {
                if (mode == ConstOnu.BusinessMode.ONU_BUSINESS_TR069) {
                    wanInterfaceName = beanOnuWanInstance.getInstanceName();
                    break wanLoop;
                }
            }
        }
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<>();
        // Sends nothing and returns false unless url is non-empty and a TR069 WAN was found.
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(wanInterfaceName)) {
                map.put("key_param_wan_instance_name", wanInterfaceName);
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId.EG_SET_TR069ACS_URL.ordinal());
                map.put("key_param_tr069_acs_url", url);
                // Only the URL command names the WAN instance. The map is cleared before each
                // later command, and the results of the first four commands are ignored.
                execCheck(map);
                map.clear();
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId.EG_SET_TR069ACS_USERNAME.ordinal());
                map.put("key_param_tr069_acs_user", user);
                execCheck(map);
                map.clear();
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId.EG_SET_TR069ACS_PASSWORD.ordinal());
                map.put("key_param_tr069_acs_pwd", pwd);
                execCheck(map);
                map.clear();
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
                map.put("key_param_tr069_request_user", fReqUser);
                execCheck(map);
                map.clear();
                map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
                map.put("key_cmd_id", OnuCmdId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
                map.put("key_param_tr069_request_pwd", fReqPwd);
                // The return value comes only from this last command, the connection-request
                // password.
                bRet = execCheck(map);
            }
        }
        return bRet;
    }

    /**
     * 保存配置
     */
    @Override
    public boolean saveConfig() throws Exception {
        // Also called by addWan after a successful add.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_SET_SAVE_DB.ordinal());
        return execCheck(map);
    }

    /**
     * @return 光纤状态信息中不含Los时为true
     */
    @Override
    public boolean isLosAlarm() throws Exception {
        boolean bRet = false;
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_OPTICAL_STATE.ordinal());
        // The response is used without a null check, unlike in getWanInstances.
        HashMap<String, Object> linkState = execCmd(map);
        // Without the loss-info key the result stays false.
        if (linkState.containsKey("key_param_loss_info")) {
            bRet = !((String) linkState.get("key_param_loss_info")).contains("Los");
        }
        return bRet;
    }

    /**
     * V2.0版本通过命令重启,其它版本断电重启
     */
    @Override
    public boolean reboot() throws Exception {
        boolean result = false;
        // The version is read on every call, so one instance follows any change in the detected
        // ONU version.
        if (OnuCmdUtil.OnuVersion.V2_0 == OnuCmdUtil.getOnuVersion()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
            map.put("key_cmd_id", OnuCmdId.EG_REBOOT.ordinal());
            result = execCheck(map);
        } else {
            // The power path returns true without checking the device afterwards.
            powerCycle();
            result = true;
        }
        return result;
    }

    @Override
    public boolean factoryReset() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_RESET.ordinal());
        // The reset result is kept, but the 10 second pause and, for non-V2_0 units, the power
        // cycle happen whether or not it succeeded. The calling thread blocks at least 10 seconds,
        // or about 11 with the power cycle.
        boolean bRet = execCheck(map);
        SystemClock.sleep(10000);
        if (OnuCmdUtil.OnuVersion.V2_0 != OnuCmdUtil.getOnuVersion()) {
            powerCycle();
        }
        return bRet;
    }

    /**
     * Returns a separate copy of the LOID-info command's response map rather than the map execCmd
     * produced.
     */
    @Override
    public HashMap<String, Object> getPonStats() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        //用于收集信息的集合
        HashMap<String, Object> resCollect = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_LOID_INFO.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns a copy of the response to the laser receive command.
     */
    @Override
    public HashMap<String, Object> getDeviceInfo() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        //用于收集信息的集合
        HashMap<String, Object> resCollect = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_LASER_RX.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns a copy of the response to the base-MAC query.
     */
    @Override
    public HashMap<String, Object> getLanStatus() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        //用于收集信息的集合
        HashMap<String, Object> resCollect = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_BASE_MAC.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns the GPON serial number: the prefix is passed through
     * CmdResultParserBase.formatSnPrefix and the serial is appended. The same query is sent twice,
     * once for each value.
     */
    @Override
    public String getIpAddress() throws Exception {
        String snPrefix;
        String sn;
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_GPON_SN.ordinal());
        snPrefix = (String) execCmd(map).get("key_param_gpon_sn_prefix");
        sn = (String) execCmd(map).get("key_param_gpon_sn");
        return CmdResultParserBase.formatSnPrefix(snPrefix) + sn;
    }

    /**
     * Same two queries as getIpAddress, but the prefix is joined to the serial without formatting.
     */
    @Override
    public String getHostName() throws Exception {
        String snPrefix;
        String sn;
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_GPON_SN.ordinal());
        snPrefix = (String) execCmd(map).get("key_param_gpon_sn_prefix");
        sn = (String) execCmd(map).get("key_param_gpon_sn");
        return snPrefix + sn;
    }

    /**
     * @return TR069 acs配置信息
     */
    @Override
    public HashMap<String, Object> getVoipInfo() throws Exception {
        // Merges the responses of five TR069 ACS read commands (URL, user, password and the two
        // connection-request credentials) into one map; a later response replaces an earlier value
        // under the same key.
        HashMap<String, Object> map = new HashMap<>();
        //用于收集信息的集合
        HashMap<String, Object> resCollect = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069ACS_URL.ordinal());
        resCollect.putAll(execCmd(map));
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069ACS_USERNAME.ordinal());
        resCollect.putAll(execCmd(map));
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069ACS_PASSWORD.ordinal());
        resCollect.putAll(execCmd(map));
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        resCollect.putAll(execCmd(map));
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns null, not an empty map, so callers must check for null.
     */
    @Override
    public HashMap<String, Object> getWifiInfo() throws Exception {
        return null;
    }

    /**
     * Merges the manufacturer OUI and CPE serial responses into one map.
     */
    @Override
    public HashMap<String, Object> getDeviceStatus() throws Exception {
        HashMap<String, Object> resCollect = new HashMap<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        resCollect.putAll(execCmd(map));
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_CPE_SN.ordinal());
        resCollect.putAll(execCmd(map));
        return resCollect;
    }

    /**
     * Returns the partition reported by the active-show command under
     * key_param_broadcom_partition. getActivePartition uses a separate command and result key.
     */
    @Override
    public OnuState.ONUTYPE getOnuType() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_ACTIVE_SHOW.ordinal());
        return (OnuState.ONUTYPE) execCmd(map).get("key_param_broadcom_partition");
    }

    @Override
    public OnuState.ONUTYPE getActivePartition() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_ACTIVE_SHOW_REAL.ordinal());
        return (OnuState.ONUTYPE) execCmd(map).get("key_param_broadcom_real_partition");
    }

    /**
     * Returns the LLID string from the EPON PON-info command.
     */
    @Override
    public String getSoftwareVersion() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.E_GET_PON_INFO_LLID.ordinal());
        return (String) execCmd(map).get("key_param_llid");
    }

    /**
     * Reads the T-CONT count, then the alloc id of each T-CONT from 1 to count. A count of 3 gives
     * calls with 1, 2 and 3; a count of 0 gives an empty list. An exception stops the loop and
     * returns the ids gathered so far.
     */
    @Override
    public ArrayList<Integer> getSlotIds() {
        ArrayList<Integer> ret = new ArrayList<>();
        try {
            int max = getTcontCount();
            for (int i = 1; i <= max; i++) {
                ret.add(getTcontAllocId(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private int getTcontCount() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_PON_TCONT_COUNT.ordinal());
        // The cast unboxes the value, so a missing count throws NullPointerException; getSlotIds
        // catches it.
        return (int) execCmd(map).get("key_param_tcont_count");
    }

    private int getTcontAllocId(int tcontNum) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_PON_TCONT_ALLOCID.ordinal());
        // T-CONT numbers are 1-based, matching the loop in getSlotIds.
        map.put("key_param_tcont_num", tcontNum);
        return (int) execCmd(map).get("key_param_tcount_allocid");
    }

    /**
     * Two steps in a fixed order: the partition activation command, whose result is ignored, then
     * switchOnuType with the same type, whose result is returned.
     */
    @Override
    public boolean setOnuType(OnuState.ONUTYPE type) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_ACTIVE_PARTITION.ordinal());
        map.put("key_param_broadcom_partition", type);
        execCheck(map);
        return switchOnuType(type);
    }

    /**
     * Sends the target partition and image name together in one TFTP update command; the result is
     * returned as is.
     */
    @Override
    public boolean setVersion(OnuState.ONUTYPE type, String imageName) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_TFTP_UPDATE_VERSION.ordinal());
        map.put("key_param_broadcom_partition", type);
        map.put("key_param_broadcom_update_image_name", imageName);
        return execCheck(map);
    }

    @Override
    public boolean switchOnuType(OnuState.ONUTYPE type) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        map.put("key_param_broadcom_partition", type);
        return execCheck(map);
    }

    /**
     * Stores the given WanType under the LAN-mode key of the LAN-mode set command.
     */
    @Override
    public boolean setAcsConfig(ConstOnu.WanType mode) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_SET_LANMODE.ordinal());
        map.put("key_param_lan_mode", mode);
        return execCheck(map);
    }

    @Override
    public ConstOnu.WanType getAcsConfig() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> resCollect = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_LANMODE.ordinal());
        resCollect.putAll(execCmd(map));
        // A response without the LAN-mode key gives WanType.UNKNOWN instead of null.
        return resCollect.containsKey("key_param_lan_mode") ? (ConstOnu.WanType) resCollect.get("key_param_lan_mode") : ConstOnu.WanType.UNKNOWN;
    }

    @Override
    public HashMap<String, Object> getWanStatus() throws Exception {
        // Returns the raw response map of the ACS registration query without reading it.
        LogUtil.debug(logTag, "获取ACS注册状态 ... ");
        HashMap<String, Object> map = new HashMap<>();
        map.clear();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_ACS_REGISTE.ordinal());
        return execCmd(map);
    }

    @Override
    public boolean setDns(String loid, String pwd) throws Exception {
        // loid is required; a null or empty value throws.
        if (TextUtils.isEmpty(loid)) {
            throw new IllegalArgumentException("loid==null");
        }
        if (TextUtils.isEmpty(pwd)) {
            // A null or empty password becomes "" and is then trimmed, so " 1234 " is sent as
            // "1234". The password key is always present here, unlike in setUserCredentials.
            pwd = "";
        }
        pwd = pwd.trim();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_param_epon_loid", loid);
        map.put("key_param_onu_loid_pwd", pwd);
        map.put("key_cmd_id", OnuCmdId.EG_SET_ACS_REGISTE.ordinal());
        return execCheck(map);
    }

    @Override
    public boolean isPonStatOk() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        // Success is just the result of the heartbeat command.
        map.put("key_cmd_id", OnuCmdId.EG_HEARTBEAT.ordinal());
        return execCheck(map);
    }

    /**
     * GPON注册状态(gpon status)
     */
    @Override
    public ConstOnu.RegState getAlarmState() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_GPON_REG.ordinal());
        // Returns null when the response holds no registration state.
        return (ConstOnu.RegState) execCmd(map).get("key_param_gpon_reg_state");
    }

    /**
     * GPON LOID认证状态
     */
    @Override
    public ConstOnu.AuthState getDevState() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_GET_LOID_AUTH.ordinal());
        // Returns null when the response holds no authentication state.
        return (ConstOnu.AuthState) execCmd(map).get("key_param_gpon_auth_state");
    }

    /**
     * EPON注册认证状态
     */
    @Override
    public ConstOnu.RegisterStatusAlt getLinkSpeed() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.E_GET_EPON_REG.ordinal());
        // Registration is checked first by reference against LinkState.Up; any other value,
        // including a missing one, returns unregistered without the second query.
        if (execCmd(map).get("key_param_epon_reg_state") != ConstOnu.LinkState.Up) {
            return ConstOnu.RegisterStatusAlt.ONU_UNREGISTERED_UNAUTHENTICATED;
        }
        // The same map is reused and only the command id is replaced, so the type key carries
        // over.
        map.put("key_cmd_id", OnuCmdId.E_GET_LOID_AUTH.ordinal());
        return execCmd(map).get("key_param_epon_auth_state") == ConstOnu.AuthStatus.ONU_AUTHENTICATED
                ? ConstOnu.RegisterStatusAlt.ONU_REGISTERED_AUTHENTICATED
                : ConstOnu.RegisterStatusAlt.ONU_REGISTERED_UNAUTHENTICATED;
    }

    /**
     * 打开OMCI debug
     */
    public boolean enableOmciDebug() throws Exception {
        // Logged at warn level so that turning on OMCI debug shows in the logs.
        LogUtil.warn(logTag, "打开了OMCI debug ... ");
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_SET_OMCI_DEBUG.ordinal());
        return execCheck(map);
    }

    /**
     * 开始传输OMCI Log文件到指定的服务器
     */
    public boolean pullOmciLog(String tftpServerIp) throws Exception {
        LogUtil.warn(logTag, "开始传输OMCI Log文件 ... ");
        HashMap<String, Object> map = new HashMap<>();
        // The server address is passed as given.
        map.put("key_param_host_ip", tftpServerIp);
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.G_SET_PULL_OMCI.ordinal());
        return execCheck(map);
    }

    /**
     * 打开光纤映射
     */
    @Override
    public boolean resetPonStats() throws Exception {
        // Sends the optical-to-LAN mapping command and returns its result.
        LogUtil.warn(logTag, "打开光纤映射 ... ");
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        return execCheck(map);
    }

    @Override
    public String getSerialNumber() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_cmd_type", ConstOnu.ExecType.CMD_EXEC_TYPE_SINGLETON);
        map.put("key_cmd_id", OnuCmdId.EG_GET_ACCESS_TYPE.ordinal());
        // Returns the access-type string from the response, or null when it is absent.
        return (String) execCmd(map).get("key_param_accesstype");
    }

    /**
     * Power off, wait one second, then power on through the ONU2Pin. reboot and factoryReset use
     * it for units that are not V2_0, and it blocks the caller for about a second.
     */
    private void powerCycle() {
        OnuPowerManager power = OnuPowerManager.getInstance();
        power.powerOff();
        SystemClock.sleep(1000);
        power.powerOn(DeviceController.PinType.ONU2Pin);
    }
}
