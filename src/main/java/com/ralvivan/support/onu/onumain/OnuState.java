/*
 * Keeps the runtime status of the ONU in one process-wide instance: power, start time,
 * initialisation, vendor, PON type, operator, versions, running modules, registration,
 * authentication and client count. getInstance creates it on first use and resets it, peekInstance
 * reads it without creating it, and setInstance can swap it. Most setters are package-private, so
 * only code in this package can change those fields, while the PON type, operator and version
 * strings can be set publicly. HeartMonitorFactory and OnuCheckerFactory pick their classes from
 * getManufacture.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.support.util.TimeFormat;

public final class OnuState
{
    /**
     * Null until the first getInstance call or a setInstance call.
     */
    private static OnuState instance = null;

    private boolean        powerOn   = false;             // 是否上电
    /**
     * Set to the current time by reset, so it marks creation or the last reset unless setStartTime
     * overrides it.
     */
    private long           startTime; // 开始运行时间

    private InitState      initState = InitState.UNINIT;  // 初始化状态

    private MANUFACTURE    manufacture = MANUFACTURE.UNKNOWN; // 制造商名称
    private ONUTYPE        onuType   = ONUTYPE.UNKNOWN;   // 设备类型，E|GPON等

    private OperatorType   operator  = OperatorType.UNKNOWN; // 运营商信息
    private String         sysVersion = "";               // 系统版本
    private String         sysExtendVersion = "";         // 系统扩展版本信息
    private String         hardwareVersion = "";          // 硬件版本信息

    private boolean        voip      = false;             // VoIP是否运行
    private boolean        otdr      = false;             // OTDR模块是否运行
    private boolean        capture   = false;             // 抓包模块是否运行

    private boolean        registered = false;            // 远控是否注册
    private boolean authenticated = false;       // 认证是否成功

    /**
     * Stored as given; setClientNum does no range check, so a negative count is kept unchanged.
     */
    private int            clientNum = 0;                 // 客户端接入个数


    public enum InitState 
    {
	    UNINIT, INITING, INITED
    }

    public enum ONUTYPE
    {
        UNKNOWN, EPON, GPON
    }

    public enum MANUFACTURE
    {
        ZTE, BROADCOM, HISENSE, UNKNOWN
    }

    public enum OperatorType
    {
        UNKNOWN, CMCC, CUCC, CTCC, SFU
    }

    private OnuState()
    {
    }

    public static OnuState getInstance()
    {
        if (instance == null)
        {
            instance = new OnuState();
            // The field initializers already match these defaults; the call matters for startTime,
            // which has no initializer and would otherwise stay 0.
            instance.reset();
        }
        return instance;
    }

    /**
     * Returns every field except sysExtendVersion to its default and restamps startTime;
     * sysExtendVersion keeps its last value. Returns this so calls can be chained.
     */
    public OnuState reset()
    {
        powerOn = false;
        initState = InitState.UNINIT;
        voip = false;
        otdr = false;
		 capture = false;
        onuType = ONUTYPE.UNKNOWN;
        operator = OperatorType.UNKNOWN;
        registered = false;
        authenticated = false;
        manufacture = MANUFACTURE.UNKNOWN;
        clientNum = 0;
        startTime = System.currentTimeMillis();
        sysVersion = "";
        hardwareVersion = "";
        return this;
    }

    /**
     * Unlike getInstance, this never creates an instance, so it returns null before first use or
     * after setInstance(null).
     */
    public static OnuState peekInstance()
    {
        return instance;
    }

    public boolean isPowerOn()
    {
        return powerOn;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public InitState getInitState()
    {
        return initState;
    }

    public MANUFACTURE getManufacture()
    {
        return manufacture;
    }

    public ONUTYPE getOnuType()
    {
        return onuType;
    }

    public OperatorType getOperator()
    {
        return operator;
    }

    public String getSysVersion()
    {
        return sysVersion;
    }

    public String getSysExtendVersion()
    {
        return sysExtendVersion;
    }
    
    public String getHardwareVersion()
    {
        return hardwareVersion;
    }

    public boolean isVoip()
    {
        return voip;
    }

    public boolean isOtdr()
    {
        return otdr;
    }

    public boolean isCapture()
    {
        return capture;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public int getClientNum()
    {
        return clientNum;
    }

    void setClientNum(int clientNum)
    {
        this.clientNum = clientNum;
    }

    /**
     * Replaces the shared instance as given, without a reset; passing null makes the next
     * getInstance build and reset a fresh one.
     */
    static void setInstance(OnuState mOnuState)
    {
        OnuState.instance = mOnuState;
    }

    void setPowerOn(boolean powerOn)
    {
        this.powerOn = powerOn;
    }

    void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    void setInitState(InitState initState)
    {
        this.initState = initState;
    }

    /**
     * Package-private, so the vendor that both factories switch on can only be set from this
     * package.
     */
    void setManufacture(MANUFACTURE manufacture)
    {
        this.manufacture = manufacture;
    }

    public void setOnuType(ONUTYPE onuType)
    {
        this.onuType = onuType;
    }

    public void setOperator(OperatorType operator)
    {
        this.operator = operator;
    }

    public void setSysVersion(String sysVersion)
    {
        this.sysVersion = sysVersion;
    }

    public void setSysExtendVersion(String sysExtendVersion)
    {
        this.sysExtendVersion = sysExtendVersion;
    }

    public void setHardwareVersion(String hardwareVersion)
    {
        this.hardwareVersion = hardwareVersion;
    }

    void setVoip(boolean voip)
    {
        this.voip = voip;
    }

    void setOtdr(boolean otdr)
    {
        this.otdr = otdr;
    }

    void setCapture(boolean capture)
    {
        this.capture = capture;
		
    }

    void setRegistered(boolean registered)
    {
        this.registered = registered;
    }

    void setAuthenticated(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    @Override
    public String toString()
    {
        // startTime is printed through TimeFormat as year-month-day hours:minutes:seconds.
        return "OnuState{" +
                "Pwr=" + powerOn +
                ", StartTime=" + TimeFormat.format("yyyy-MM-dd HH:mm:ss", startTime) +
                ", init=" + initState + // 初始化状态
                ", Verdor=" + manufacture + // 厂商
                ", OnuType=" + onuType + // 型号：E|GPON等
                ", Operator=" + operator + // 运营商：中国电信，中国移动，中国联通等
                ", sysVersion='" + sysVersion + '\'' +
                ", sysExtendVersion='" + sysExtendVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", Voip=" + voip + // VoIP是否运行
                ", Otdr=" + otdr +
                ", Capture=" + capture +
                ", Registed=" + registered + // 远控是否注册
                ", authenticated=" + authenticated + // 设备是否通过认证
                ", ClientNum=" + clientNum + // 客户端接入个数
                '}';
    }
}
