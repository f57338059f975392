package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * DHCP方式的网络配置和测速参数
 */
public class SpeedTestConfig extends SpeedTestOpenApi.Netconfigurate {
    // Speed test settings
    public String  url = "";
    public int     threadCount = 5;

    // Test duration
    public long    duration = 20;

    public SpeedTestConfig() {
    }

    public SpeedTestConfig(String url, int threadNum, long duration) {
        this.url = url;
        this.threadCount = threadNum;
        this.duration = duration;
    }
}
