package com.ralvivan;

/**
 * Ordinals serve as command IDs and as indices into OnuCmdRegistry's array. Inserting or
 * reordering a constant shifts every later ID, so add new ones just before END.
 */
public enum OnuCmdId {
	/**
	 * Sentinel with ordinal 0. The registry rejects it as an ID.
	 */
	BEGIN, // 起始
	G_GET_GPON_REG, // 得到GPON注册信息（SN码，密码）
	E_GET_EPON_REG, // 得到EPON数据库用户注册信息(MAC地址)

	EG_GET_PON_STAT, // 获取PON收发包统计信息
	EG_CLR_PON_STAT, // 清除PON收发包统计信息

	EG_GET_DEV_INFO, // 获取型号,厂商等信息
	EG_GET_OPTICAL_STATE, // 获取光网络单元的接收发送功率等信息

	G_SET_SN_PREFIX_SN_PWD, // 设置SN码前缀/SN码初始值/密码
	G_GET_SN_PREFIX_SN_PWD, // 获取SN码前缀/SN码初始值/密码
	G_SET_GPON_SN, // 设置SN码
	G_GET_GPON_SN, // 获取SN码
	G_SET_GPON_PASSWORD, // 设置GPON认证信息
	G_GET_GPON_PASSWORD, // 获取GPON认证信息

	EG_GET_BASE_MAC, // 获取基础MAC地址
	EG_SET_BASE_MAC, // 设置基础MAC地址
	EG_SET_LOID_PWD, // 设置LOID/密码
	EG_GET_LOID_INFO, // 获取LOID信息
	E_GET_LOID_AUTH, // 获取LOID认证信息(EPON)
	G_GET_LOID_AUTH, // 获取LOID认证信息(GPON)

	EG_SET_CPE_MANUFACTURER, // 设置ONU设备厂商名称
	EG_SET_CPE_MANUFACTUREROUI, // 设置ONU设备厂商OUI
	EG_SET_CPE_MODELNAME, // 设置ONU设备模型名称
	EG_SET_CPE_PRODUCTCLASS, // 设置ONU设备产品等级
	EG_SET_CPE_SN, // 设置ONU设备产品序列号
	EG_GET_CPE_MANUFACTURER, // 获取ONU设备厂商名称
	EG_GET_CPE_MANUFACTUREROUI, // 获取ONU设备厂商OUI
	EG_GET_CPE_MODELNAME, // 获取ONU设备模型名称
	EG_GET_CPE_PRODUCTCLASS, // 获取ONU设备产品等级
	EG_GET_CPE_SN, // 获取ONU设备产品序列号
	EG_GET_CPE_HARDWAREVERSION, // 获取ONU设备产品硬件版本
	EG_GET_CPE_SOFTWAREVERSION, // 获取ONU设备产品软件版本

	EG_GET_TR069_STATUS_INFORM, // 获取ONU设备的上报状态
	EG_GET_TR069_STATUS_CONNREQSTATE, // 获取ONU设备连接请求状态
	EG_GET_TR069_STATUS_ISSUE, // 获取TR069服务是否启动
	EG_GET_WAN_INFO, // 获取WAN信息
	EG_GET_WAN_NAME, // 获取WAN实例名称
	EG_SET_WAN_STATIC, // 设置静态的网络连接
	EG_SET_WAN_DHCP, // 设置动态网络连接
	EG_SET_WAN_PPPOE, // 设置PPPOE拨号
	EG_SET_WAN_BRIDGE, // 设置桥接
	EG_DEL_WAN_INSTANCE, // 删除WAN连接
	EG_RESET, // 设置工厂模式
	EG_REBOOT, // 重启设备
	E_GET_PON_INFO_LLID, // 获取LLID
	
	G_GET_PON_TCONT_COUNT,	//	获取TCONT数量
	G_GET_PON_TCONT_ALLOCID,	//	获取TCONT ALLOCID
	EG_SET_SAVE_DB, // 保存配置到数据库
	
	EG_GET_TR069ACS_URL, // 获取设备的上报地址
	EG_GET_TR069ACS_USERNAME, // 获取上报用户名
	EG_GET_TR069ACS_PASSWORD, // 获取上报密码
	EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME, // 获取连接请求用户名
	EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD, // 获取连接请求密码
	EG_SET_TR069ACS_URL,               // 设置tr069服务连接
	EG_SET_TR069ACS_USERNAME,          // 设置上报用户名
	EG_SET_TR069ACS_PASSWORD,          // 设置上报密码
	EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,    // 设置连接请求用户名
	EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,    // 设置连接请求密码
	EG_GET_ACCESS_TYPE,                // 获取上行类型: GPON,EPON
	EG_CHECK_ACS_REGISTE,              // 检测TR069服务状态
	EG_GET_ACS_REGISTE,                // 获取TR069注册信号质量
	EG_SET_ACS_REGISTE,                // 设置TR069注册信号质量
	EG_GET_TEMPERATURE,                // 获取器件温度
	EG_GET_LASER_RX,                   // 激光接收功率
	EG_GET_LASER_TX,                   // 激光发射功率
	EG_GET_VOLTAGE,                    // 电压
	EG_GET_BIAS,                       // 偏置电流
	EG_HEARTBEAT,                      // 发送心跳包
	EG_ACTIVE_PARTITION,			   // 激活分区
	EG_GET_ACTIVE_SHOW,				   // 获取激活情况
	EG_GET_ACTIVE_SHOW_REAL,		   // 实时获取激活情况
	EG_TFTP_UPDATE_VERSION,			   // 升级
	
	EG_SET_PSP_SET_RDPAWANTYPE,       // 设置RDPA WAN类型
	EG_SET_LANMODE,                   // 设置LAN 模块的工作模式
	EG_GET_LANMODE,                   // 获取LAN 模块的工作模式
	G_SET_OMCI_DEBUG,               // OMCI状态活动
	G_SET_PULL_OMCI,               // OMCI状态拉取
	EG_SET_OPTICAL_MAPPING_TO_LAN,
	/**
	 * Must stay last, because its ordinal sizes the registry array and is itself rejected as an
	 * ID.
	 */
	END // 结束
}
