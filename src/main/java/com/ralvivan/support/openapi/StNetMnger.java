/*
 * Offers static network controls for the Ncard interface and PPPoE dialing by delegating to
 * NetConfigHelper, DeviceController and NetworkConfigManager. Traffic and account reads wrap the
 * controller's raw arrays into small immutable holders, returning null when the controller returns
 * null. getNCardProp and getNetcardMAC substitute empty strings on failure. Setting a static IP,
 * starting DHCP and dialing pass an IHandlerLikeNotify on to the helper.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;
import com.ralvivan.NetConfigHelper;
import com.ralvivan.NetworkConfigManager;
import com.ralvivan.NetworkException;

/**
 * 网络管理（注意：全局静态单实例）
 */
public final class StNetMnger {

    /**
     * 网络管理（注意：全局静态单实例）
     */
    private StNetMnger() {
    }

    /**
     * 设置持久化的静态ip
     *
     * @param stNetCfgInfo 必须带齐所有属性（但可以为空""）
     * @param notify       通知所用
     */
    public static void setStaticIP(StNetCfgInfo stNetCfgInfo,
                                   IHandlerLikeNotify notify) {
        // The config is passed through unchanged; fields holding null are not replaced by "" here.
        NetConfigHelper.setStaticIp(stNetCfgInfo, notify);
    }


    /**
     * 持久化开启DHCP
     *
     * @param notify 通知所用
     */
    public static boolean startDHCP(IHandlerLikeNotify notify) {
        return NetConfigHelper.startDhcp(notify);
    }


    /**
     * 判断Ncard（Ethernet网桥）是否已启动
     *
     * @return
     */
    public static boolean getNCardState() {
        return DeviceController.getInstance().checkEth0Powered();
    }


    /**
     * 拨号链接ppp
     *
     * @param username 用户名（如有特殊字符应加斜杠\\转义如"123\\"456"
     * @param password 密码（如有特殊字符应加斜杠\\转义如"123\\"456"）
     * @param notify   通知所用
     */
    public static void startPPPoEDial(String username, String password,
                                      IHandlerLikeNotify notify) {
        NetConfigHelper.startPppoeDial(username, password, notify);
    }


    /**
     * 停止拨号
     *
     * @return
     */
    public static boolean stopPPPoEDial() {
        // Stopping the dial is done by NetConfigHelper.prepare(), and its boolean is returned as
        // the result.
        return NetConfigHelper.prepare();
    }

    /**
     * 获取当前Ncard网桥的参数， if reading fails, will return instance of StNetCfgInfo with all
     * properties empty("")
     *
     * @return 当前Ncard网桥的参数
     */
    public static StNetCfgInfo getNCardProp() {
        StNetCfgInfo out = new StNetCfgInfo();
        if (!NetConfigHelper.fillCurrentNetCfg(out)) {
            // Resetting after a failed fill ensures that a read which set some fields before
            // returning false still yields an all-empty result.
            out.setIP("");
            out.setNetmask("");
            out.setGateway("");
            out.setDNS1("");
            out.setDNS2("");
        }
        return out;
    }


    /**
     * 获拨号参数（配置在网络模块中）
     *
     * @return 拨号参数（配置在网络模块中）
     */
    public static StNetCfgInfo getPPPoEProp() {
        return NetConfigHelper.getNetCfgFromModule();
    }


    /**
     * 静态获取Netcard的MAC地址
     *
     * @return MAC地址， 失败则为""
     */
    public static String getNetcardMAC() {
        final String mac = NetConfigHelper.getStaticNetInfoString();
        // A null from the helper becomes "", so callers never receive null.
        return (null != mac ? mac : "");
    }


    /**
     * 获取PPPoE当前状态
     *
     * @return 状态码
     */
    public static int getPPPoEState() {

        return DeviceController.getInstance().checkPppoeState();
    }

    /**
     * NetworkConfigManager#prepareHardware
     */
    public static void disableNcard() {
        NetworkConfigManager.prepareHardware();
    }

    /**
     * NetworkConfigManager.connect
     */
    public static void enableNcard() {
        try {
            // NetworkException is caught and its stack trace printed. It does not reach the
            // caller, and the method has no return value to report it.
            NetworkConfigManager.connect();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see {@link NetworkNodeTraffic }
     */
    public static NetworkNodeTraffic getNetworkNodeCurrentTraffic(
            NetworkNode networkNode) {
        // Index 0 becomes the received bytes and index 1 the sent bytes; a null array gives null.
        long[] cacheXy = DeviceController.getInstance().getNodeTraffic(networkNode);
        return null != cacheXy ? new NetworkNodeTraffic(cacheXy[0], cacheXy[1]) : null;
    }

    @Deprecated
    public static PPPoETraffic getPPPoECurrentTraffic() {
        long[] cacheXy = DeviceController.getInstance().getPppoeTraffic();
        // Same index mapping as getNetworkNodeCurrentTraffic, read from the PPPoE counters.
        return null != cacheXy ? new PPPoETraffic(cacheXy[0], cacheXy[1]) : null;
    }

    public static PPPoEAccount getPPPoELatestAccount() {
        String[] as = DeviceController.getInstance().getPppoeUserNameAndPassword();
        // as[0] becomes the user name and as[1] the password; a null array gives null.
        return null != as ? new PPPoEAccount(as[0], as[1]) : null;
    }

    public static enum NetworkNode {
        /**
         * Passed to DeviceController.getNodeTraffic to choose which interface's counters to read.
         */
        eth0, ppp0;
    }

    /**
     * Immutable pair, created only by getPPPoELatestAccount through its private constructor.
     */
    public static final class PPPoEAccount {
        private final String userName;
        private final String password;

        private PPPoEAccount(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassWord() {
            return password;
        }
    }


    /**
     * 以Byte为单位的上下行流量，数据类型long
     *
     * @see {@link PPPoETraffic }
     */
    public static final class NetworkNodeTraffic {
        /**
         * Received and sent byte counts, fixed at construction inside StNetMnger.
         */
        private final long rx;
        private final long tx;

        private NetworkNodeTraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }

        public long getRxByByte() {
            return rx;
        }

        public long getTxByByte() {
            return tx;
        }

        @Override
        public String toString() {
            return "NetworkNodeTraffic{" +
                    "rx=" + rx +
                    ", tx=" + tx +
                    '}';
        }
    }

    /**
     * @see {@link NetworkNodeTraffic }
     */
    @Deprecated
    public static final class PPPoETraffic {

        /**
         * Same counters as NetworkNodeTraffic, built by getPPPoECurrentTraffic, but with no
         * toString.
         */
        private final long rx;
        private final long tx;

        private PPPoETraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }

        public long getRxByByte() {
            return rx;
        }

        public long getTxByByte() {
            return tx;
        }
    }
}
