/*
 * String keys under which ONU statistics, configuration, TR069, WAN, device, PPPoE, trace,
 * registration, link, optical and packet values are stored and returned in parameter maps. Every
 * value here is distinct, so two keys never collide in one map, and lookups match the exact,
 * case-sensitive text of the value rather than the constant name.
 */
package com.ralvivan.support.onu.onumain;

/**
 * ONU设备中用于存取参数，返回参数的Key
 */
public class OnuParamKeys {

    // ONU统计信息参数项
    public static final String TX_UNICAST_PKTS = "key_param_tx_unicase_pkts";
    public static final String RX_MULTICAST_PKTS = "key_param_rx_multicast_pkts";
    public static final String TX_MULTICAST_PKTS = "key_param_tx_multicast_pkts";
    public static final String RX_BROADCAST_PKTS = "key_param_rx_broadcast_pkts";
    public static final String TX_BROADCAST_PKTS = "key_param_tx_broadcast_pkts";
    public static final String BYTES_SENT = "key_param_bytes_sent";
    public static final String BYTES_RECEIVED = "key_param_bytes_received";
    public static final String FEC_ERR = "key_param_fec_err";
    public static final String FCS_ERR = "key_param_fcs_err";
    public static final String HEC_ERR = "key_param_hec_err";
    public static final String TR069_CONN_STATE = "key_param_tr069_conn_state";
    public static final String TR069_INFORM_STATE = "key_param_tr069_inform_state";
    public static final String TR069_SERVICE_STATUS = "key_param_tr069_service_status";

    /**
     * ONU设备配置信息
     */
    public static final String EPON_MAC = "key_param_epon_mac";
    /**
     * Five numbered PON MAC keys, 1 to 5, kept apart from EPON_MAC.
     */
    public static final String PON_MAC1 = "key_param_pon_mac1";
    public static final String PON_MAC2 = "key_param_pon_mac2";
    public static final String PON_MAC3 = "key_param_pon_mac3";
    public static final String PON_MAC4 = "key_param_pon_mac4";
    public static final String PON_MAC5 = "key_param_pon_mac5";
    public static final String EPON_LOID = "key_param_epon_loid";
    public static final String ONU_LOID_PWD = "key_param_onu_loid_pwd";
    public static final String ONU_LOID_STATE = "key_param_onu_loid_state";
    /**
     * GPON serial data is split across three keys: prefix, serial and password.
     */
    public static final String GPON_SN_PREFIX = "key_param_gpon_sn_prefix"; // GPON 
    public static final String GPON_SN = "key_param_gpon_sn"; // GPON 
    public static final String GPON_SN_PWD = "key_param_gpon_sn_pwd"; // GPON 

    /**
     * TR69配置的KEY列表
     */
    public static final String CPE_MANUFACTURER = "key_param_cpe_manufacturer";
    /**
     * EXEC_RESULT and EXEC_FAILED_DETAIL, like CMD_TYPE and CMD_ID below, use the prefix key_
     * without param_, unlike every other key here, so a filter on key_param_ leaves them out.
     */
    public static final String EXEC_RESULT = "key_exec_result";
    public static final String EXEC_FAILED_DETAIL = "key_exec_failed_detail";
    public static final String CPE_OUI = "key_param_cpe_oui";
    public static final String CPE_SN = "key_param_cpe_sn";
    public static final String CPE_MODEL_NAME = "key_param_cpe_modelname";
    public static final String CPE_PRODUCT_CLASS = "key_param_c_productclass";
    public static final String WAN_MACS = "key_param_wan_macs";
    public static final String WAN_INSTANCE_LIST = "key_param_wan_instance_list";
    public static final String WAN_INSTANCE_LIST_NAMED = "key_param_wan_instance_list_named";
    /**
     * WAN_INSTANCE, WAN_INSTANCE_LIST and WAN_INSTANCE_LIST_NAMED are separate keys, so one map
     * can carry a single instance and both list forms together.
     */
    public static final String WAN_INSTANCE = "key_param_wan_instance";
    public static final String WAN_INSTANCE_NAME = "key_param_wan_instance_name";
    /**
     * The WAN_INSTANCE keys correspond by name to the BeanOnuWanInstance properties that ConstOnu
     * sets through setNetMode, setVlanMode, setVlanID, setPppoeUser, setPppoePwd and
     * setBusinessMode.
     */
    public static final String WAN_INSTANCE_NET_MODE = "key_param_wan_instance_netmode";
    public static final String WAN_INSTANCE_NAT_ENABLE = "key_param_wan_instance_nat_enable";
    public static final String WAN_INSTANCE_VLAN_TAG = "key_param_wan_instance_vlan_tag"; // Vlan Tag模式
    public static final String WAN_INSTANCE_VLAN_ID = "key_param_wan_instance_vlan_id";
    public static final String WAN_INSTANCE_CONN_STATE = "key_param_wan_instance_conn_state";
    public static final String WAN_INSTANCE_IP = "key_param_wan_instance_ip";
    public static final String WAN_INSTANCE_NETMASK = "key_param_wan_instance_netmask";
    public static final String WAN_INSTANCE_NETGATE = "key_param_wan_instance_netgate";
    public static final String WAN_INSTANCE_DNS1 = "key_param_wan_instance_dns1";
    public static final String WAN_INSTANCE_DNS2 = "key_param_wan_instance_dns2";
    public static final String WAN_INSTANCE_DNS3 = "key_param_wan_instance_dns3";
    public static final String WAN_INSTANCE_PPPOE_USER = "key_param_wan_instance_ppppoe_user";
    public static final String WAN_INSTANCE_PPPOE_PWD = "key_param_wan_instance_pppoe_pwd";
    public static final String WAN_INSTANCE_BUSINESS_MODE = "key_param_wan_instance_business_mode";

    /**
     * 设备信息
     */
    public static final String DEV_INFO_MODEL_NAME = "key_param_dev_info_model_name";
    public static final String DEV_INFO_MANUFACTURE_OUI = "key_param_dev_info_manufacture_oui";
    public static final String DEV_INFO_ONU_TYPE = "key_param_dev_info_onutype";
    public static final String DEV_INFO_SOFTWARE_VERSION = "key_param_dev_info_software_version";
    public static final String DEV_INFO_SOFTWARE_VER_EXTENT = "key_param_dev_info_software_ver_extent";
    public static final String DEV_INFO_HARDWARE_VERSION = "key_param_dev_info_hardware_version";

    /**
     * PPPoE认证相关参数
     */
    public static final String PPPOE_SIMU_USER = "key_param_pppoe_simu_user"; // PPPOE用户名
    public static final String PPPOE_SIMU_PWD  = "key_param_pppoe_simu_pwd";  // PPPOE密码
    public static final String PPPOE_SIMU_MAC  = "key_param_pppoe_simu_mac";  // PPPOE模拟使用的MAC地址
    public static final String PPPOE_SIMU_RES_STATE = "key_param_pppoe_simu_res_state"; // PPPOE状态

    /**
     * 监控抓包参数相关字段
     */
    public static final String TRACE_HOST_IP = "key_param_trace_host_ip";
    public static final String TRACE_HOST_PORT = "key_param_trace_host_port";

    /**
     * TR069配置项
     */
    public static final String TR069_ACS_URL = "key_param_tr069_acs_url";
    public static final String TR069_ACS_USER = "key_param_tr069_acs_user";
    public static final String TR069_ACS_PWD = "key_param_tr069_acs_pwd";
    public static final String TR069_REQUEST_USER = "key_param_tr069_request_user";
    public static final String TR069_REQUEST_PWD = "key_param_tr069_request_pwd";
    public static final String TR069_ACS_BIND_INTERFACE = "key_param_tr069_acs_bind_interface";

    /**
     * ONU LAN口模式
     */
    public static final String LAN_MODE = "key_param_lan_mode";
    /**
     * ONU上网方式(TR069)
     */
    public static final String ACCESS_TYPE = "key_param_accesstype";

    /**
     * ONU注册信息(GPON)
     */
    public static final String ONU_REGISTER_PROGRESS = "key_param_onu_registe_progress";
    public static final String ONU_REGISTER_USER_STATUS = "key_param_onu_register_user_status";

    /**BROADCOM平台一些参数**/
    public static final String BROADCOM_PARTITION = "key_param_broadcom_partition";//broadcom发送升级包前设置当前分区
    /**
     * The partition set before sending and the real next partition have separate keys, so the two
     * can differ without one overwriting the other.
     */
    public static final String BROADCOM_REAL_PARTITION = "key_param_broadcom_real_partition";//broadcom升级时，真实的下一个分区。
    public static final String BROADCOM_UPDATE_IMAGE_NAME = "key_param_broadcom_update_image_name";
    public static final String HOST_IP = "key_param_host_ip";

    /**
     * GPONONU部分参数
     */
    public static final String TCONT_COUNT = "key_param_tcont_count";//GPON onu tcont个数
    public static final String TCONT_ALLOC_ID = "key_param_tcount_allocid";//GPON onu alloc_id
    public static final String TCONT_NUM = "key_param_tcont_num";//GPON ONU tcont num
    public static final String LLID = "key_param_llid";//EPON ONU LLID

    //用于标识CMD的类别&&ID
    public static final String CMD_TYPE = "key_cmd_type";//CMD TYPE
    public static final String CMD_ID = "key_cmd_id";//CMD ID

    /**
     * ONU 链路状态字段
     */
        public static final String LOSS_INFO = "key_param_loss_info";
        public static final String OAM_LINK_STATE = "key_param_oam_link_state";
        public static final String MPCP_RET_STATE = "key_param_mpcp_ret_state";
        public static final String CONNECT_STATE = "key_param_connect_state";
        public static final String FEC_ENABLE = "key_param_fec_enable";
    /**
     * ONU 认证信息（EPON的对应GPON）
     */
    public static final String REG_AUTH_STATE = "key_param_reg_auth_state";
    public static final String EPON_REG_AUTH_STATE = "key_param_epon_reg_auth_state";//epon oam state
    public static final String EPON_REG_STATE = "key_param_epon_reg_state";//epon mpcp state
    public static final String EPON_AUTH_STATE = "key_param_epon_auth_state";//epon authstate
    public static final String GPON_REG_STATE = "key_param_gpon_reg_state";//gpon regstate
    public static final String GPON_AUTH_STATE = "key_param_gpon_auth_state";//gpon authstate



    /**
     * GPON的光功率字段
     */
    public static final String TX_POWER = "key_param_tx_power";
    public static final String RX_POWER = "key_param_rx_power";
    public static final String TRANS_TEMPERATURE = "key_param_trans_temperature";
    public static final String SUPPLY_VOLTAGE = "key_param_supply_voltage";
    public static final String BIAS_CURRENT = "key_param_bias_current";


    /**
     * ONU 报文统计字段
     */
    public static final String PACKETS_SENT = "key_param_packets_sent";
    public static final String PACKETS_RECEIVED = "key_param_apckets_received";
    public static final String PACKETS_DROPPED = "key_param_packets_droped";
    /**
     * The TX and RX drop keys differ from PACKETS_DROPPED only by an uppercase suffix, and case
     * matters in map lookups.
     */
    public static final String PACKETS_DROPPED_TX = "key_param_packets_droped_TX";
    public static final String PACKETS_DROPPED_RX = "key_param_packets_droped_RX";
    /**
     * Pairs with TX_UNICAST_PKTS at the top of the class even though it sits in the packet
     * statistics group.
     */
    public static final String RX_UNICAST_PKTS = "key_param_rx_unicase_pkts";


}
