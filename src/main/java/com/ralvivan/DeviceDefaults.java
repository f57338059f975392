package com.ralvivan;

/**
 * Device connection defaults, vendor name and the result strings that mark success or failure. The
 * port is kept as the string "23".
 */
public class DeviceDefaults {

    /**
     * 设备连接
     */
    public static final String DEFAULT_HOST = "192.168.2.1";
    public static final String DEFAULT_PORT = "23";
    public static final String DEFAULT_USER = "admin";
    public static final String DEFAULT_PASSWORD = "admin";


    /**
     * 厂商名称
     */
    public static final String VENDOR_NAME = "broadcom";

    /**
     * 如果执行后返回结果是该字符串，表示执行命令成功
     */
    public static final String SUCCESS_RESULT = "SUCCESS";

    /**
     * 如果执行后返回结果是该字符串，表示执行命令失败
     */
    public static final String FAIL_RESULT = "FAIL";

    public static final String[] ROUTER_MODELS = new String[]{
            "BCM96838 Broadband Router",
            "BCM96838 Broadband Router"
    };

    public static final String[] PON_TYPES = new String[]{
            "11G",
            "11E"
    };


    /**
     * The separator includes its surrounding spaces, so joined parts read like "a > b".
     */
    public static final String PATH_SEPARATOR = " > ";
}
