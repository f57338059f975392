/*
 * Holds one LOID authentication result in a mutable enum field.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * LOID认证状态
 *
 */
public final class LoidAuthStatus {

    public enum AuthStatus {

        SUCCESS,

        FAIL,

        //认证状态初始
        FAIL_AUTH_INIT,
        FAIL_AUTH_LOID_NOT_EXIST,
        FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_LOID_CONFLICT,
        FAIL_AUTH_REGISTER_COMPLETE
    }

    /**
     * Stays FAIL rather than FAIL_AUTH_INIT until setAuthStatus is called.
     */
    private AuthStatus authStatus = AuthStatus.FAIL;

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }
}
