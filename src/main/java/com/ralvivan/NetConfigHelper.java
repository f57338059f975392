/*
 * Static entry points for Ethernet setup: DHCP, static IP and PPPoE dialing each run on a new
 * background thread and report back through IHandlerLikeNotify.onNotify with an event code (163,
 * 164 or 162), a status of 0 or -1, and an error detail. The boolean these methods return does not
 * carry the network outcome; only the callback does. The read methods fill StNetCfgInfo from the
 * static ethernetInfo or ppp0Config of NetworkConfigManager, or from a local socket service on
 * some models.
 */
package com.ralvivan;

import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StConst;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.IpAddressUtils;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

public class NetConfigHelper {
    /**
     * 在后台线程中通过DHCP获取IP地址,结果通过notify通知
     */
    public static boolean startDhcp(final IHandlerLikeNotify notify) {
        // r is never reassigned, so the caller always gets false right after the thread starts,
        // before the lease is known.
        boolean r = false;
        class DhcpStartThread extends Thread {
            @Override
            public void run() {
                try {
                    // Blocks the worker thread until the lease attempt ends; any result other than
                    // Success is reported as the timeout detail 272.
                    NetworkConfigManager.WaitResult wr = DhcpFlow.acquireDhcpLease();
                    if (notify != null) {
                        if (wr == NetworkConfigManager.WaitResult.Success) {
                            notify.onNotify(163, 0, 0, null);
                        } else {
                            notify.onNotify(163, -1, 272, "DHCP 超时");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // A NetworkException is reported with detail 512, separate from the timeout
                    // detail 272.
                    if (notify != null) {
                        notify.onNotify(163, -1, 512, "网卡打开失败");
                    }
                }
            }
        }

        new DhcpStartThread().start();
        return r;
    }

    public static boolean setStaticIp(final StNetCfgInfo nci, final IHandlerLikeNotify notify) {
        class StaticIpThread extends Thread {
            @Override
            public void run() {
                String ip = nci.getIP();
                String netmask = nci.getNetmask();
                String gateway = nci.getGateway();
                String dns1 = nci.getDNS1();
                String dns2 = nci.getDNS2();

                // A null or empty IP is rejected at once with detail 256, and NetworkConfigManager
                // is not called.
                if (ip != null && !ip.isEmpty()) {
                    if (netmask != null && netmask.isEmpty()) {
                        netmask = "255.255.255.0";
                    }
                    try {
                        NetworkConfigManager.SetResult r = NetworkConfigManager.setStaticIp(ip, netmask, gateway, dns1, dns2);
                        if (notify != null) {
                            if (r == NetworkConfigManager.SetResult.Success) {
                                notify.onNotify(164, 0,
                                        0, null);
                            } else {
                                int dialErrorCode;
                                // Parameter-check and apply failures for the same field share one
                                // detail code: IP 256, netmask 257, gateway 258, DNS1 259, DNS2
                                // 260. Any other failure falls back to 256.
                                switch (r) {
                                    case Error_ParameterCheck_InvalidIp:
                                    case Error_Process_Eth0IPAndOrNetmaskCannotSet:
                                        dialErrorCode = 256;
                                        break;
                                    case Error_ParameterCheck_InvalidNetmask:
                                        dialErrorCode = 257;
                                        break;
                                    case Error_ParameterCheck_InvalidGateway:
                                    case Error_Process_GatewayCannotSet:
                                        dialErrorCode = 258;
                                        break;
                                    case Error_ParameterCheck_InvalidDns1:
                                    case Error_Process_Dns1CannotSet:
                                        dialErrorCode = 259;
                                        break;
                                    case Error_ParameterCheck_InvalidDns2:
                                    case Error_Process_Dns2CannotSet:
                                        dialErrorCode = 260;
                                        break;
                                    default:
                                        dialErrorCode = 256;
                                        break;
                                }
                                notify.onNotify(164, -1, dialErrorCode, null);
                            }
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    if (notify != null) {
                        // Unlike the DHCP path, this failure notification passes no message
                        // string.
                        notify.onNotify(164, -1, 512, null);
                    }
                    }
                } else {
                    if (notify != null) {
                        notify.onNotify(164, -1, 256, null);
                    }
                }
            }
        }

            new StaticIpThread().start();
            // Returns false whatever the outcome; the result arrives only through notify.
            return false;
    }

    /**
     * 使用给定的用户名密码进行PPPoE拨号,结果通过notify通知
     */

    public static boolean startPppoeDial(final String strName, final String strPassword, final IHandlerLikeNotify notify) {
        boolean r = true;
         // A dial starts only when the PPPoE state is neither 1 nor 2. In that case the method
         // returns false with the thread running; otherwise it returns true and does nothing. The
         // state is read twice, so it may change between the two checks.
         if (DeviceController.getInstance().checkPppoeState() != 2 && DeviceController.getInstance().checkPppoeState() != 1) {
                r = false;
            class PppoeDialThread extends Thread {
                @Override
                public void run() {
                    // Runs before dialing so the network card is enabled and has an IPv4 address.
                    probeNetworkCard();

                    try {
                        StConst.PPPoE_Err exitCode;
                        exitCode = PppoeFlow.dialPppoe(strName, strPassword);
                        if (notify != null) {
                            if (exitCode == StConst.PPPoE_Err.EXIT_OK) {
                                notify.onNotify(162, 0, 0, null);
                            } else {
                                LogUtil.verbose("NCOperUtil", "PPPoE拨号失败发出通知", exitCode.ordinal());
                                // The error detail is the enum ordinal of PPPoE_Err, so reordering
                                // that enum changes the codes receivers see.
                                notify.onNotify(162, -1, exitCode.ordinal(), null);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        if (notify != null) {
                            notify.onNotify(162, -1, 512, null);
                        }
                    }
                }
            }
            new PppoeDialThread().start();
        }
        return r;
    }

    /**
     * Only disconnects PPPoE; always returns true.
     */
    public static boolean prepare() {
        boolean bRet = true;
        PppoeFlow.disconnectPppoe();
        return bRet;
    }

    public static boolean fillCurrentNetCfg(StNetCfgInfo ni) {
        boolean isGot = false;
        // Clearing every field first means a caller sees nulls rather than stale values when
        // nothing is obtained.
        ni.setIP(null);
        ni.setNetmask(null);
        ni.setGateway(null);
        ni.setDNS1(null);
        ni.setDNS2(null);
        if (DeviceController.getInstance().checkEth0Powered()) {
            // These two models query the local socket service; every other model reads the cached
            // ethernetInfo.
            if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327A
                    || DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327V2) {
                StNetCfgInfo nciActual = fetchNetInfoFromService();
                if (nciActual != null) {
                    ni.setIP(nciActual.getIP());
                    ni.setNetmask(nciActual.getNetmask());
                    ni.setGateway(nciActual.getGateway());
                    ni.setDNS1(nciActual.getDNS1());
                    ni.setDNS2(nciActual.getDNS2());
                    isGot = true;
                }
            } else {
                // isGot becomes true on this path even if the cached fields are themselves null.
                ni.setIP(NetworkConfigManager.ethernetInfo.getIp());
                ni.setNetmask(NetworkConfigManager.ethernetInfo.getNetmask());
                ni.setGateway(NetworkConfigManager.ethernetInfo.getGateway());
                ni.setDNS1(NetworkConfigManager.ethernetInfo.getDns1());
                ni.setDNS2(NetworkConfigManager.ethernetInfo.getDns2());
                // On models that use the cache, powered Ethernet alone is enough to report
                // success.
                isGot = true;
            }
        }
        return isGot;
    }

    public static final String getStaticNetInfoString() {
        // Returns the MAC address from ethernetInfo, not IP settings.
        return NetworkConfigManager.ethernetInfo.getMacAddress();
    }

    public static StNetCfgInfo getNetCfgFromModule() {
        StNetCfgInfo nci = new StNetCfgInfo();
        // Only in PPPoE state 1 is the object filled, from ppp0Config; otherwise it is returned as
        // constructed.
        if (DeviceController.getInstance().checkPppoeState() == 1) {
            nci.setIP(NetworkConfigManager.ppp0Config.getIp());
            nci.setGateway(NetworkConfigManager.ppp0Config.getGateway());
            nci.setDNS1(NetworkConfigManager.ppp0Config.getDns1());
            nci.setDNS2(NetworkConfigManager.ppp0Config.getDns2());
            // The netmask is fixed here rather than read from ppp0Config.
            nci.setNetmask("255.255.255.0");
        }
        return nci;
    }

    /**
     * If the card is off or has no valid IPv4 address, assigns the fixed static address below. If
     * that fails and the card was off to begin with, the card is disabled again to restore its
     * earlier state.
     */
    private static void probeNetworkCard() {
        boolean b = StNetMnger.getNCardState();
        String ip = StNetMnger.getNCardProp().getIP();
        if (!b || !IpAddressUtils.isIpv4AddressNonNull(ip)) {
            try {
                NetworkConfigManager.SetResult sr;
                sr = NetworkConfigManager.setStaticIp("192.168.0.2", "255.255.255.0", "192.168.0.1", "114.114.114.114", "8.8.8.8");
                // A null result is treated the same as a failure.
                if (sr == null || sr != NetworkConfigManager.SetResult.Success) {
                    if (!b) StNetMnger.disableNcard();
                }
            } catch (NetworkException e) {
                e.printStackTrace();
                if (!b) StNetMnger.disableNcard();
            }
        }
    }

    /**
     * Sends a getNetInfo request over the local socket with a timeout argument of 10000. Returns
     * null on no response, on an IOException, or on any exception while copying the response
     * fields, for example when getNetCfgInfo returns null.
     */
    private static StNetCfgInfo fetchNetInfoFromService() {
        StNetCfgInfo r = null;
        try {
            {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperateType.getNetInfo);
                OperateBean respBean = LocalSocketClient.request(operateBean, OperateBean.class, 10000);
                if (respBean == null)
                    return r;

                try {
                    // Exceptions here are swallowed, so r stays null and the caller sees the same
                    // result as a missing response.
                    r = new StNetCfgInfo(respBean.getNetCfgInfo().getIp(),
                            respBean.getNetCfgInfo().getNetmask(),
                            respBean.getNetCfgInfo().getGateway(),
                            respBean.getNetCfgInfo().getDns1(),
                            respBean.getNetCfgInfo().getDns2());
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;
    }


}
