/*
 * Reads and writes a device's network settings kept in system properties: IP, subnet mask,
 * gateway, two DNS servers, a DNS recovery flag and two persisted DNS values. Getters return an
 * empty string when the stored value is not a valid IPv4 address, and setters store null as an
 * empty string. clearNetworkSettings hands all eight property writes to
 * SenterExecutor.runAllAndWait. getNetworkInfo reads the five live values in separate
 * SenterExecutor tasks and assembles an StNetCfgInfo. isNewBuild caches a comparison against the
 * build timestamp.
 */
package com.ralvivan;

import android.os.Build;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.IpAddressUtils;
import com.ralvivan.support.util.SenterExecutor;
import com.ralvivan.support.util.SysProps;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class NetworkConfig {

    private static final String IP_KEY = "net.nc.ip";
    private static final String SUBMASK_KEY = "net.nc.submask";
    private static final String GATEWAY_KEY = "net.nc.gateway";
    private static final String DNS1_KEY = "net.nc.dns1";
    private static final String DNS2_KEY = "net.nc.dns2";

    private static final String RECOVER_DNS_KEY = "persist.lan.recover_dns";
    private static final String ENABLED_VALUE = "1";
    private static final String DISABLED_VALUE = "0";

    private static final String PERSIST_DNS1_KEY = "persist.lan.dns1";
    private static final String PERSIST_DNS2_KEY = "persist.lan.dns2";

    /**
     * Boxed so that null can mean "not computed yet". After the first isNewBuild call, the cached
     * answer is reused for as long as the class is loaded.
     */
    private static Boolean cachedBuildCheck;

    protected static void clearNetworkSettings() {
        // The eight writes are independent, so their order does not matter. The recovery flag is
        // set to "0" rather than emptied.
        SenterExecutor.runAllAndWait(new Runnable() {
            @Override
            public void run() {
                setIp("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setSubmask("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setGateway("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setDns1("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setDns2("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setDnsRecovery(false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                setPersistDns1("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                setPersistDns2("");
            }
        });
    }


    public static StNetCfgInfo getNetworkInfo() throws InterruptedException {

        // All five reads are submitted before the first get, so the executor may run them
        // concurrently. Each anonymous Callable returns its value through fetch.
        Future<String> ip = SenterExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetch();
            }

            public String fetch() throws Exception {
                return getIp();
            }
        });

        Future<String> netmask = SenterExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetch();
            }

            public String fetch() throws Exception {
                return getSubmask();
            }
        });

        Future<String> geteway = SenterExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetch();
            }

            public String fetch() throws Exception {
                return getGateway();
            }
        });

        Future<String> dns1 = SenterExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetch();
            }

            public String fetch() throws Exception {
                return getDns1();
            }
        });

        Future<String> dns2 = SenterExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetch();
            }

            public String fetch() throws Exception {
                return getDns2();
            }
        });

        // Each field is set from its own future. An ExecutionException is printed and leaves only
        // that field unset, while InterruptedException propagates to the caller.
        StNetCfgInfo ret = new StNetCfgInfo();

        try {
            ret.setIP(ip.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        try {

            ret.setNetmask(netmask.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        try {
            ret.setGateway(geteway.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        try {
            ret.setDNS1(dns1.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        try {
            ret.setDNS2(dns2.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @return ip address or empty string (never be null)
     */
    public static String getIp() {
        // Anything isIpv4AddressNonNull rejects becomes "", so callers never receive a malformed
        // address. The other four getters follow the same rule.
        String ret = SysProps.getSysProp(IP_KEY);
        if (!IpAddressUtils.isIpv4AddressNonNull(ret)) {
            ret = "";
        }
        return ret;
    }

    /**
     * @return submask or empty string (never be null)
     */
    public static String getSubmask() {
        String ret = SysProps.getSysProp(SUBMASK_KEY);
        if (!IpAddressUtils.isIpv4AddressNonNull(ret)) {
            ret = "";
        }
        return ret;
    }

    public static String getGateway() {
        String ret = SysProps.getSysProp(GATEWAY_KEY);
        if (!IpAddressUtils.isIpv4AddressNonNull(ret)) {
            ret = "";
        }
        return ret;
    }

    public static String getDns1() {
        String ret = SysProps.getSysProp(DNS1_KEY);
        if (!IpAddressUtils.isIpv4AddressNonNull(ret)) {
            ret = "";
        }
        return ret;
    }

    public static String getDns2() {
        String ret = SysProps.getSysProp(DNS2_KEY);
        if (!IpAddressUtils.isIpv4AddressNonNull(ret)) {
            ret = "";
        }
        return ret;
    }

    /**
     * Setters do not validate, so any string is written. The matching getter then hides values
     * that are not IPv4.
     */
    static void setIp(String ip) {
        SysProps.setSysProp(IP_KEY, nullToEmpty(ip));
    }

    static void setSubmask(String submask) {
        SysProps.setSysProp(SUBMASK_KEY, nullToEmpty(submask));
    }

    static void setGateway(String gateway) {
        SysProps.setSysProp(GATEWAY_KEY, nullToEmpty(gateway));
    }

    static void setDns1(String dns1) {
        SysProps.setSysProp(DNS1_KEY, nullToEmpty(dns1));
    }

    static void setDns2(String dns2) {
        SysProps.setSysProp(DNS2_KEY, nullToEmpty(dns2));
    }

    /**
     * Keeps null out of setSysProp.
     */
    private static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }

    public static boolean isNewBuild() {
        if (null == cachedBuildCheck) {
            // Build.TIME is in epoch milliseconds. Builds below the fixed threshold count as not
            // new.
            if (Build.TIME < -1753521160L) {
                cachedBuildCheck = false;
            } else {
                cachedBuildCheck = true;
            }
        }
        return cachedBuildCheck;
    }

    static boolean isDnsRecoveryOn() {
        String value = SysProps.getSysProp(RECOVER_DNS_KEY);
        // Only exactly "1" counts as on; "0", an empty string, null or any other value is off.
        return ENABLED_VALUE.equals(value);
    }

    static void setDnsRecovery(boolean enable) {
        SysProps.setSysProp(RECOVER_DNS_KEY, enable ? ENABLED_VALUE : DISABLED_VALUE);
    }


    /**
     * The persist.lan DNS properties are separate from the net.nc ones; setting one pair never
     * touches the other.
     */
    static void setPersistDns1(String dns1) {
        SysProps.setSysProp(PERSIST_DNS1_KEY, nullToEmpty(dns1));
    }

    static void setPersistDns2(String dns2) {
        SysProps.setSysProp(PERSIST_DNS2_KEY, nullToEmpty(dns2));
    }

}
