/*
 * GPON authentication status that adds a registration state on top of XPonAuthCommon.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * GPON认证状态
 *
 */
public final class GponAuthStatus extends XPonAuthCommon {

    public enum RegStatus {
        REG_INIT,
        REG_STANDBY,
        REG_SN,             // onu 上报 serial number
        REG_RANGING,
        REG_OPERATION,
        REG_POPUP,
        REG_EMERGENCY_STOP,
        REG_INVALID_STATE,
    }

    /**
     * Stays at REG_INIT until setRegStatus changes it; setRegStatus also accepts null.
     */
    private RegStatus status = RegStatus.REG_INIT;

    public RegStatus getRegStatus() {
        return status;
    }

    public void setRegStatus(RegStatus status) {
        this.status = status;
    }
}
