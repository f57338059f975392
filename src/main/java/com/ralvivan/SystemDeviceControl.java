/*
 * Implements the PPPoE, DHCP, Ethernet and icon operations of DeviceControl by running shell
 * commands through ShellExecutor, reading system properties and sending broadcasts, while keeping
 * the throwing defaults for every power switch. setPppoeParams writes the credentials to a file
 * and getPppoeUserNameAndPassword parses them back. startPppoeDial and stopPppoeDial control an
 * init service, whose state checkPppoeState derives from a system property together with the ppp0
 * operstate. The nested SysfsSwitch types set hardware flags, either by echoing on/off through the
 * shell or by writing 0/1 to a file stream held open. ActivationMode maps a requested state to a
 * pin level.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ShellExecutor;
import com.ralvivan.support.util.SystemProperties;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class SystemDeviceControl extends DeviceControl.UnsupportedDeviceControl {

    private static final String  TAG                    = "SystemControl";

    private static String      dhcpStartCommand        = "start dhcpcd-eth";
    private static String      aimInfoPath             = "/data/data/com.android.providers.telephony/aimInfo";
    /**
     * Despite its name this holds a full cat command, which is executed as is, not a bare path.
     */
    private static String      pppoeOperstatePath      = "cat /sys/class/net/ppp0/operstate";

    /**
     * The same service name appears in the init.svc.pppd_aim_pppoe property that checkPppoeState
     * reads.
     */
    private static String      pppdStartCommand        = "start pppd_aim_pppoe";
    private static String      pppdStopCommand         = "stop pppd_aim_pppoe";

    /**
     * Reads the file at the path and reports whether the value after the first '=' contains "1".
     */
    static boolean isFlagEnabled(String path) {
        // Lines without '=' are skipped, and the first line that has one decides the result.
        // "state = 1" yields "1" and true, "v=10" is also true because of contains, and "a=b=1"
        // looks only at "b" and is false. A line like "x=" splits to one element, so the index
        // exception is caught and later lines are tried.
        List<String> listStrings = ShellExecutor
                .execute("cat " + path);
        for (int i = 0; i < listStrings.size(); i++)
            try {
                String ss = listStrings.get(i);
                if (ss.contains("=")) {
                    return ss.split("=")[1].trim().contains("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Wraps a value in single quotes so the shell passes it on as one literal word.
     */
    private static String quoteForShell(String value) {
        // Each embedded quote is closed, escaped and reopened, so ab'c becomes 'ab'\''c'. A null
        // value becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    SystemDeviceControl() {
    }
	@Override
    public   void       finish(){
    }

    @Override
    public     void       prepare(){    
    }  

    @Override
    public void startDhcp() {
        ShellExecutor.execute(dhcpStartCommand);
    }

    /**
     * Writes "user ... password ..." into the aimInfo file.
     */
    @Override
    public final void setPppoeParams(String strUser, String strPassword) {

        // User u1 and password p1 produce the line "user u1 password p1" in the file. Values
        // containing whitespace are written intact but read back as null, because the parser
        // expects exactly four words.
        ShellExecutor.execute("echo user " + quoteForShell(strUser) + " password "
                + quoteForShell(strPassword) + " >" + aimInfoPath);
    }

    @Override
    public void startPppoeDial() {

        // The dial methods delegate to final helpers, so a subclass overriding them can still call
        // the plain service start and stop.
        startPppoeDaemon();

    }

    @Override
    public void stopPppoeDial() {
        stopPppoeDaemon();
    }

    @Override
    public final int getPppoeError() {
        return readPppoeError();
    }


    @Override
    public final void setPppoeIconState(Context ct, boolean bShow) {
        if (ct != null) {
            // This broadcast has no target package, and a null context skips it entirely.
            Intent mIntent = new Intent("android.intent.action.pppoe");
            mIntent.putExtra("ShowPppoe", bShow);
            ct.sendBroadcast(mIntent);
            if (LogUtil.isDebugEnabled())
				LogUtil.verbose("网络",
					(bShow) ? ("PPPOE图标 显示") : "PPPOE图标 隐藏");
        }
    }

    @Override
    public final void setNetcardIconState(Context ct, boolean bShow) {
        if (ct != null) {
            Intent mIntent = new Intent("android.intent.action.netcard");
            mIntent.putExtra("ShowNetcard", bShow);
            ct.sendBroadcast(mIntent);
            if (LogUtil.isDebugEnabled())
				LogUtil.verbose("网络",
					(bShow) ? ("网卡图标 显示") : "网卡图标 隐藏");
        }
    }

    @Override
    public void setup(Context context) {

    }

    /**
     * @return 1 dial succeeded, 2 dialing, 3 not dialing, -1 unexpected state
     */
    @Override
    public int checkPppoeState() {


        int iState = -1;
        // Detail logging is switched off for these reads and cleared afterwards; keep the pair
        // together around any command added here.
        ShellExecutor.setThreadLogDetail(false);
        String strRet1 = ShellExecutor.execute(pppoeOperstatePath).toString();
        String strRet2 = SystemProperties.get("init.svc.pppd_aim_pppoe");
        
        // The order of the checks matters. An "unknown" operstate gives 1 whatever the property
        // says. A "running" property gives 2, and a "stopped" or empty property gives 3. Any other
        // property value, such as "restarting", leaves -1.
        if (strRet1.contains("unknown")){
            iState=1;
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose("checkPPPoEState","Pppoe状态值：PPPOE_DIALSUC");
        }
        else if (strRet2.contains("running") && !strRet1.contains("unknown")) {
            iState=2;
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose("checkPPPoEState","Pppoe状态值：PPPOE_DIALING");
        } else if(strRet2.contains("stopped") || strRet2.isEmpty()){
            iState=3;
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose("checkPPPoEState","Pppoe状态值：PPPOE_NODIAL");
        }
        else
            for (int i = 0; i < 100; i++) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.error(TAG, "PPPoEState 当前出现不应出现的值  -1");
            }

        ShellExecutor.clearThreadLogDetail();
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose("checkPPPoEState","Pppoe状态值",iState," {Pppoe状态文件内容:",strRet1," 系统属性内容:",strRet2,"}");

        return iState;

    }

    @Override
    public boolean checkEth0Powered() {
        boolean bRet = false;
        ShellExecutor.setThreadLogDetail(false);
        // The pipeline prints the first field of each /proc/net/dev line containing eth0, such as
        // "eth0:". An interface like eth0.1 therefore also counts as powered.
        List<String> listRet = ShellExecutor
                .execute("cat /proc/net/dev|busybox grep eth0|busybox awk '{ print $1}'");

        ShellExecutor.clearThreadLogDetail();
        int iCount = listRet.size();
        if (iCount > 0) {
            for (int i = 0; i < iCount; i++)
                if (listRet.get(i).trim().startsWith("eth0")) {
                    bRet = true;
                    break;
                }
        }

        if (LogUtil.isDebugEnabled())
			LogUtil.verbose("checkEth0Powered", "检测到网卡 ",
				(bRet) ? "已" : "未", " 加电：");
        return bRet;
    }
    
    @Override
    public Set<DeviceController.FunctionType> checkCurrentFunctionsCollisionWith(DeviceController.FunctionType functionType) {
    	// A fresh empty set is returned on every call. Because it is unmodifiable, a caller trying
    	// to add to it gets UnsupportedOperationException.
    	return Collections.unmodifiableSet(new HashSet<DeviceController.FunctionType>());
    }
    

    protected final void startPppoeDaemon() {
        ShellExecutor.execute(pppdStartCommand);
    }

    protected final int readPppoeError() {

        int iError = 0;

         ShellExecutor.setThreadLogDetail(false);
        // The pppd exit code comes from the net.gprs.ppp-exit system property and is trimmed
        // before parsing.
        String strError = SystemProperties.get("net.gprs.ppp-exit").trim();

        ShellExecutor.clearThreadLogDetail();

        if (strError.length() > 0) {
            // matches needs the whole string to be digits, so "12" gives 12 while "-1" or "1a"
            // give 0. A digit string beyond int range makes parseInt throw NumberFormatException,
            // which is not caught here.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(strError);
            if (isNum.matches()) {
                iError = Integer.parseInt(strError);
            }
        }
        if (LogUtil.isDebugEnabled())
			LogUtil.debug(TAG, "检查pppoe错误码:", iError, " raw:", strError);
        return iError;
    }

    protected final void stopPppoeDaemon() {

        ShellExecutor.execute(pppdStopCommand);

    }

    @Override
    public     String[] getPppoeUserNameAndPassword() {
        String[] ret = { "", "" };

        String command = "cat " + aimInfoPath;
        List<String> ssList = ShellExecutor.execute(command);
        // Leading lines containing the command text are dropped so that only file content is
        // parsed.
        while (ssList.size() > 0 && ssList.get(0).contains(command)) {
            ssList.remove(0);
        }

        if (ssList.size() == 0 || ssList.get(0) == null) {
            ret = null;
        } else {
            String line = ssList.get(0);
            // The line "user u1 password p1" yields {"u1","p1"}, and the keywords match in any
            // case. Leading whitespace leaves an empty first word and five words in total, so the
            // result is null, as it is for any line that is not exactly four words.
            if (line.toUpperCase().contains("user".toUpperCase())) {
                String[] ds = line.replaceAll("\\s+", " ").split(" ");
                if (ds.length != 4) {
                    ret = null;
                } else {
                    if (ds[0].toLowerCase().equals("user".toLowerCase())) {
                        ret[0] = ds[1];
                        if (ds[2].toLowerCase().equals("password".toLowerCase())) {
                            ret[1] = ds[3];
                        }else {
                            ret= null;
                        }
                    }else {
                        ret= null;
                    }
                }
            } else {
                ret = null;
            }

        }
        return ret;
    }


    /**
     * isEnabled returns a boxed Boolean, so implementations could return null.
     */
    interface SysfsSwitch {
        public  String      getPath();

        public  Boolean     isEnabled();

        public  void        setEnabled(boolean enable);

        /**
         * Writes the words "on" or "off" through the shell. isEnabled instead reads the file as
         * key=value lines and looks for 1.
         */
        final class ShellEchoSwitch implements SysfsSwitch {
            private final String path;

            ShellEchoSwitch(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public Boolean isEnabled() {
                return SystemDeviceControl.isFlagEnabled(getPath());
            }

            @Override
            public void setEnabled(boolean enable) {
                if (enable) {
                    ShellExecutor.execute("echo on > " + getPath());
                } else {
                    ShellExecutor.execute("echo off > " + getPath());
                }
            }
        }

        /**
         * This class does not implement SysfsSwitch. The stream opens in the constructor and stays
         * open for the object's lifetime, and a file that cannot be opened surfaces as
         * IllegalArgumentException.
         */
        final class PowerFileSwitch {
            private final String path;
            private final String shortName;
            private FileOutputStream outputStream;

            public static final PowerFileSwitch create(String path, String shortName) {
                return new PowerFileSwitch(path, shortName);
            }

            private PowerFileSwitch(String path, String shortName) {
                this.path = path;
                this.shortName = shortName;
                try {
                    this.outputStream = new FileOutputStream(com.ralvivan.stub.DeviceRoot.file(getFullPath()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException();
                }
            }


            public synchronized String getFullPath() {
                // This is plain concatenation, so path must end with its separator: "dir/" and
                // "pwr" give "dir/pwr".
                return path + shortName;
            }


            public synchronized void setEnabled(boolean enable) {
                if (enable) {
                    long pre = android.os.SystemClock.elapsedRealtime();
                    try {
                        // A failed write is only printed, so the caller cannot tell that the
                        // switch did not change. The elapsed time is logged in debug builds.
                        outputStream.write("1".getBytes());
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    long now = android.os.SystemClock.elapsedRealtime();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.debug("SystemControl", "加电时长为：" + (now - pre)
                                + "  path:" + this.getFullPath());
                } else {
                    long pre = android.os.SystemClock.elapsedRealtime();
                    try {
                        outputStream.write("0".getBytes());
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    long now = android.os.SystemClock.elapsedRealtime();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.debug("SystemControl", "掉电时长为：" + (now - pre)
                                + "  path:" + this.getFullPath());
                }
            }
        }

        /**
         * resolveState maps FOLLOW to the requested state, INVERT to its negation and ALWAYS to
         * true. l, o and x reach the default branch and throw IllegalStateException, so
         * resolveState must not be called on them.
         */
        enum ActivationMode {
            FOLLOW, INVERT, ALWAYS,
            /** St908 pin states: l high on powerOn and low on powerOff, o low on powerOn, x left alone */
            l, o, x;

            public boolean resolveState(boolean enabled) {
                switch (this) {
                    case FOLLOW:
                        return enabled;
                    case INVERT:
                        return !enabled;
                    case ALWAYS:
                        return true;
                    default:
                        throw new IllegalStateException();
                }
            }
        }

    }

}
