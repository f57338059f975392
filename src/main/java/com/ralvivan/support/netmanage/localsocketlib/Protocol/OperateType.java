/*
 * Lists nine operations; their ordinals are what the Parcel beans transmit.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

public enum OperateType {
    enableEthernet,
    disableEthernet,
    setStatic,
    startDHCP,
    stopDHCP,
    getNetInfo,
    startPPPoE,
    stopPPPoE,
    getPPPoENetInfo,
}
