/*
 * Decodes result frames received from the device and reports each one through
 * callback.handleEvent, chosen by the command byte in what. It cuts the JSON payload out between
 * the 8-byte header and the 4-byte tail, and forwards status bytes for the simple replies. For
 * command 12 it reads a result field that holds a second JSON document as a string, parses it, and
 * copies the speed figures and compliance fields into a SpeedTestResultHolder. A parse failure is
 * reported as an event with arg2 set to -1.
 */
package com.ralvivan;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pResultProtocol extends ProtocolDispatcher {
    public static final String TAG = "ProtocoM2pBox";

    public M2pResultProtocol(SpeedTestManager2.EventHandler callback) {
        super(callback);
    }

    @Override
    public void onMessage(final int what, final int len, final int arg2,
                          final Object obj) {
        String recv = null;
        byte[] param_byte = null;

        byte[] bs = new byte[Math.max(len, 0)];
        final byte[] received = (byte[]) obj;
        byte[] dicAnaly_byte = received;

        //取出Json部分
        if (len > 12 && dicAnaly_byte != null && dicAnaly_byte.length >= len) {
            // The payload length is len minus the 8 header bytes and the 4 tail bytes. For
            // example, len 40 gives 28 bytes from offset 8. Invalid sizes give an empty payload.
            param_byte = new byte[len - 8 - 4];
            System.arraycopy(dicAnaly_byte, 8, param_byte, 0, len - 8 - 4);
        } else {
            param_byte = new byte[0];
        }
        byte lable = (byte) what;
        // The byte cast turns commands above 127 negative, so 0xA6 (166) matches case -90 and 0xA9
        // (169) matches case -87.
        switch (lable) {

            case -90:
                callback.handleEvent(what, byteAt(dicAnaly_byte, 8), 0, null);
                break;
            case -88:
                callback.handleEvent(what, byteAt(dicAnaly_byte, 8), 0, null);
                break;

            case -87:
                String regionNo = "999999"; //区域号
                String ver = "Ver1.0"; // 管控版本号
                String mac = "";
                SpeedTestManager2.SpeedModuleInfo property = null;

                try {
                    // Module info is GB2312 text, while the command 12 result below is decoded as
                    // UTF-8.
                    recv = new String(param_byte, "GB2312");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                int quyuhao = 0;
                JSONObject jsonDetailsObject2 = null, temp2 = null;
                JSONObject jsonObjectParam2 = null;                         //先将json文件实例化
                try {
                    jsonObjectParam2 = new JSONObject(recv);            //文件中取出param部分
                    // 没有 param 时不回调
                    if (!hasKey(jsonObjectParam2, "param")) {
                        // No event is sent when param is missing.
                        break;
                    }
                    temp2 = (JSONObject) jsonObjectParam2.get("param");
                    jsonDetailsObject2 = new JSONObject(temp2.toString());

                    if (hasKey(jsonDetailsObject2, "regionNo")) {
                        regionNo = jsonDetailsObject2
                                .getString("regionNo");
                    }
                    if (hasKey(jsonDetailsObject2, "ver")) {
                        ver = jsonDetailsObject2.getString("ver");
                    }
                    if (hasKey(jsonDetailsObject2, "mac")) {
                        mac = jsonDetailsObject2.getString("mac");
                    }
                    property = new SpeedTestManager2.SpeedModuleInfo(ver, regionNo, mac);

                    // A region string that is empty or contains a non-digit gives 0. For example,
                    // A1 gives 0, while 520100 is parsed as 520100.
                    if (regionNo != null) {
                        if (regionNo.equals("") || !isDigitsOnly(regionNo)) {
                            quyuhao = 0;
                        } else {
                            quyuhao = Integer.parseInt(regionNo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent after JSON errors too, in which case quyuhao is 0 and property is null.
                callback.handleEvent(what, quyuhao, 0, property);
                break;

            case -63:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 11:
                callback.handleEvent(what, 0, 0, null);
                break;

            case 12:
                try {
                    recv = new String(param_byte, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();
                JSONObject jsonObjectParam = null, jsonDetailsObject = null, temp = null;
                // Declared before the try so that the failure event can report any state parsed
                // before the error.
                int teststate = -1;
                try {
                    jsonObjectParam = new JSONObject(recv);       //先将json文件实例化

                    if (hasKey(jsonObjectParam, "param")) {
                        temp = (JSONObject) jsonObjectParam.get("param");

                        String jsonDetailsStr = temp.toString();
                        jsonDetailsObject = new JSONObject(jsonDetailsStr);
                        Log.e(TAG, "收到的param == " + temp.toString());

                        if (hasKey(jsonDetailsObject, "teststate")) {
                            teststate = jsonDetailsObject.getInt("teststate");
                        }
                        // result carries a second JSON document as a string. Without this key, no
                        // event is sent.
                        if (hasKey(jsonDetailsObject, "result")) {
                            String tempResult = jsonDetailsObject.getString("result");
                            // An empty result still reports teststate with an untouched holder.
                            // The return ends onMessage just as break would.
                            if (tempResult.equals("")) {
                                callback.handleEvent(what, teststate, 0, speedbeanBean);
                                return;
                            }

                            JSONObject jsontempResultObject = new JSONObject(tempResult);
                            if (hasKey(jsontempResultObject, "avgSpeed")) {
                                String t1 = jsontempResultObject.getString("avgSpeed");
                                // Blank speed strings are skipped, so that field keeps its
                                // default. Any other non-numeric text throws
                                // NumberFormatException, which is caught below.
                                if (!t1.trim().equals(""))
                                    speedbeanBean.downAvgSpeed = Integer.parseInt(t1);
                            }
                            if (hasKey(jsontempResultObject, "peakSpeed")) {
                                String t1 = jsontempResultObject.getString("peakSpeed");
                                if (!t1.trim().equals(""))
                                    speedbeanBean.downPeakSpeed = Integer.parseInt(t1);
                            }
                            if (hasKey(jsontempResultObject, "upAvgSpeed")) {
                                String t1 = jsontempResultObject.getString("upAvgSpeed");
                                if (!t1.trim().equals(""))
                                    speedbeanBean.upAvgSpeed = Integer.parseInt(t1);
                            }
                            if (hasKey(jsontempResultObject, "upPeakSpeed")) {
                                String t1 = jsontempResultObject.getString("upPeakSpeed");
                                if (!t1.trim().equals(""))
                                    speedbeanBean.upPeakSpeed = Integer.parseInt(t1);
                            }
                            if (hasKey(jsontempResultObject, "isCompliance")) {
                                speedbeanBean.isCompliance = jsontempResultObject.getString("isCompliance");
                            }
                            if (hasKey(jsontempResultObject, "id")) {
                                speedbeanBean.id = jsontempResultObject.getString("id");
                            }
                            if (hasKey(jsontempResultObject, "Auth_lineman_errorCode")) {
                                speedbeanBean.Auth_lineman_errorCode = jsontempResultObject.getString("Auth_lineman_errorCode");
                            }
                            if (hasKey(jsontempResultObject, "Auth_lineman_configTestDesc")) {
                                speedbeanBean.Auth_lineman_configTestDesc = jsontempResultObject.getString("Auth_lineman_configTestDesc");
                            }

                            callback.handleEvent(what, teststate, 0, speedbeanBean);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // Both JSON errors and number errors end here, with arg2 set to -1 and the
                    // decoded text after a fixed prefix. A state read before the error, e.g. 2, is
                    // still passed as arg1.
                    callback.handleEvent(what, teststate, -1, "测速失败" + recv);
                    e.printStackTrace();
                }
                break;
            case 14:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 46:
                callback.handleEvent(what, byteAt(dicAnaly_byte, 8), 0, null);
                break;

            case 62:

                // Forwards bytes 8 and 9, the two bytes after the command byte, as arg1 and arg2.
                callback.handleEvent(what, byteAt(dicAnaly_byte, 8), byteAt(dicAnaly_byte, 9), null);
                break;

            default:
                callback.handleEvent(what, 0, 0, null);
        }
    }

    private static byte byteAt(byte[] frame, int index) {
        // Returns 0 for a null frame or an index outside it, so a short status reply never throws.
        return (frame != null && index >= 0 && index < frame.length) ? frame[index] : 0;
    }

    /**
     * Checks characters from the end and returns false at the first non-digit. An empty string
     * passes, which is why the caller tests for empty first.
     */
    public boolean isDigitsOnly(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs a missing key at error level before returning false.
     */
    public boolean hasKey(JSONObject jsonObject, String key) {

        boolean rb = false;
        if (jsonObject.has(key)) {
            rb = true;
        } else {
            Log.e(TAG, "未找到key=" + key);
        }
        return rb;
    }
}
