/*
 * Carries out ONU operations by building a request map and handing it to the inherited execCheck,
 * which answers pass or fail, or to execCmd, which answers a result map. Every request sets
 * key_cmd_type to CMD_EXEC_TYPE_SINGLETON and key_cmd_id to an OnuCmdId2 ordinal, the index
 * OnuCmdRegistryImpl stores commands under, plus key_param_ entries for arguments. Readers then
 * pick key_param_ entries out of the returned map. The command ID sent decides what each method
 * does: reboot sends EG_SET_SAVE_DB and factoryReset sends EG_REBOOT. addWan calls getWanInstances
 * and reboot around its own command.
 */
package com.ralvivan;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.ConstOnu.BusinessMode;
import com.ralvivan.support.onu.onumain.ConstOnu.ExecType;
import com.ralvivan.support.onu.onumain.ConstOnu.NetMode;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Hisense ONU命令类
 */

public class OnuCommandUtils extends BaseOnuCmdUtil {
    /**
     * name
     */
    private final String name;

    /**
     * The name is used as the log tag in addWan and getWanStatus.
     */
    public OnuCommandUtils() {
        name = "OnuCmdUtilsHisense";
    }

    /**
     * 设置XPON的LOID与LOID密码
     *
     * @param loid LOID
     * @param pwd  LOID密码
     * @return 设置是否成功，true 成功，false失败
     */
    @Override
    public boolean setUserCredentials(String loid, String pwd)
            throws Exception {
        // LOID and password go out as two separate commands, and the result is that of the last
        // one sent. A failed LOID followed by a good password still returns true, and two empty
        // arguments return false without sending anything.
        boolean bRet = false;
        HashMap<String, Object> retMap = new HashMap<>();
        if (!TextUtils.isEmpty(loid)) {
            retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
            retMap.put("key_cmd_id", OnuCmdId2.EG_SET_XPON_LOID.ordinal());
            retMap.put("key_param_epon_loid", loid);
            bRet = execCheck(retMap);
        }
        // The map is reused, so clearing it keeps the LOID key out of the password request.
        retMap.clear();
        if (!TextUtils.isEmpty(pwd)) {
            retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
            retMap.put("key_cmd_id", OnuCmdId2.EG_SET_XPON_LOID_PASSWORD.ordinal());
            retMap.put("key_param_onu_loid_pwd", pwd);
            bRet = execCheck(retMap);
        }
        return bRet;
    }

    // 未实现，直接返回true
    @Override
    public boolean setHostname(String mac) throws Exception {
        // Sends E_SET_BASE_MAC with the argument as key_param_epon_mac; only an empty or null
        // value skips the command and returns true.
        if (!TextUtils.isEmpty(mac)) {
            HashMap<String, Object> retMap = new HashMap<>();
            retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
            retMap.put("key_cmd_id", OnuCmdId2.E_SET_BASE_MAC.ordinal());
            retMap.put("key_param_epon_mac", mac);
            return execCheck(retMap);
        }
        return true;
    }

    /**
     * 获取所有已存在的WAN接口实例列表
     *
     * @return 一个ArrayList包含所有已存在的WANInstance信息
     */
    @Override
    public ArrayList<BeanOnuWanInstance> getWanInstances()
            throws Exception {
        ArrayList<BeanOnuWanInstance> listRet = new ArrayList<>();
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_WAN_INFO.ordinal());
        HashMap<String, Object> temp = execCmd(retMap);
        // A null reply yields an empty list; otherwise the key_param_wan_instance_list entry is
        // cast unchecked and copied in.
        if (temp != null) {
            listRet.addAll((Collection<? extends BeanOnuWanInstance>) temp
                    .get("key_param_wan_instance_list"));
        }
        return listRet;
    }

    /**
     * 添加一个wan连接接口
     *
     * @param instance WAN口的所有配置信息
     * @return 添加成功与否标志
     */
    @Override
    public boolean addWan(BeanOnuWanInstance instance) throws Exception {
        boolean bRet = false;
        if (instance != null) {
            NetMode mode = instance.getNetMode();
            List<BusinessMode> bModes = instance.getBusinessMode();
            // 桥接模式只允许INTERNET或OTHER业务
            if (bModes != null && mode == NetMode.ONU_NET_BRIDGE) {
                // Any listed mode outside those two rejects the instance before any command is
                // sent; a null business list skips this check.
                for (BusinessMode m : bModes) {
                    if (m != BusinessMode.ONU_BUSINESS_INTERNET
                            && m != BusinessMode.ONU_BUSINESS_OTHER)
                        return bRet;
                }
            }
            // 除OTHER外，业务类型不能与已有WAN重复
            HashSet<BusinessMode> hsMode = new HashSet<>();
            // Gathers every business mode already used by existing WANs, which costs one
            // EG_GET_WAN_INFO round trip before the add.
            ArrayList<BeanOnuWanInstance> wl = getWanInstances();
            for (BeanOnuWanInstance bi : wl) {
                List<BusinessMode> lModes = bi.getBusinessMode();
                for (BusinessMode m : lModes) {
                    hsMode.add(m);
                }
            }
            List<BusinessMode> lModes = instance
                    .getBusinessMode();
            for (BusinessMode m : lModes) {
                // HashSet.add returns false for a mode already present, so a mode repeated inside
                // the new instance is rejected too. An existing INTERNET WAN blocks a new
                // [INTERNET], while [OTHER, OTHER] passes.
                if (m == BusinessMode.ONU_BUSINESS_OTHER || hsMode.add(m)) {
                } else {
                    return bRet;
                }
            }
            HashMap<String, Object> retMap = new HashMap<>();
            retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
            retMap.put("key_param_wan_instance", instance);
            // The net mode picks which of the four set commands is sent; the instance itself
            // travels as key_param_wan_instance.
            switch (mode) {
                case ONU_NET_STATIC:
                    retMap.put("key_cmd_id", OnuCmdId2.EG_SET_WAN_STATIC.ordinal());
                    break;
                case ONU_NET_DHCP:
                    retMap.put("key_cmd_id", OnuCmdId2.EG_SET_WAN_DHCP.ordinal());
                    break;
                case ONU_NET_PPPOE:
                    retMap.put("key_cmd_id", OnuCmdId2.EG_SET_WAN_PPPOE.ordinal());
                    break;
                case ONU_NET_BRIDGE:
                    retMap.put("key_cmd_id", OnuCmdId2.EG_SET_WAN_BRIDGE.ordinal());
                    break;
                default:
                    LogUtil.debug(name, "没有wan连接类型");
                    break;
            }
            bRet = execCheck(retMap);
            // A successful add is followed by reboot(), which sends EG_SET_SAVE_DB, and its result
            // is not folded into the return value.
            if (bRet)
                reboot();
        }
        return bRet;
    }

    @Override
    public boolean deleteWan(String instanceName) throws Exception {
        // An empty or null name raises IllegalArgumentException before any command runs.
        if (TextUtils.isEmpty(instanceName))
            throw new IllegalArgumentException();

        HashMap<String, Object> param = new HashMap<>();
        param.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        param.put("key_cmd_id", OnuCmdId2.EG_DEL_WAN_INSTANCE.ordinal());
        param.put("key_param_wan_instance_name", instanceName);
        return execCheck(param);
    }

    /**
     * 设置GPON的SN（前缀+SN）与GPON密码
     *
     * @param snPrefix SN前缀
     * @param sn       SN
     * @param snPwd    GPON密码
     */
    @Override
    public boolean addWanInstance(String snPrefix, String sn, String snPwd) throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();

        // The SN command needs both prefix and SN and its result is discarded, so only the
        // password command decides the return value.
        if (!TextUtils.isEmpty(snPrefix) && !TextUtils.isEmpty(sn)) {
            retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
            retMap.put("key_cmd_id", OnuCmdId2.G_SET_GPON_SN.ordinal());
            retMap.put("key_param_gpon_sn_prefix", snPrefix);
            retMap.put("key_param_gpon_sn", sn);
            execCheck(retMap);
        }
        retMap.clear();
        // The password command is sent even when snPwd is empty; it then carries no
        // key_param_gpon_sn_pwd entry.
        if (!TextUtils.isEmpty(snPwd)) {
            retMap.put("key_param_gpon_sn_pwd", snPwd);
        }
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.G_SET_GPON_PASSWORD.ordinal());
        return execCheck(retMap);
    }

    /**
     * 未实现，直接返回true
     **/
    @Override
    public boolean setPppCredentials(String tr069Oui, String tr069Sn)
            throws Exception {
        return true;
    }

    /**
     * 未实现，直接返回true
     **/
    @Override
    public boolean createWanInstance(String url, String user, String pwd, String fReqUser, String fReqPwd) throws Exception {
        return true;
    }

    /**
     * 保存配置
     *
     * @return 是否成功，true 成功，false失败
     */
    @Override
    public boolean reboot() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_SET_SAVE_DB.ordinal());
        return execCheck(retMap);
    }

    /**
     * 获取光口状态
     *
     * @return 光口信息中没有"Los"时返回true，否则false
     */
    @Override
    public boolean isLosAlarm() throws Exception {
        boolean bRet = false;
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_OPTICAL_STATE.ordinal());
        HashMap<String, Object> linkState = execCmd(retMap);
        // The answer is true only when key_param_loss_info is present and its text lacks "Los". A
        // missing entry gives false. The match is case-sensitive, so text holding only "LOS" gives
        // true.
        if (linkState.containsKey("key_param_loss_info")) {
            String temp = (String) linkState.get("key_param_loss_info");
            if (!temp.contains("Los")) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 重启ONU
     *
     * @return 是否成功，true 成功，false失败
     */
    @Override
    public boolean factoryReset() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_REBOOT.ordinal());
        return execCheck(retMap);
    }

    /**
     * 恢复出厂设置
     */
    @Override
    public boolean commitConfig() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_RESET.ordinal());
        boolean bRet = execCheck(retMap);
        // Blocks the calling thread for 2000 ms after the reset command, whatever its result;
        // SystemClock.sleep ignores interrupts, so the wait is not cut short.
        SystemClock.sleep(2000);
        return bRet;
    }

    /**
     * 激活分区
     *
     * @param type 分区类型
     * @return 激活成功与否标志
     */
    @Override
    public boolean setOnuType(OnuState.ONUTYPE type) throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_ACTIVE_PARTITION.ordinal());
        // The ONUTYPE value is passed as is under key_param_broadcom_partition.
        retMap.put("key_param_broadcom_partition", type);
        return execCheck(retMap);
    }

    /**
     * 获取XPON的LOID与密码
     */
    @Override
    public HashMap<String, Object> getPonStats() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        HashMap<String, Object> resCollect = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_XPON_LOID_AND_PASSWORD.ordinal());
        // The reply's entries are copied into a new map, so adding or removing entries in the
        // result leaves the map execCmd returned unchanged.
        resCollect.putAll(execCmd(retMap));
        return resCollect;
    }

    /**
     * 获取DDMI
     */
    @Override
    public HashMap<String, Object> getDeviceInfo() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        HashMap<String, Object> resCollect = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_DDMI.ordinal());
        // Like getPonStats, returns a fresh map holding the EG_GET_DDMI reply's entries.
        resCollect.putAll(execCmd(retMap));
        return resCollect;
    }

    /**
     * 获取BASE MAC
     */
    @Override
    public HashMap<String, Object> getLanStatus() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.E_GET_BASE_MAC.ordinal());
        // Unlike getPonStats, hands back execCmd's map itself.
        return execCmd(retMap);
    }

    /**
     * 获取GPON的SN（十六进制前缀+SN）
     */
    @Override
    public String getIpAddress() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.G_GET_GPON_SN.ordinal());
        HashMap<String, Object> res = execCmd(retMap);
        // The prefix goes through CmdResultParserBase.formatSnPrefix before the SN is appended;
        // string concatenation turns a missing SN entry into the text "null".
        return CmdResultParserBase.formatSnPrefix((String) res.get("key_param_gpon_sn_prefix")) + res.get("key_param_gpon_sn");
    }

    /**
     * 获取GPON的SN（前缀+SN）
     */
    @Override
    public String getHostName() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.G_GET_GPON_SN.ordinal());
        // Unlike getIpAddress, the prefix is not formatted, and G_GET_GPON_SN is executed twice,
        // once for each field.
        String snPrefix = (String) execCmd(retMap).get("key_param_gpon_sn_prefix");
        String sn = (String) execCmd(retMap).get("key_param_gpon_sn");
        return snPrefix + sn;
    }

    /**
     * 获取TR069 ACS配置信息
     */
    @Override
    public HashMap<String, Object> getVoipInfo() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        HashMap<String, Object> resCollect = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_TR069ACS_URL.ordinal());
        // The five ACS queries run in a fixed order and their replies merge into one map; if two
        // replies share a key, the later one wins.
        resCollect.putAll(execCmd(retMap));
        retMap.clear();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_TR069ACS_USERNAME.ordinal());
        resCollect.putAll(execCmd(retMap));
        retMap.clear();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_TR069ACS_PASSWORD.ordinal());
        resCollect.putAll(execCmd(retMap));
        retMap.clear();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        resCollect.putAll(execCmd(retMap));
        retMap.clear();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        resCollect.putAll(execCmd(retMap));
        return resCollect;
    }

    /**
     * 获取ACS注册状态
     */
    @Override
    public HashMap<String, Object> getWanStatus() throws Exception {
        LogUtil.debug(name, "获取ACS注册状态 ... ");
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_ACS_REGISTE.ordinal());
        // Returns execCmd's map directly, holding whatever the EG_GET_ACS_REGISTE reply parsed
        // into.
        return execCmd(retMap);
    }

    /**
     * 用LOID与密码进行ACS注册
     */
    @Override
    public boolean setDns(String loid, String pwd) throws Exception {
        // A missing LOID is refused, while a null or empty password becomes an empty string. The
        // password is trimmed, so "  abc " is sent as "abc", but the LOID is sent untrimmed.
        if (TextUtils.isEmpty(loid))
            throw new IllegalArgumentException("loid==null");
        if (TextUtils.isEmpty(pwd))
            pwd = "";
        pwd = pwd.trim();
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_param_epon_loid", loid);
        retMap.put("key_param_onu_loid_pwd", pwd);
        retMap.put("key_cmd_id", OnuCmdId2.EG_SET_ACS_REGISTE.ordinal());
        return execCheck(retMap);
    }

    @Override
    public boolean isPonStatOk() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_HEARTBEAT.ordinal());
        // Sends EG_HEARTBEAT and reports only whether it succeeded.
        return execCheck(retMap);
    }

    /**
     * GPON注册状态(ponmgr gpon get info)
     */
    @Override
    public ConstOnu.RegState getAlarmState() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.G_GET_GPON_REG.ordinal());
        // Yields null when the reply has no key_param_gpon_reg_state entry.
        return (ConstOnu.RegState) execCmd(retMap).get("key_param_gpon_reg_state");
    }

    /**
     * PON注册认证状态(XPON_Common phyStatus/trafficStatus)
     */
    @Override
    public ConstOnu.RegisterStatusAlt getLinkSpeed() throws Exception {
        HashMap<String, Object> retMap = new HashMap<>();
        retMap.put("key_cmd_type", ExecType.CMD_EXEC_TYPE_SINGLETON);
        retMap.put("key_cmd_id", OnuCmdId2.EG_GET_LOID_AUTH.ordinal());
        Object state = execCmd(retMap).get("key_param_reg_auth_state");
        // Maps the RegisterStatus in the reply to the RegisterStatusAlt constant of the same name.
        // valueOf throws IllegalArgumentException when no constant has that name, and a missing
        // entry gives null.
        return state == null ? null : ConstOnu.RegisterStatusAlt.valueOf(((ConstOnu.RegisterStatus) state).name());
    }

    @Override
    public boolean resetPonStats() throws Exception {
        throw new IllegalStateException("未实现");
    }

}
