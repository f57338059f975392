package com.ralvivan;

/**
 * 
 * Onu命令
 * 
 */
public enum OnuCommand {

	/**
	 * 命令开始
	 */
	BEGIN,

	// ------------基本信息
	/** 获得GPON模块注册信息 <BR />*/
	G_GET_GPON_REG,
	
	/** 获得EPON模块注册信息 <BR />*/
	E_GET_EPON_REG,
	
	/** 获得PON信息数据 <BR />*/
	EG_GET_PON_STAT,

	/** 清空PON信息数据 <BR />*/
	EG_CLR_PON_STAT,
	
	/** 获取设备工作信息 <BR />*/
	EG_GET_DEV_INFO,

	/** 设置GPON的SN前缀、SN后缀、PWD <BR />*/
	G_SET_SN_PREFIX_SN_PWD,
	
	/** 获取GPON的SN前缀、SN后缀、PWD <BR />*/
	G_GET_SN_PREFIX_SN_PWD,
	
	/** 设置GPON的SN <BR />*/
	G_SET_GPON_SN,
	
	/** 获取GPON的SN <BR />*/
	G_GET_GPON_SN,
	
	/** 设置GPON的密码 <BR />*/
	G_SET_GPON_PASSWORD,
	
	/** 获取GPON的密码 <BR />*/
	G_GET_GPON_PASSWORD,
	
	/** 获取以太网基础MAC地址 <BR />*/
	EG_GET_BASE_MAC,

	/** 设置以太网基础MAC地址 <BR />*/
	EG_SET_BASE_MAC,

	/** 设置LOID账号密码 <BR />*/
	EG_SET_LOID_PWD,
	
	/** 获取LOID账号密码 <BR />*/
	EG_GET_LOID_INFO,
	
	/** 获取EPON的LOID认证密码 <BR />*/
	E_GET_LOID_AUTH,
	
	/** 获取GPON的LOID认证密码 <BR />*/
	G_GET_LOID_AUTH,

	/** 设置CPE 制造厂商 <BR />*/
	EG_SET_CPE_MANUFACTURER,	
	
	/** 设置CPE 制造厂商OUI <BR />*/
	EG_SET_CPE_MANUFACTUREROUI,		
	
	/** 设置CPE 设备类型 <BR />*/
	EG_SET_CPE_MODELNAME,	
	
	/** 设置CPE 设备型号 <BR />*/
	EG_SET_CPE_PRODUCTCLASS,	
	
	/** 设置CPE 设备序列号 <BR />*/
	EG_SET_CPE_SN,	
	
	/** 获取CPE 制造厂商 <BR />*/
	EG_GET_CPE_MANUFACTURER,	
	
	/** 获取CPE 制造厂商OUI <BR />*/
	EG_GET_CPE_MANUFACTUREROUI,		
	
	/** 获取CPE 设备类型 <BR />*/
	EG_GET_CPE_MODELNAME,	
	
	/** 获取CPE 设备型号 <BR />*/
	EG_GET_CPE_PRODUCTCLASS,	
	
	/** 获取CPE 设备序列号 <BR />*/
	EG_GET_CPE_SN,	
	
	/** 获取CPE 硬件版本 <BR />*/
	EG_GET_CPE_HARDWAREVERSION,	
	
	/** 获取CPE 软件版本 <BR />*/
	EG_GET_CPE_SOFTWAREVERSION,	
	
	/** 获取TR069 是否完成IAD单板初始化 <BR />*/
	EG_GET_TR069_STATUS_INFORM,
	
	/** 获取TR069 IAD单板收到ACS的连接请求 <BR />*/
	EG_GET_TR069_STATUS_CONNREQSTATE,
	
	/** 获取TR069 ACS下发配置状态0、1、2、3 <BR />*/
	EG_GET_TR069_STATUS_ISSUERESULT,
	
	/** 获取TR069 ACS完成下发的配置 <BR />*/
	EG_GET_TR069_STATUS_ISSUESTATE,
	
	// ------------WAN管理	
	/** 获取WAN信息 <BR />*/
	EG_GET_WAN_INFO,
	
	/** 获取Wan名称 <BR />*/
	EG_GET_WAN_NAME,

	/** 设置创建Wan <BR />*/
	EG_CREATE_WAN,
	
	/** 删除Wan <BR />*/
	EG_DEL_WAN,

	/** 恢复出厂设置并重启 <BR />*/
	EG_RESET,

	/** 重启 <BR />*/
	EG_REBOOT,

	/** 获取EPON的PON信息 <BR />*/
	E_GET_PON_INFO_LLID,

	/** 获取TCONT数量 <BR />*/
	G_GET_PON_TCONT_COUNT,
	
	/** 获取TCONT分配ID <BR />*/
	G_GET_PON_TCONT_ALLOCID,

	
	// -----------配置管理
	/** 保存数据 <BR />*/
	EG_SET_SAVE_DB,
	
	/** 获取TR069ACS地址 <BR />*/
	EG_GET_TR069ACS_URL,	
	
	/** 获取TR069ACS用户名 <BR />*/
	EG_GET_TR069ACS_USERNAME,	
	
	/** 获取TR069ACS密码 <BR />*/
	EG_GET_TR069ACS_PASSWORD,	
	
	/** 获取TR069连接ACS的用户名 <BR />*/
	EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME,	
	
	/** 获取TR069连接ACS的密码 <BR />*/
	EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD,	
	
	/** 设置TR069ACS地址 <BR />*/
	EG_SET_TR069ACS_URL,	
	
	/** 设置TR069ACS用户名 <BR />*/
	EG_SET_TR069ACS_USERNAME,	
	
	/** 设置TR069ACS密码 <BR />*/
	EG_SET_TR069ACS_PASSWORD,	
	
	/** 设置TR069连接ACS的用户名 <BR />*/
	EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,	
	
	/** 设置TR069连接ACS的密码 <BR />*/
	EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,	
	
	/** 获取注册方式 <BR />*/
	EG_GET_ACCESS_TYPE,
	
	/** 获取注册结果<BR />*/
	EG_GET_ACS_REGISTER_RESULT,
	
	/** 获取注册状态<BR />*/
	EG_GET_ACS_REGISTER_STATUS,
	
	/** 重新进行ACS注册<BR />*/
	 EG_SET_ACS_REGISTER,

	// ---------设备配置
	/** 获取设备温度 <BR />*/
	EG_GET_TEMPERATURE,
	
	/** 获取接收光功率 <BR />*/
	EG_GET_LASER_RX,
	
	/** 获取发送光功率 <BR />*/
	EG_GET_LASER_TX,

	/** 获取电压信息  <BR />*/
	EG_GET_VOLTAGE,
	
	/** 获取偏置电流信息  <BR />*/
	EG_GET_BIAS,
		
	/** 心跳测试 <BR />*/
	EG_HEARTBEAT,
	
	/** 激活分区 <BR />*/
	EG_ACTIVE_PARTITION,
	
	/** 查看设备激活的分区 <BR />*/
	EG_GET_ACTIVE_SHOW,
	
	/** 查看设备真实激活的分区 <BR />*/
	EG_GET_ACTIVE_SHOW_REAL,
	
	/** 查询系统是否重置配置启动 <BR />*/
	EG_GET_IS_RESET_CONFIG_BOOT,
	
	/** 得到省份编码 <BR />*/
	EG_GET_AREA_CODE,

	/** 设置省份编码 <BR />*/
	EG_SET_AREA_CODE,

	/** TFTP升级版本 <BR />*/
	EG_TFTP_UPDATE_VERSION,
	
	/** 设置宽带接入类型（给PSP用） <BR />*/
	EG_SET_PSP_SET_RDPAWANTYPE,
	/*
	 *设置老化模式
	 */
	EG_SET_SIMULATION_MODE,
	/*
     *获取老化模式状态
     */
	EG_GET_SIMULATION_MODE,
	/*
     *设置OMCI调试
     */
	G_SET_OMCI_DEBUG,
	/*
	 * 从本地拉取omci
	 */
	G_SET_PULL_OMCI,
	/** 设置上行光口映射到下行LAN口 <BR />*/
	EG_SET_OPTICAL_MAPPING_TO_LAN,


	/**
	 * 命令结束
	 */
	END;

}
