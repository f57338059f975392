/*
 * Groups the enums shared by the ONU API: module and PON types, the result codes returned by
 * ONUHelper.init, and the simulation packages read and written through
 * IConfigure.setSimulationMode and getSimulationMode.
 */
package com.ralvivan.support.openapi.onu;

/**
 * 本类存储ONU返回的各种错误码
 *
 */
public final class OnuConst {

    public enum OnuType {
        TypeA, //盒式ONU
        TypeB, //便携ONU 带供电盒
        TypeC, //便携ONU 不带供电盒
        UnKnown
    }

    /**
     * Passed to ONUHelper.init to choose GPON or EPON start-up.
     */
    public enum PonType {
        GPON,
        EPON
    }

    /**
     * ONU返回的错误码
     */
    public enum ErrorNO {
        SUCCESS,
        /**
         * 模块已处于使用状态（有另一个实例在使用模块）
         */
        FAIL_ALREADY_IN_USE,
        /**
         * 通道未创建，或者通信异常
         */
        FAIL_CONNECTION_STATE_ERROR,
        /**
         * 错误通道状态
         */
        FAIL_CHANNEL_ERROR,
        /**
         * 恢复配置失败
         */
        FAIL_RESTORE_CONFIG,
        /**
         * 初始化超时
         */
        FAIL_INIT_TIMEOUT,
        FAIL_POWER_ON_ERROR,
        FAIL_SET_PON_TYPE,
        FAIL
    }

    /**
     * 模拟模式，设置对应套餐之后，业务状态有区别
     */
    public enum SimulationMode {
        INTERNET, //流量套餐
        IPTV,     //IPTV套餐
        NONE,     //空套餐
        UNKNOWN
    }
}
