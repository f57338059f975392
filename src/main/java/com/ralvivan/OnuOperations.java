package com.ralvivan;

import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;

/**
 * Operations every ONU configurator provides on top of IConfigure: clearing config, building
 * defaults for an area and operator, statistics, and device reset and reboot.
 */
public interface OnuOperations extends IConfigure {

    void setManager(CommandManager manager);

    /**
     * @Function clearConfig()
     * @Description 清除设备配置信息
     * @return boolean 清除成功/失败
     */
    boolean clearConfig()
            throws IOException, InterruptedException;

    /**
     * @MethodName createDefaultWan
     * * @param areaCode
     * * @param operator
     * @Description 通过编码和运营商创建一个默认的WAN连接
     * @return Wan
     */
    Wan createDefaultWan(WanConfigFactory.AreaCode areaCode, WanConfigFactory.Operator operator);

    /**
     * @MethodName createDefaultItmsConfig
     * * @param areaCode
     * * @param operator
     * @Description 通过编码和运营商创建一个默认的ITMS参数
     * @return ItmsConfig
     */
    ItmsConfig createDefaultItmsConfig(WanConfigFactory.AreaCode areaCode, WanConfigFactory.Operator operator);

    /**
     * @Function WanStatistics getWanStatistics()
     * @Description 获取WAN口统计信息
     * @return WanStatistics 成功返回参数类 失败返回null
     */
    WanStatistics getWanStatistics()
            throws IOException, InterruptedException;

    /**
     * @Function boolean setAreaCode(AreaCode)
     * @Description 设定区域编码
     * @return boolean 设定成功/失败
     */
    boolean setAreaCode(WanConfigFactory.AreaCode areaCode)
            throws IOException, InterruptedException;

    boolean setPonType(OnuConst.PonType ponType)
            throws IOException, InterruptedException;

    boolean update(String path)
            throws IOException, InterruptedException;

    OtherStatistics getOtherStatistics()
            throws IOException, InterruptedException;

    /**
     * @Function resetDevice()
     * @Description 软件复位
     * @return boolean 成功/失败
     */
    boolean resetDevice()
            throws IOException, InterruptedException;

    /**
     * @Function rebootDevice()
     * @Description 设备重启
     * @return boolean 成功/失败
     */
    boolean rebootDevice()
            throws IOException, InterruptedException;

    /**
     * @Function boolean sendHeartbeat()
     * @Description 发送心跳包
     * @return boolean 成功/失败
     */
    boolean sendHeartbeat()
            throws IOException, InterruptedException;

    /**
     * @Function boolean isNeedSetConfig()
     * @Description 询问设备是否需要配置
     * @return boolean true/false
     */
    boolean isNeedSetConfig()
            throws IOException, InterruptedException;

    /**
     * @Function isRegistered()
     * @Description 是否已注册
     * @return boolean true/false
     */
    boolean isRegistered()
            throws IOException, InterruptedException;

    /**
     * @Function AreaCode getAreaCode()
     * @Description 获得区域编码
     * @return AreaCode 成功AreaCode 失败null
     */
    WanConfigFactory.AreaCode getAreaCode()
            throws IOException, InterruptedException;

    /**
     * @Function PonType getPonType()
     * @Description 获取PON口的类型
     * @return PonType PON口的类型
     */
    OnuConst.PonType getPonType()
            throws IOException, InterruptedException;

    /**
     * Reapplies stored LOID, ITMS and WAN settings, preferring user records over factory ones and
     * falling back to generated defaults. Returns true only if all three succeed.
     */
    boolean restoreConfig()
            throws IOException, InterruptedException;

}
