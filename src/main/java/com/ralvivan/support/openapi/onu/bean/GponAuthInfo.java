package com.ralvivan.support.openapi.onu.bean;

/**
 * GPON认证信息
 *
 */
public final class GponAuthInfo {

    /**
     * GPON SN
     */
    private final String sn;

    /**
     * GPON 密码
     */
    private final String password;

    public GponAuthInfo(String sn, String password) {
        this.sn = sn;
        this.password = password;
    }

    public String getSn() {
        return sn;
    }

    public String getPassword() {
        return password;
    }
}
