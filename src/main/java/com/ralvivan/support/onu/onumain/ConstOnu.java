/*
 * Holds the ONU constants, state enums and command wait times, and builds factory-default device
 * settings. getFactoryDefaultConfig derives the MAC, serial and serial password from getONUMac. It
 * then takes the CTCC entry of the carrier map that getOnuItemConfigs fills once and caches, and
 * adds one TR069 WAN from genTr069WanEntity. RegisterHandler subclasses keep a RegisterState and
 * report the RegisterStep to take next.
 */
package com.ralvivan.support.onu.onumain;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanItmsConfig;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.util.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConstOnu {
  /**
   * 线程执行时间间隔
   */
  public static final int THREAD_ONU_HERART_INTERVAL = 5 * 1000; // 5秒一次，循环线程

  /**
   * 设备运行最长时间（15分钟）
   */
  public static final int THREAD_ONU_RUN_TIME_CAUTION = 15 * 60 * 1000;

  /**
   * ONU的认证状态
   */
  public enum AuthStatus {
    ONU_AUTHENTICATED,
    ONU_UNAUTHENTICATED,
  }

  /**
   * ONU注册状态
   */
  public enum RegisterStatus {
    ONU_REGISTERED_AUTHENTICATED,
    ONU_REGISTERED_UNAUTHENTICATED, ONU_UNREGISTERED_UNAUTHENTICATED,
  }

  /**
   * ONU注册状态
   */
  public enum RegisterStatusAlt {
    /**
     * Same constant names as RegisterStatus but a separate type, so values of the two are never
     * equal and cannot be assigned to each other.
     */
    ONU_REGISTERED_AUTHENTICATED,
    ONU_REGISTERED_UNAUTHENTICATED, ONU_UNREGISTERED_UNAUTHENTICATED,
  }

  /**
   * ONU链路状态
   */
  public enum LinkState {
    Up, NoLink, Error, Disabled,
  }

  /**
   * ONU的vlan模式
   */
  public enum VlanMode {
    ONU_VLAN_TAG, ONU_VLAN_UNTAG, ONU_VLAN_TRANSPARENT,
  }

  /**
   * ONU的业务模式
   */
  public enum BusinessMode {
    ONU_BUSINESS_INTERNET,
    ONU_BUSINESS_VOIP, /* VOIP */
    ONU_BUSINESS_TR069, /* TR069 */
    ONU_BUSINESS_OTHER, /* OTHER */
  }

  /**
   * ONU的网络模式
   */
  public enum NetMode {
    ONU_NET_STATIC, ONU_NET_DHCP, ONU_NET_PPPOE, ONU_NET_BRIDGE,
  }

  /**
   * 命令执行类型
   */
  public enum ExecType {
    CMD_EXEC_TYPE_BATCH, CMD_EXEC_TYPE_SINGLETON,
  }

  /**
   * Each attribute flag is a single distinct bit, so several can be OR-ed into one int and tested
   * with a bitwise AND; for example GET | GPON gives 0x00010001.
   */
  public static final int CMD_ATTR_GET = 0x00000001;
  public static final int CMD_ATTR_SET = 0x00000002;
  public static final int CMD_ATTR_STATISTIC = 0x00000100;
  public static final int CMD_ATTR_CONFIG = 0x00000200;
  public static final int CMD_ATTR_GPON = 0x00010000;
  public static final int CMD_ATTR_EPON = 0x00020000;

  /**
   * BeanOnuCmd 允许预设的操作标识符
   */
  public enum CmdCode {
    CMD_CODE_ALL_STATISTIC, /* 获取ONU的统计信息 */

    CMD_CODE_ALL_CONFIG_GET, /* 获取ONU的所有配置信息 */

    CMD_CODE_ALL_STOP, /* ONU停止 */
  }

  public enum RegState {
    REG_INIT, /* Initial */

    REG_STANDBY, /* Standby */

    REG_SN, /* Serial Number */

    REG_RANGING, /* Ranging */

    REG_OPERATION, /* Operation */

    REG_POPUP, /* Pop Up */

    REG_EMERGENCY_STOP, /* Emergency Stop */

    REG_INVALID_STATE, /* Invalid State */
  }

  public enum AuthState {
    AUTH_INIT, /* Initial State */

    AUTH_SUCCESS, /* Register Success */

    AUTH_LOID_NOT_EXIST, /* LOID is not exist */

    AUTH_PASSWORD_ERROR, /* Password error */

    AUTH_LOID_CONFLICT, /* LOID conflict */

    AUTH_REGISTER_COMPLETE,

  }

  public enum PppoeStatus {
    NO_START, /* not start */

    STARTING, /* Starting */

    SUCCESS, /* Success */

    FAILED, /* Failed */

    NO_PPPOE_WAN, /* NO PPPOE WAN */

    NO_ERR, /* NO ERROR */

    UNKNOWN, /* UNKNOWN */

    HW_NOT_SUPPORT, /* HARDWARE NOT SUPPORT */

    VLAN_NOT_EXIST, /* Vlan not exist */

    PADI_TIMEOUT, /* PADI TIME OUT */

    PADR_TIMEOUT, /* PADR TIME OUT */

    LCP_FAILED, /* LCP FAILED */

    AUTH_FAILED, /* AUTH FAILED */

    ADDR_FAILED, /* ADDR FAILED */

  }

  public enum WanType {
    NONE, INTERNET, IPTV, UNKNOWN
  }

  public static enum RemoteRequestState
  {
      NO_REMOTE_REQ, SESSION_INT, CONN_REQ_FAIL, CONN_REQ_SUCCESS;
  }
  
  public static enum ReportState
  {
      NO_REPORT_GATEWAY_IS_BOOTING, NO_REPORT_NO_REMOTE_WAN_CONN, NO_REPORT_REMOTE_WAN_IS_INVALID,NO_REPORT_WAN_DNS_IS_NULL, 
      NO_REPORT_INVALID_ACS_CONFIG, NO_REPORT_ACS_RESOLVE_FAIL,  REPORTING,REPORTED_AUTH_FAIL,REPORTED_NO_RESPONSE,SESSION_INTERRUPT, REPORTED_SUCCESS, UNKNOWN_ERROR;
  }
  
  public static enum ItmsIssueState
  {
      ITMS_NOT_ISSUE_CONFIG,
      ITMS_IS_ISSUING_CONFIG,
      ITMS_ISSUED_SUCCESS,
      ITMS_ISSUED_FAIL,
  }
  
  // command执行等待时间
  public static final int CMD_EXEC_WAIT_10MS = 10;
  /**
   * All wait values are in milliseconds.
   */
  public static final int CMD_EXEC_WAIT_100MS = 100;
  public static final int CMD_EXEC_WAIT_200MS = 200;
  public static final int CMD_EXEC_WAIT_500MS = 500;
  public static final int CMD_EXEC_WAIT_1000MS = 1000;
  public static final int CMD_EXEC_WAIT_2000MS = 2000;
  public static final int CMD_EXEC_WAIT_5000MS = 5000;
  public static final int CMD_EXE_WAIT_10000MS = 10000;
  public static final int CMD_EXE_WAIT_15000MS = 15000;
  public static final int CMD_EXE_WAIT_17000MS = 17000;

  public static BeanOnuConfig getFactoryDefaultConfig() {
    BeanOnuConfig rtn = new BeanOnuConfig();
    // getONUMac throws on a null or too-short MAC, so no default config can be built without a
    // readable network MAC.
    String mac = getONUMac();
    rtn.mac = mac;

    // 1、LOID
    String loid = "10000100";
    rtn.loid = loid.toUpperCase(Locale.ENGLISH);

    // 2、Password
    rtn.loidPwd = "123456";

    // 3、SN
    String lanMac = mac.replace(":", "").toUpperCase(Locale.ENGLISH); // 去除":"符号，全部转大写
    // The serial block runs only for a non-empty MAC of at least 9 characters once colons are
    // stripped; otherwise sn and snPwd keep whatever BeanOnuConfig starts them with.
    if (!TextUtils.isEmpty(lanMac) && (lanMac.length() >= 9)) {
      // For MAC 00:1A:06:12:34:56 the stripped form is 001A06123456, so sn becomes SENT plus the
      // last 8 characters, SENT06123456, and snPwd the last 10, 1A06123456.
      String pppvalue = "SENT" + lanMac.substring(lanMac.length() - 8);
      rtn.sn = pppvalue;
      pppvalue = lanMac.substring(lanMac.length() - 10);
      rtn.snPwd = pppvalue;
    }

    // 4、TR069管理配置参数及相关WAN口配置
    String ctcc = "CTCC";
    // The CTCC entry is the same object held in the cached map, so later edits made through
    // rtn.itmsConfig also change the cached entry.
    rtn.itmsConfig = getOnuItemConfigs().get(ctcc);

    // 4.2、WAN配置
    ArrayList<BeanOnuWanInstance> wans = new ArrayList<>();
    // One WAN only: DHCP, tagged, VLAN 46, with TR069 as its business mode.
    wans.add(genTr069WanEntity(46));
    rtn.setWans(wans);

    return rtn;
  }

  /**
   * Carrier settings keyed CTCC and CUCC; empty until the first getOnuItemConfigs call fills it.
   */
  private static final HashMap<String, BeanItmsConfig> mBeanItmsConfigs = new HashMap<>();

  /**
   * Synchronized so concurrent first calls fill the map just once; the map itself is returned, not
   * a copy, and the MAC read on that first call stays frozen into tr069Sn for the life of the
   * process.
   */
  public static synchronized HashMap<String, BeanItmsConfig> getOnuItemConfigs() {
    if (mBeanItmsConfigs.isEmpty()) {
      String lanMac = getONUMac().replace(":", ""); // 去除":"符号

      String tr069OUI = "001A06";
      // The TR069 serial is a fixed prefix followed by the MAC with colons removed, keeping the
      // case getONUMac returned, unlike the uppercased form built in getFactoryDefaultConfig.
      String tr069Sn = "53454" + lanMac;

      // 电信
      BeanItmsConfig itmsConfigCtcc = new BeanItmsConfig();
      itmsConfigCtcc.name = "电信";

      itmsConfigCtcc.acsUrl = "http://acs.example:9090/ACS-server/ACS";
      itmsConfigCtcc.acsUser = "hgw";
      itmsConfigCtcc.acsPwd = "ACS_PWD_PLACEHOLDER";

      itmsConfigCtcc.requestUser = "itms";
      itmsConfigCtcc.requestPwd = "REQUEST_PWD_PLACEHOLDER";

      itmsConfigCtcc.tr069OUI = tr069OUI;
      itmsConfigCtcc.tr069Sn = tr069Sn;
      // Both carrier entries share the same OUI and serial; only the name, URL and credentials
      // differ.
      mBeanItmsConfigs.put("CTCC", itmsConfigCtcc);

      // 联通
      BeanItmsConfig itmsConfigCucc = new BeanItmsConfig();
      itmsConfigCucc.name = "联通";

      itmsConfigCucc.acsUrl = "http://rms.example:9090/RMS-server/RMS";
      itmsConfigCucc.acsUser = "cpe";
      itmsConfigCucc.acsPwd = "ACS_PWD_PLACEHOLDER";

      itmsConfigCucc.requestUser = "rms";
      itmsConfigCucc.requestPwd = "REQUEST_PWD_PLACEHOLDER";

      itmsConfigCucc.tr069OUI = tr069OUI;
      itmsConfigCucc.tr069Sn = tr069Sn;
      mBeanItmsConfigs.put("CUCC", itmsConfigCucc);
    }

    return mBeanItmsConfigs;
  }

  /**
   * ONU的WAN接口实例，用于TR069配置
   */
  public static BeanOnuWanInstance genTr069WanEntity(int vlanId) {
    // Builds a DHCP WAN in VLAN tag mode on the given VLAN with TR069 as its only business mode;
    // passing 46 gives the WAN that getFactoryDefaultConfig uses.
    BeanOnuWanInstance rtn = new BeanOnuWanInstance();
    rtn.setNetMode(NetMode.ONU_NET_DHCP);
    rtn.setVlanMode(VlanMode.ONU_VLAN_TAG);
    rtn.setVlanID(vlanId);

    List<BusinessMode> busMode = new ArrayList<>();
    busMode.add(BusinessMode.ONU_BUSINESS_TR069);
    rtn.setBusinessMode(busMode);
    return rtn;
  }

  /**
   * ONU的WAN接口实例，用于TR069配置（PPPoE方式）
   */
  public static BeanOnuWanInstance genTr069WanYunNanEntity() {
    // PPPoE variant of genTr069WanEntity: fixed VLAN 46, multicast VLAN 1, tag mode, fixed PPPoE
    // credentials and TR069 as the only business mode.
    BeanOnuWanInstance rtn = new BeanOnuWanInstance();
    rtn.setNetMode(NetMode.ONU_NET_PPPOE);
    rtn.setVlanMode(VlanMode.ONU_VLAN_TAG);
    rtn.setPppoeUser("PPPOE_USER_PLACEHOLDER");
    rtn.setPppoePwd("PPPOE_PWD_PLACEHOLDER");
    rtn.setMulticastVlan(1);
    rtn.setVlanID(46);

    List<BusinessMode> busMode = new ArrayList<>();
    busMode.add(BusinessMode.ONU_BUSINESS_TR069);
    rtn.setBusinessMode(busMode);
    return rtn;
  }

  /**
   * 取本机MAC，并将前三个字节替换为 00:1A:06
   */
  public static String getONUMac() {
    // Expects a colon-separated MAC such as A4:5E:60:12:34:56 and overwrites characters 0, 1, 3,
    // 4, 6 and 7, leaving the colons at 2 and 5 in place, which yields 00:1A:06:12:34:56; a null
    // MAC throws NullPointerException and one shorter than 8 characters throws
    // ArrayIndexOutOfBoundsException.
    String mac = DeviceInfo2.getNetMac();
    char[] macChars = mac.toCharArray();
    macChars[0] = '0';
    macChars[1] = '0';
    macChars[3] = '1';
    macChars[4] = 'A';
    macChars[6] = '0';
    macChars[7] = '6';
    return new String(macChars);
  }

  /**
   * The values a RegisterHandler returns from nextStep; declaration order runs from START to
   * SUCCESS, and ordinal() and compareTo follow that order.
   */
  public enum RegisterStep {
    START, REGISTER_OLT, DOWN_MANAGER_CHANNEL, REGISTER_ACS, DOWN_BUSINESS, SUCCESS
  }

  public static abstract class RegisterHandler {
    /**
     * The POK initializer is always overwritten by the constructor argument, which is kept as
     * given, null included.
     */
    public RegisterState registerState = RegisterState.REGISTER_POK;

    public RegisterHandler(RegisterState state) {
      this.registerState = state;
    }

    /**
     * @return 返回下一个步骤
     */
    public abstract RegisterStep nextStep();

  }

  public enum RegisterState {
    REGISTER_OLT, // 注册中
    REGISTER_OLT_OK, REGISTER_OLT_FAIL, REGISTER_OLT_TIMEOUT, REGISTER_OLT_OK_CONNECT_ITMS,
    REGISTER_REMOTEQUEST_NOTRECEIVE, // 远控联系OLT但未收到请求
    REGISTER_REMOTEQUEST_INTERRUPTED, // 业务下发过程中中断
    REGISTER_NOACCOUNT_NOLIMITED, // 未开户，未限制上网
    REGISTER_NOACCOUNT_LIMITED, // 未开户，已限制上网
    REGISTER_NOUSER_NOLIMITED, // 没有这个用户，未限制上网
    REGISTER_NOUSER_LIMITED, // 没有这个用户，已限制上网
    REGISTER_NOMATCH_NOLIMITED, // 匹配不上，未限制上网
    REGISTER_NOMATCH_LIMITED, // 匹配不上，已限制上网
    REGISTER_TIMEOUT, // 注册超时
    REGISTER_DOWN_BUSINESS_FAIL, REGISTER_DOWN_BUSINESS_TIMEOUT, // 业务下发超时
    REGISTER_POK_TIMEOUT, REGISTER_OK_DOWN_BUSINESS, REGISTER_OK, REGISTER_REGISTED, REGISTER_POK;

  }
}
