/*
 * High-level operations on the optical network unit. Queries return typed values, booleans, beans,
 * or HashMaps keyed by string, and setters report their outcome as a boolean. Every method except
 * getSlotIds declares throws Exception, so callers must handle checked failures. The two partition
 * getters both return ONUTYPE, the same type the "active show" and "active showreal" parsers
 * store. switchOnuType is documented as combining the work of activatePartition-style switching,
 * setOnuType and resetPonStats in one call.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnuOperations2 {

    /**
     * Returns the authentication state as a ConstOnu.AuthState rather than a raw string.
     */
    ConstOnu.AuthState getDevState() throws Exception;
    /**
     * The result is a mutable HashMap keyed by string, so callers must know the keys and cast each
     * value.
     */
    HashMap<String, Object> getDeviceInfo() throws Exception;
    /**
     * The only method with no throws clause, so implementations cannot report failures through
     * checked exceptions; the ids come back as boxed Integers.
     */
    ArrayList<Integer> getSlotIds();

    /**
     * 返回版本信息
     * @return  返回版本信息
     */
    String getSoftwareVersion() throws Exception;
    /**
     * 返回onu当前分区
     */
    OnuState.ONUTYPE getOnuType() throws Exception;

    /**
     * 返回真实分区
     */
    OnuState.ONUTYPE getActivePartition() throws Exception;
    /**
     * 返回Pon注册状态
     */
    boolean isRegistered() throws Exception;
    /**
     * 返回Pon使能状态
     */
    boolean isEnabled() throws Exception;

    /**
     * 返回SN
     */
    String getSerialNumber() throws Exception;

    /**
     * A boolean check that sits beside resetPonStats and getPonStats; what counts as ok is left to
     * the implementation.
     */
    boolean isPonStatOk() throws Exception;
    /**
     * 重置Pon
     */
    boolean resetPonStats()throws Exception;

    /**
     * 设置当前使用的 pon 类型
     */
    boolean setOnuType(OnuState.ONUTYPE onuType)throws Exception;

    /**
     * 设置某种分区的版本号
     */
    boolean setVersion(OnuState.ONUTYPE onuType, String version)throws Exception;

    /**
     * 设置host名称
     */
    boolean setHostname(String hostname)throws Exception;

    /**
     * 设置上网账户
     */
    boolean setUserCredentials(String username, String password)throws Exception;

    /**
     * 增加wan连接
     */
    boolean setParam(int index, String mac)throws Exception;

    /**
     * 创建wan实例
     */
    boolean addWanInstance(String type, String mode, String netName)throws Exception;

    /**
     * 创建wan实例，带ip配置参数
     */
    boolean createWanInstance(String ip, String smaskip, String gateway, String type, String mode)throws Exception;

    /**
     * 重启pon
     */
    boolean reboot()throws Exception;
    /**
     * 切换pon模式：同时完成以下工作
     * 1. 分区切换
     * 2. 设置OnuType
     * 3. ponStat reset
     */
    boolean switchOnuType(OnuState.ONUTYPE onuType)throws Exception;

    /**
     * 设置pppup上网账户
     */
    boolean setPppCredentials(String username, String password)throws Exception;

    /**
     * 设置vlan
     */
    boolean setVlanConfig(String user, String pwd, String mac) throws Exception;

    /**
     * 恢复出厂设置
     */
    boolean factoryReset() throws Exception;

    /**
     * 获取网络连接实例
     */
    BeanOnuWanInstance getWanInstance(String name)  throws Exception;

    /**
     * 设置dns
     */
    boolean setDns(String primary, String secondary)  throws Exception;

    /**
     * 提交保存配置
     */
    boolean commitConfig() throws Exception;

    /**
     * 设置网关
     */
    boolean setGatewayIp(String type, String instance) throws Exception;

    /**
     * 保存命令
     */
    boolean saveConfig() throws Exception;

    /**
     * 设置mac地址
     */
    boolean setMacAddress(String mac, String sectionName) throws Exception;


    /**
     * 激活pon分区
     */
    boolean activatePartition()  throws Exception;

    /**
     * dhcp是否开启
     */
    boolean isDhcpEnabled()  throws Exception;

    /**
     * tr069是否开启
     */
    boolean isTr069Enabled()  throws Exception;

    /**
     * wifi是否开启
     */
    boolean isWifiEnabled()  throws Exception;

    /**
     * 是否为桥接模式
     */
    boolean isBridgeMode()  throws Exception;

    /**
     * PON注册在acs上是否成功
     */
    boolean isAcsRegistered()  throws Exception;
    /**
     * 光纤接入告警
     */
    boolean isOpticalAlarm() throws Exception;
    /**
     * 上行 LOS 是否报警
     */
    boolean isLosAlarm() throws Exception;
    /**
     * 获取 pon 端口的接收发送数据包情况
     */
    HashMap<String, Object> getPonStats() throws Exception;

    /**
     * 设置 wan 类型
     */
    boolean setWanType(ConstOnu.WanType wanType) throws Exception;

    /**
     * Takes the same ConstOnu.WanType that setWanType uses and getAcsConfig returns, so a value
     * read from getAcsConfig can be passed straight back here.
     */
    boolean setAcsConfig(ConstOnu.WanType wanType) throws Exception;

    /**
     * Also keyed on ConstOnu.WanType instead of a separate LAN type, so the LAN mode is chosen
     * from the same set of values as the WAN type.
     */
    boolean setLanMode(ConstOnu.WanType wanType) throws Exception;

    /**
     * 获取获取 acs 的配置
     */
    ConstOnu.WanType getAcsConfig() throws Exception;
    /**
     * 获取 wan 网的配置和联通情况
     */
    HashMap<String, Object> getWanStatus() throws Exception;
    /**
     * 获取 lan 端口的信息
     */
    HashMap<String, Object> getLanStatus() throws Exception;
    /**
     * 获取 ip 地址
     */
    String getIpAddress()  throws Exception;
    /**
     * 获取设备主机名
     */
    String getHostName() throws Exception;
    /**
     * 获取 OLT 的各种信息；状态；
     */
    HashMap<String, Object> getOpticalInfo()  throws Exception;
    /**
     * 获取 VOIP 的信息
     */
    HashMap<String, Object> getVoipInfo()  throws Exception;
    /**
     * 获取 WIFI 的信息
     */
    HashMap<String, Object> getWifiInfo()  throws Exception;

    /**
     * 获取设备温度，ontType， vcc和phase等参数
     */
    public HashMap<String, Object> getDeviceStatus() throws Exception;
    /**
     * 获取Onu所有远程实例
     */
    ArrayList<BeanOnuWanInstance> getWanInstances()  throws Exception;

    /**
     * 获取网络连接速率信息
     */
    ConstOnu.RegisterStatusAlt getLinkSpeed()  throws Exception;

    /**
     * 获取网络连接状态信息
     */
    ConstOnu.RegState getAlarmState()  throws Exception;
}
