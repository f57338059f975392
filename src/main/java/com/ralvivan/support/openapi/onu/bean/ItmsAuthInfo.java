/*
 * TR069 device identity with five required string columns for table tb_itmsInfo, held in public
 * fields with no accessors.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.DbColumn;
import com.ralvivan.DbColumnType;
import com.ralvivan.DbTable;

/**
 * TR069认证信息
 */
@DbTable(name = "tb_itmsInfo")
public final class ItmsAuthInfo {

    /**
     * Unlike ItmsConfig and DeviceInfo, this bean does not extend ConfigRecord.
     */
    @DbColumn(type = DbColumnType.STRING, nullable = false)
    public String manufacturerOUI;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    public String modelName;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    public String serialNumber;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    public String hardwareVersion;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    public String softwareVersion;
}
