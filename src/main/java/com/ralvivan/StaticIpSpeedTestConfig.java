/*
 * Holds speed test settings together with a static IP address, gateway, subnet mask and DNS
 * server; url, thread count and duration default to an empty string, 5 and 20.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class StaticIpSpeedTestConfig extends SpeedTestOpenApi.Netconfigurate {
    // Speed test settings
    public String  url = "";
    public int     threadCount = 5;

    // Test duration
    public long    duration = 20;

    // Static IP settings
    public String ipAddress;
    public String gateway;
    public String subnetMask;
    public String dnsServer;

    public StaticIpSpeedTestConfig(String ipAddress,
                                   String gateway,
                                   String subnetMask,
                                   String dnsServer) {
        // Each address must pass ByteUtil.isValidIp and must not be empty by ConstTool.isEmpty,
        // otherwise IllegalStateException is thrown before any field is set.
        if (!ByteUtil.isValidIp(ipAddress)
                || !ByteUtil.isValidIp(gateway)
                || !ByteUtil.isValidIp(subnetMask)
                || !ByteUtil.isValidIp(dnsServer)
                || ConstTool.isEmpty(ipAddress)
                || ConstTool.isEmpty(gateway)
                || ConstTool.isEmpty(subnetMask)
                || ConstTool.isEmpty(dnsServer)
        )
            throw new IllegalStateException();

        this.ipAddress = ipAddress;
        this.gateway = gateway;
        this.subnetMask = subnetMask;
        this.dnsServer = dnsServer;
    }

    public StaticIpSpeedTestConfig(
            String ipAddress,
            String gateway,
            String subnetMask,
            String dnsServer,
            String url,
            int threadNum,
            long duration) {
        // This constructor stores all seven values as given, without the address checks of the
        // four-argument one.
        this.ipAddress = ipAddress;
        this.gateway = gateway;
        this.subnetMask = subnetMask;
        this.dnsServer = dnsServer;
        this.url = url;
        this.threadCount = threadNum;
        this.duration = duration;
    }
}
