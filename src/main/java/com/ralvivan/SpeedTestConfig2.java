/*
 * Holds speed test settings plus account credentials, with defaults of an empty url, 5 threads and
 * a duration of 20.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class SpeedTestConfig2 extends SpeedTestOpenApi.Netconfigurate {
    // Speed test settings
    public String  url = "";
    public int     threadCount = 5;

    // Test duration
    public long    duration = 20;

    // Account credentials
    public String username;
    public String password;

    public SpeedTestConfig2(String username, String password) {
        // Credentials that ConstTool.isEmpty reports as empty raise IllegalStateException; the
        // five-argument constructor stores its values without this check.
        if (ConstTool.isEmpty(username) || ConstTool.isEmpty(password))
            throw new IllegalStateException();
        this.username = username;
        this.password = password;
    }

    public SpeedTestConfig2(String username, String password, String url, int threadNum, long duration) {
        this.username = username;
        this.password = password;
        this.url = url;
        this.threadCount = threadNum;
        this.duration = duration;
    }
}
