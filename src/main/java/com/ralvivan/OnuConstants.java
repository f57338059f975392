package com.ralvivan;

/**
 * Description:
 * ONU 常量指令，例如用户名密码，省查询反馈的特定关键字
 */

public class OnuConstants {

    /*
     * 默认IP地址
     * */
    public static final String DEFAULT_IP = "192.168.2.1";

    /*
     * 默认的telnet端口
     * */
    public static final String TELNET_PORT = "23";
    /*
     * 默认用户名
     * */
    public static final String USERNAME = "admin";
    /*
     * 默认密码
     * */
    public static final String PASSWORD = "1234";

    /*
     *品牌
     * */
    public static final String BRAND = "hisense";

    /*
     * 成功
     * */
    public static final String RESULT_SUCCESS = "SUCCESS";

    /*
     * 失败
     * */
    public static final String RESULT_FAIL = "FAIL";

    /*
     * 命令提示符
     * */
    public static final String PROMPT_PREFIX = "# ";

    /*
     * 登录命令符
     * */
    public static final String[] LOGIN_PROMPTS = new String[]{"tc login:"};

    /*
     * ONU设备反馈关键词
     * */
    public static final String[] ONU_MODELS = new String[]{"11G", "11E"};
}
