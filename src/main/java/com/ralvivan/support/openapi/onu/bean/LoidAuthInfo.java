/*
 * LOID and password pair stored in table tb_loidInfo and passed to setLoidAuthInfo, register and
 * PrepareregisterConfig.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.ConfigRecord;
import com.ralvivan.DbColumn;
import com.ralvivan.DbColumnType;
import com.ralvivan.DbTable;

/**
 * LOID认证信息
 * 用于ONU注册到OLT
 *
 */

@DbTable(name = "tb_loidInfo")
public final class LoidAuthInfo extends ConfigRecord {

    /**
     * These columns omit the nullable = false that the other beans set, and the no-argument
     * constructor leaves both fields null.
     */
    @DbColumn(type = DbColumnType.STRING)
    private String loid;

    @DbColumn(type = DbColumnType.STRING)
    private String password;

    public LoidAuthInfo() {
    }

    /**
     * @param loid     LOID
     * @param password 密码
     */
    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }
}
