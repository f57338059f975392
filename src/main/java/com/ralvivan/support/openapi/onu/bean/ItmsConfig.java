/*
 * ITMS server settings, made up of a URL plus two user and password pairs, kept as a ConfigRecord
 * in table tb_itmsConfig and passed through IConfigure.setItmsConfig and getItmsConfig. Fields are
 * private, with plain getters and setters that store values without checks.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.ConfigRecord;
import com.ralvivan.DbColumn;
import com.ralvivan.DbColumnType;
import com.ralvivan.DbTable;

/**
 * ITMS配置信息
 *
 */
@DbTable(name = "tb_itmsConfig")
public final class ItmsConfig extends ConfigRecord {

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    private String url;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    private String acsUser;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    private String acsPassword;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    private String requestUser;

    @DbColumn(type = DbColumnType.STRING, nullable = false)
    private String requestPassword;

    /**
     * Leaves all five fields null even though their columns are declared non-nullable, so each
     * must be set before the record is stored.
     */
    public ItmsConfig() {
    }

    /**
     * All five arguments are Strings, in the order url, acsUser, acsPassword, requestUser,
     * requestPassword, so a swapped pair still compiles.
     */
    public ItmsConfig(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public String getUrl() {
        return url;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }
}
