/*
 * Abstract base holding an ONU's PON registration and authentication state. Subclasses inherit the
 * getter and setter, and the state is null until set.
 */
package com.ralvivan.support.openapi.onu.bean;

public abstract class XPonAuthCommon {
    private RegisterAuthState registerAuthState;

    /**
     * Each of the three constants combines whether the ONU is registered with whether it is
     * authenticated.
     */
    public enum RegisterAuthState {
        ONU_REGISTERED_AUTHENTICATED,
        ONU_REGISTERED_UNAUTHENTICATED,
        ONU_UNREGISTERED_UNAUTHENTICATED;
    }


    public RegisterAuthState getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(RegisterAuthState registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
