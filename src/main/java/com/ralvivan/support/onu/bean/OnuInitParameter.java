/*
 * Gathers the settings used to prepare an ONU connection: pin type, force and PPPoE-check flags,
 * the ONU configuration, how and where to connect, the local network card addressing, timing
 * values and TFTP paths. All fields are public and have defaults. The ONU host and port are read
 * from system properties each time an instance is created.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.DeviceController;
import com.ralvivan.support.onu.onumain.ConnectorFactory;

/**
 * Onu初始化环境参数配置属性
 */
public class OnuInitParameter {

    public DeviceController.PinType pinType = DeviceController.PinType.ONU2Pin;

   /**
     * 强制配置
     */
    public boolean isForceConfig = false;

    public boolean isNeedPPPoEWanCheck = false;     // 是否需要检查PPPoE WAN

    /**
     * ONU配置信息
     */
    public BeanOnuConfig onuConfig = null;

    /**
     * ONU连接及登陆IP配置属性
     */
    public ConnectorFactory.ConnectType OnuConnType = ConnectorFactory.ConnectType.TELNET;  //缺省采用Telnet连接
    // 地址可由设置改写(与 ONUHelper 栈的 OnuTelnetSession 同一设置)
    public String OnuIp = System.getProperty("ralvivan.onu.host", "192.168.2.1");
    /**
     * Integer.getInteger returns 23 when ralvivan.onu.port is unset or not a valid integer.
     */
    public int OnuPort = Integer.getInteger("ralvivan.onu.port", 23);

    /**
     * 网卡配置信息
     */
    public String NetCardIp = "192.168.2.2";
    public String NetCardMask = "255.255.255.0";
    /**
     * Gateway and DNS default to null, unlike the card's IP and mask.
     */
    public String NetCardGateway = null;
    public String NetCardDNS1 = null;
    public String NetCardDNS2 = null;

    /**
     * 最大等待时间/工作间隔时间
     */
    public int maxWaitTime = 120;   //默认等待时间
    /**
     * 1000*60*15 = 900000, which is 15 minutes if counted in milliseconds; maxWaitTime above
     * carries no unit in this class.
     */
    public int workIntervalTime = 1000*60*15; //默认工作间隔15分钟

    /**
     * TFTP根目录与加载文件
     */
    public String tftpRoot = null;    //TFTP根目录
    public String sysFile = null;     //加载文件名（带相对路径）

    @Override
    public String toString() {
        return "OnuInitParameter{" +
                "pinType=" + pinType +
                ", isForceConfig=" + isForceConfig +
                ", isNeedPPPoEWanCheck=" + isNeedPPPoEWanCheck +
                ", onuConfig=" + onuConfig +
                ", OnuConnType=" + OnuConnType +
                ", OnuIp='" + OnuIp + '\'' +
                ", OnuPort=" + OnuPort +
                ", NetCardIp='" + NetCardIp + '\'' +
                ", NetCardMask='" + NetCardMask + '\'' +
                ", NetCardGateway='" + NetCardGateway + '\'' +
                ", NetCardDNS1='" + NetCardDNS1 + '\'' +
                ", NetCardDNS2='" + NetCardDNS2 + '\'' +
                ", maxWaitTime=" + maxWaitTime +
                ", workIntervalTime=" + workIntervalTime +
                ", tftpRoot='" + tftpRoot + '\'' +
                ", sysFile='" + sysFile + '\'' +
                '}';
    }
}
