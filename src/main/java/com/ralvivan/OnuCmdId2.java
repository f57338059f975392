package com.ralvivan;

/**
 * 定义所有支持的命令
 */
enum OnuCmdId2 {
    /**
     * Ordinals are used as command IDs and as indexes into OnuCmdRegistryImpl's table. Inserting
     * or reordering constants shifts every later ID, so new commands go just before END.
     */
    BEGIN,// 命令起始ID

    EG_HEARTBEAT,//心跳
    EG_CHECK_PON_TYPE,//检查PON类型
    EG_GET_DDMI,//获取DDMI

    EG_GET_DEVICE_INFO,//获取设备信息
    EG_GET_EXTERNAL_VERSION,//获取外部版本
    EG_REBOOT,//重启
    EG_RESET,//恢复出厂设置
    EG_SET_SAVE_DB,//保存配置
    EG_ACTIVE_PARTITION,//切换分区
    EG_TFTP_UPDATE_VERSION,//升级版本
    EG_GET_OPTICAL_STATE,//获取PON口状态
    /**
     * GPON 能不能注册
     */
    G_GET_GPON_REG,// 获取光口注册状态

    /**
     * LOid 鉴权
     */
    EG_GET_LOID_AUTH,


    EG_GET_PON_RTX_STATIC,// 获取PON收发信息

    G_SET_GPON_SN, // Set ONU gpon_sn
    G_GET_GPON_SN, // Get ONU gpon_sn（vendor+sn） //获取GPON的SN
    G_SET_GPON_PASSWORD, // Set ONU gpon password   //设置GPON 客户端密码
    G_GET_GPON_PASSWORD,   // Get ONU gpon password

    E_SET_BASE_MAC, // SET BASE MAC
    E_GET_BASE_MAC, // GET BASE MAC

    EG_SET_XPON_LOID, // 设置XPON的LOid 编号//设置GPON或者EPON 认证用户名
    EG_SET_XPON_LOID_PASSWORD, // 设置XPON的LOid 密码

    EG_GET_XPON_LOID_AND_PASSWORD, // 获取XPON的LOid 编号，包含一个LOID 密码字段，两项都在此命令中返回

    EG_GET_ENTRY_CWMP, // 进去cwmp页面
    EG_GET_ENTRY_DEVICE_ACCOUNT,// Entry And Get Device Account  //进入设备账号界面，进入Device Manager界面

    EG_SET_WAN_STATIC, // Set static network

    EG_SET_WAN_DHCP, // Set dhcp network

    EG_SET_WAN_PPPOE, //Set PPPOE network  //设置wan的connType为PPPoE

    EG_SET_WAN_BRIDGE, // Set bridge network

    EG_DEL_WAN_INSTANCE, // 删除wan口

    EG_GET_WAN_INFO, // 获取WAN信息


    E_GET_PON_INFO_LLID, // EPON
    G_GET_PON_TCONT_COUNT, // GPON  Get Tcont Count
    G_GET_PON_TCONT_ALLOCID, // GPON  Get Tcont allocId
    EG_GET_TR069ACS_URL,// 获取TR069 ACSurl
    EG_GET_TR069ACS_USERNAME, // 获取TR069 ACS用户名
    EG_GET_TR069ACS_PASSWORD,// 获取TR069 ACS密码
    EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME, // 获取TR069 fReq用户名
    EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD, // 获取TR069 fReq密码

    EG_SET_TR069ACS_URL,// 设置TR069 ACSurl
    EG_SET_TR069ACS_USERNAME, // 设置TR069 ACS用户名
    EG_SET_TR069ACS_PASSWORD,// 设置TR069 ACS密码
    EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, // 设置TR069 fReq用户名
    EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD, // 设置TR069 fReq密码
    EG_GET_ACS_REGISTE, // 获取TR069 ACS注册状态
    EG_SET_ACS_REGISTE, //设置注册

    EG_SET_LANMODE, // 设置LAN模式（路由或者桥接模式）

    G_SET_OMCI_DEBUG,// omci debug
    G_SET_PULL_OMCI,// pull omci

    EG_SET_OPTICAL_MAPPING_TO_LAN,// 光口映射到LAN

    /**
     * END is a sentinel: its ordinal sizes the registry table and is the exclusive upper bound for
     * IDs. BEGIN (0) is never a valid ID either.
     */
    END// 命令结束ID
}
