/*
 * Device information record stored in table tb_deviceInfo through ConfigRecord, with three
 * required string columns.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.ConfigRecord;
import com.ralvivan.DbColumn;
import com.ralvivan.DbColumnType;
import com.ralvivan.DbTable;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * 设备信息
 *
 */

@DbTable(name = "tb_deviceInfo")
public final class DeviceInfo extends ConfigRecord {
	@DbColumn(type = DbColumnType.STRING, nullable = false)
	public String extendVersion;
	@DbColumn(type = DbColumnType.STRING, nullable = false)
	public String areaCode;
	@DbColumn(type = DbColumnType.STRING, nullable = false)
	public String operator;

	/**
	 * Has no DbColumn annotation, unlike the string fields.
	 */
	public OnuConst.PonType ponType;
}
