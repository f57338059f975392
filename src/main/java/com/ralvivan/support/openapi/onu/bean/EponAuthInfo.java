/*
 * Immutable EPON authentication data holding only a MAC string that the constructor sets once.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON认证信息
 *
 */
public final class EponAuthInfo {

    /**
     * MAC地址
     */
    private final String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
