/*
 * Shared protocol constants and helpers: Handler message codes, command codes and 71-byte frame
 * templates; conversions between ints and bytes in both byte orders; packers that place a payload
 * after a 2-byte flag and a 4-byte length, both written low byte first by intToBytes; storage of
 * string settings in SharedPreferences; network-state checks with an asynchronous report through a
 * Handler; shell execution; and hex logging. Its public static fields for timing samples, a server
 * endpoint and a retry count are mutable state that any class can read or write.
 */
package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.util.Log;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ConstTool {

    /**
     * checkNetworkAsync sends MSG_NO_NETWORK when neither Wi-Fi nor mobile is connected and
     * MSG_WIFI_CONNECTED otherwise, including when only mobile data is up.
     */
    public static final int MSG_NO_NETWORK = 0x7715; // 没有网络
    public static final int MSG_WIFI_CONNECTED = 0x7716; // WIFI连接成功

    public static final int CMD_EXTRA = 0x8811;

    public static final short FLAG_FRAME_K = 0x1001;
    public static final short FLAG_FRAME_L = 0x1002;

    public static final int CMD_HEADER_INIT = 0x7706;
    public static final int CMD_HEADER_ACK = 0x7707;

    public static final int CMD_QUERY_A = 0x7710;
    public static final int CMD_QUERY_B = 0x7714;
    public static final int CMD_QUERY_D = 0x7711;


    public static final int CMD_QUERY_E = 0x7712;
    public static final int CMD_QUERY_F = 0x7713;

    public static final int CMD_QUERY_C = 0x7714;

    public static final int CMD_SET_A = 0x7720;
    public static final int CMD_SET_B = 0x7721;
    public static final int CMD_SET_C = 0x7722;
    public static final int CMD_SET_D = 0x7723;
    public static final int CMD_SET_E = 0x7724;

    public static final int CMD_CTRL_A = 0x7740;
    public static final int CMD_CTRL_B = 0x7741;
    public static final int CMD_CTRL_C = 0x7742;
    public static final int CMD_CTRL_D = 0x7743;
    public static final int CMD_CTRL_E = 0x7744;
    public static final int CMD_CTRL_F = 0x7745;

    public static final int CMD_PARAM_1 = 0x7746;
    public static final int CMD_PARAM_2 = 0x7747;
    public static final int CMD_PARAM_3 = 0x7748;
    public static final int CMD_PARAM_4 = 0x7749;

    public static long lastSendTime = 0;
    public static long lastRecvTime = 0;
    public static long[] timeSamples = new long[1024];
    public static int sampleCount = 0;
    private static Context appContext = null;

    public static String serverIp = "192.168.15.216";
    public static int serverPort = 10002;

    public static int retryCount = 0;

    /**
     * 71 bytes: 17 set values followed by 54 zeros. final fixes only the reference, so writing
     * into this array changes it for every user; fill a copy instead.
     */
    public static final byte[] FRAME_TEMPLATE_H =
            {
                      0x00 // 01
                    , 0x10
                    , (byte) 0x41 // 03
                    , 0x00
                    , 0x00
                    , 0x00
                    , 0x00 // 07
                    , (byte) 0xAA
                    , (byte) 0xAA
                    , (byte) 0xAA // 10
                    , (byte) 0x96
                    , (byte) 0x69
                    , 0x00 // 13
                    , 0x03
                    , 0x20
                    , 0x01 // 16
                    , 0x22
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };

    /**
     * Same 71-byte layout as FRAME_TEMPLATE_H, differing only at indices 0, 15 and 16.
     */
    public static final byte[] FRAME_TEMPLATE_I =
            {
                      0x01 // 01
                    , 0x10
                    , (byte) 0x41 // 03
                    , 0x00
                    , 0x00
                    , 0x00
                    , 0x00 // 07
                    , (byte) 0xAA
                    , (byte) 0xAA
                    , (byte) 0xAA // 10
                    , (byte) 0x96
                    , (byte) 0x69
                    , 0x00 // 13
                    , 0x03
                    , 0x20
                    , 0x02 // 16
                    , 0x21
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };

    /**
     * Differs from FRAME_TEMPLATE_H only at indices 0, 14 and 16.
     */
    public final static byte[] FRAME_TEMPLATE_J =
            {
                      0x01 // 01
                    , 0x10
                    , (byte) 0x41 // 03
                    , 0x00
                    , 0x00
                    , 0x00
                    , 0x00 // 07
                    , (byte) 0xAA
                    , (byte) 0xAA
                    , (byte) 0xAA // 10
                    , (byte) 0x96
                    , (byte) 0x69
                    , 0x00 // 13
                    , 0x03
                    , 0x30
                    , 0x01 // 16
                    , 0x32
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            };

    // 将4字节byte[]数组转换为int（高字节在前）
    public static int bytesToInt(byte[] bytes) {
        int intValue = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Big-endian, with byte 0 shifted left by 24: {0x12, 0x34, 0x56, 0x78} gives
            // 0x12345678; the shift is written for at most four bytes.
            int needsMoveBit = (3 - i) * 8;
            intValue += (bytes[i] & 0xFF) << needsMoveBit;
        }
        return intValue;
    }

    /**
     * 方法说明： 将2个字节数组byte转换成整型int
     */
    public static int bytesToShort(byte[] bytes) {
        int intValue = 0;
        for (int i = 0; i < (bytes.length); i++) {
            // Big-endian without sign extension: {0xFF, 0xFE} gives 65534, not -2.
            int needsMoveBit = (1 - i) * 8;
            intValue += (bytes[i] & 0xFF) << needsMoveBit;
        }
        return intValue;
    }

    /**
     * 长帧打包，64字节为1组，每组前加1字节的0x00
     */
    public static byte[] packLongFrame(short flag, byte[] original_order_byte, int ty) {

        // Flag and length are both written low byte first by intToBytes, so flag 0x1001 becomes 01
        // 10.
        byte[] flagByte = intToBytes(flag, 2);
        // Ceiling division: a 100-byte payload gives 2 segments, datalength 130 and a 136-byte
        // result; an empty payload gives only the 6-byte header with length 0.
        int segnum = (original_order_byte.length + 63) / 64;
        int datalength = segnum * (64 + 1);
        // Six header bytes precede the data: 2 for the flag and 4 for the length.
        byte[] returnbyteOrder = new byte[datalength + 6];
        byte[] orderlenthByte = intToBytes(datalength, 4);

        returnbyteOrder[0] = flagByte[0];
        returnbyteOrder[1] = flagByte[1];
        returnbyteOrder[2] = orderlenthByte[0];
        returnbyteOrder[3] = orderlenthByte[1];
        returnbyteOrder[4] = orderlenthByte[2];
        returnbyteOrder[5] = orderlenthByte[3];

        for (int i = 0; i < segnum; i++) {
            // Each segment starts with a 0x00 byte, followed by 64 payload bytes at offset i*65+7.
            returnbyteOrder[i * 65 + 6] = 0x00;
            // 除了最后一组64字节，不足64的情况，其他组，都需要64+1作为一组
            if (!(i >= segnum - 1)) {
                for (int j = 0; j < 64; j++) {
                    returnbyteOrder[i * 65 + 7 + j] = original_order_byte[i
                            * 64 + j];
                }
            } else { // 最后一组数少于64的情况
                // In the 100-byte example, the last segment copies payload bytes 64 to 99 to
                // indices 72 to 107 and zero-fills 108 to 135.
                for (int j = 0; j < 64; j++) {
                    if (j < (original_order_byte.length - (segnum - 1) * 64))
                        returnbyteOrder[i * 65 + 7 + j] = original_order_byte[i
                                * 64 + j];
                    else
                        returnbyteOrder[i * 65 + 7 + j] = 0x00;
                }
            }
        }
        return returnbyteOrder;
    }

    /**
     * 短帧打包，长度+2（包括扩展字节），不足64字节的用0x00补齐
     */
    public static byte[] packShortFrame(short flag, byte[] original_order_byte,
                                        int ty) {
        byte[] flagByte = intToBytes(flag, 2);
        // Counts the two length bytes at indices 7 and 8 along with the payload.
        short original_length = (short) (original_order_byte.length + 2);
        byte[] validByte = intToBytes(original_length, 2);
        final short FRAME_TOTAL_LENTH = 64;
        // cha is how many bytes original_length falls short of 64.
        int cha = FRAME_TOTAL_LENTH - original_length;
        int datalength = 0;
        // Frames shorter than 64 are padded to 65 (64 plus the leading 0x00). A 10-byte payload
        // gives original_length 12, datalength 65 and a 71-byte result. A 70-byte payload gives
        // datalength 73 and 79 bytes with no padding.
        if (cha > 0) {
            datalength = FRAME_TOTAL_LENTH + 1;
        } else {
            datalength = original_length + 1;
        }
        byte[] returnbyteOrder = new byte[datalength + 6];
        byte[] orderlenthByte = intToBytes(datalength, 4);

        returnbyteOrder[0] = flagByte[0];
        returnbyteOrder[1] = flagByte[1];
        returnbyteOrder[2] = orderlenthByte[0];
        returnbyteOrder[3] = orderlenthByte[1];
        returnbyteOrder[4] = orderlenthByte[2];
        returnbyteOrder[5] = orderlenthByte[3];
        returnbyteOrder[6] = 0x00;
        // ty 1 and 2 write fixed values into the length field, ty 0 writes original_length low
        // byte first (12 gives 0C 00), and any other ty leaves both bytes zero.
        if (ty == 1) // 长度
        {
            returnbyteOrder[7] = 0xf;// 填长度
            returnbyteOrder[8] = 0x00;// 填长度
        } else if (ty == 2) {
            returnbyteOrder[7] = 0x4;// 填长度
            returnbyteOrder[8] = 0x0;// 填长度
        } else if (ty == 0) {
            returnbyteOrder[7] = validByte[0];// 填长度
            returnbyteOrder[8] = validByte[1];// 填长度;
        }

        // Copies the payload to indices 9 through original_length+6, which is exactly
        // payload.length bytes.
        for (int i = 9; i < original_length + 7; i++) {

            returnbyteOrder[i] = original_order_byte[i - 9];
        }
        if (cha > 0) // 不足64字节
        {
            for (int i = original_length + 7; i < datalength + 6; i++) {
                returnbyteOrder[i] = 0x00;
            }
        }
        // Builds an unpadded hex dump separated by full-width spaces and logs it at error level on
        // every call.
        String print = "";
        int[] iprnt = new int[datalength + 6];
        for (int i = 0; i < (datalength + 6); i++) {
            iprnt[i] = returnbyteOrder[i];
            if (iprnt[i] < 0) {
                iprnt[i] = iprnt[i] & 0xFF;
            }
            print = print + Integer.toHexString(iprnt[i]) + "　";
        }

        Log.e("ConstTool ", "打包后的命令 " + print);
        return returnbyteOrder;

    }

    /**
     * Low byte first: value 0x1234 with 2 gives {0x34, 0x12}. A zijieshu other than 2 or 4 returns
     * null.
     */
    public static byte[] intToBytes(int value, int zijieshu) {
        byte[] reByte = null;
        int Vh = 0;
        int Vhz = 0;
        int Vlz = 0;
        int Vl = 0;

        if (zijieshu == 2) {
            reByte = new byte[2];
            Vh = (value >> 0) & 0xff;
            Vl = (value >> 8) & 0xff;
            reByte[0] = (byte) Vh;
            reByte[1] = (byte) Vl;
        } else if (zijieshu == 4) {
            reByte = new byte[4];
            Vh = (value >> 0) & 0xff;
            Vhz = (value >> 8) & 0xff;
            Vlz = (value >> 16) & 0xff;
            Vl = (value >> 24) & 0xff;
            reByte[0] = (byte) Vh;
            reByte[1] = (byte) Vhz;
            reByte[2] = (byte) Vlz;
            reByte[3] = (byte) Vl;
        }
        return reByte;
    }

    /**
     * 设置保存
     */

    public static void putSetting(Context ct, String strKey, String strValue) {
        // Every setting shares one preferences file opened in multi-process mode; commit writes
        // synchronously and its success result is ignored.
        SharedPreferences setting = ct.getSharedPreferences("YaXin",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }

    /**
     * 读取设置
     */
    public static String getSetting(Context ct, String strKey) {
        SharedPreferences setting = ct.getSharedPreferences("YaXin",
                Context.MODE_MULTI_PROCESS);
        // A missing key returns the empty default, so it reads the same as a stored empty value.
        String res = setting.getString(strKey, "");
        return res;
    }

    public static boolean isWifiConnected(Context ct) {
        // Both connectivity checks read the state through the matching getter, so a null context
        // gives false.
        NetworkInfo.State gprs = ConstTool.getWifiState(ct);
        return isConnected(gprs);
    }

    public static boolean isMobileConnected(Context ct) {
        NetworkInfo.State gprs = ConstTool.getMobileState(ct);
        return isConnected(gprs);
    }

    /**
     * 检测是否为连接的状态
     */
    private static boolean isConnected(NetworkInfo.State gprs) {
        // CONNECTING counts as connected. A null state, from a null context or absent network
        // info, counts as not connected.
        return (null != gprs && (State.CONNECTED == gprs || State.CONNECTING == gprs));
    }

    public static State getMobileState(Context context) {
        State state = null;
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns null when the device reports no mobile network info.
            NetworkInfo net = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (net != null) {
                state = net.getState();
            }
        }
        return state;
    }

    /**
     * 判读字符串是否为空
     */
    public static boolean isEmpty(String string) {
        // Null or whitespace-only strings count as empty; trim strips characters up to U+0020 from
        // both ends.
        return ((null == string) || (string.trim().length() == 0) || ("".equals(string
                .trim())));
    }

    /**
     * 执行shell命令，先读标准输出，再读错误输出
     */
    public static String execShell(String cmd) {
        String retCode = "";
        String[] cmdStr = new String[3];
        // Running through sh -c lets the shell interpret pipes, redirects and quoting in cmd.
        cmdStr[0] = "sh";
        cmdStr[1] = "-c";
        cmdStr[2] = cmd;
        String strTmp;
        try {
            Process process = Runtime.getRuntime().exec(cmdStr);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 7777);
            BufferedReader brError = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()), 7777);
            // Standard output is read to its end before any error output. Blank lines are dropped,
            // each kept line ends with a newline, and the exit status is not returned.
            while ((strTmp = br.readLine()) != null) {
                if (!isEmpty(strTmp)) {
                    retCode += strTmp + "\n";
                }
            }
            while ((strTmp = brError.readLine()) != null) {
                if (!isEmpty(strTmp)) {
                    retCode += strTmp + "\n";
                }
            }
        } catch (Exception e) {
            // On failure, the output gathered so far, possibly empty, is returned.
            e.printStackTrace();
        }
        return retCode;
    }

    public static State getWifiState(Context context) {
        State state = null;

        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            state = wifi.getState();
        }
        return state;
    }

    public static void checkNetworkAsync(final Context ct, final Handler handler) {
        // The network checks run on a new thread, and the result reaches the caller through
        // handler, which delivers it on its own looper's thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean b_wifi = ConstTool.isWifiConnected(ct);// WIFI连接上
                boolean b_3G = ConstTool.isMobileConnected(ct);// 数据

                if (!b_3G && !b_wifi) {
                    Log.d("ConstTool", "无网络");
                    handler.sendEmptyMessage(ConstTool.MSG_NO_NETWORK);
                } else {
                    handler.sendEmptyMessage(ConstTool.MSG_WIFI_CONNECTED);
                    Log.d("ConstTool", "WIFI上网");
                }

            }
        };

        t.start();
    }

    /**
     * 将int的低16位转换成byte[2]，高字节在前
     */
    public static byte[] shortToBytes(int value) {
        byte[] src = new byte[2];
        // Big-endian, the reverse of intToBytes(value, 2): 0x1234 gives {0x12, 0x34}.
        int Vh = (value >> 8) & 0xff;
        int Vl = value & 0xff;
        src[0] = (byte) Vh;
        src[1] = (byte) Vl;
        return src;
    }

    /**
     * sendorder must not be null.
     */
    public static String bytesToHexString(byte[] sendorder) {
        String print = "";
        int[] iprnt = new int[sendorder.length];
        for (int i = 0; i < sendorder.length; i++) {
            iprnt[i] = sendorder[i];
            if (iprnt[i] < 0) {
                iprnt[i] = iprnt[i] & 0xFF;
            }
            if (iprnt[i] < 0x10) {
                print = print + "0" + Integer.toHexString(iprnt[i]) + "　";
            } else {
                print = print + Integer.toHexString(iprnt[i]) + "　";
            }
        }
        return print;
    }

    public static void logDebugBytes(String Tag, byte[] bytes) {
        // The tag is repeated at the start of the message.
        Log.d(Tag, Tag + ByteUtils.toHexString(bytes));
    }

    public static void logInfoBytes(String Tag, String prompt, byte[] bytes) {
        Log.i(Tag, prompt + ByteUtils.toHexString(bytes));
    }

    public static class ConstKeys {
        public static class NameValueKeys {
            public static final String NAME = "Name";
            public static final String VALUE = "Value";
        }
    }

}
