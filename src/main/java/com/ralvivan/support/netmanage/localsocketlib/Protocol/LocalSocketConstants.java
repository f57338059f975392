/*
 * Holds one static, non-final namespace string for the local socket protocol.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

public final  class LocalSocketConstants {
    /**
     * Socket 的命名空间
     */
    public static String namespace = "cn.com.senter.ethernet.local.socket.namespace";
    public LocalSocketConstants(){
    }

}
