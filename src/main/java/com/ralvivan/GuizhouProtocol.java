/*
 * Decodes frames received from the device and turns each one into a callback.handleEvent call,
 * chosen by the command byte passed as what. onMessage first cuts the JSON payload out of the
 * frame and then switches on the command. Some replies forward the status byte after the header,
 * the 0xA9 reply yields module info parsed from GB2312 JSON, and command 12 yields a test state
 * with its zjresult text. The byteAt and hasKey helpers return 0 or false on a short frame or a
 * missing key instead of throwing.
 */
package com.ralvivan;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GuizhouProtocol extends ProtocolDispatcher {
    public static final String TAG = "ProtocolM2pBox_FFGuizhou";

    public GuizhouProtocol(SpeedTestManager2.EventHandler callback) {
        super(callback);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onMessage(final int what, final int len, final int arg2,
                          final Object obj) {

        String recv = null;
        byte[] param_byte = null;
        byte[] bs = new byte[Math.max(len, 0)];
        byte[] dicAnaly_byte = (byte[]) obj;
        byte[] dicAnaly_byte2 = dicAnaly_byte;


        //取出Json部分
        if (len > 12 && dicAnaly_byte2 != null && dicAnaly_byte2.length >= len) {
            // The payload lies between the 8-byte header and the 4-byte tail (two checksum bytes
            // plus 0xEE 0xFF). For example, a 20-byte frame gives 8 payload bytes at offsets 8 to
            // 15. Frames of 12 bytes or less, or arrays shorter than len, give an empty payload.
            param_byte = new byte[len - 8 - 4];
            System.arraycopy(dicAnaly_byte2, 8, param_byte, 0, len - 8 - 4);
        } else {
            param_byte = new byte[0];
        }

        // Casting what to byte maps command bytes above 127 onto the negative case labels: 0xA6
        // (166) becomes -90, 0xA8 becomes -88, 0xA9 becomes -87 and 0xC1 becomes -63.
        byte lable = (byte) what;
        switch (lable) {

            case -90:
                // Byte 8 is the first byte after the command byte, and byteAt yields 0 when the
                // frame is too short to hold it.
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), 0, null);
                break;
            case -88:
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), 0, null);
                break;
            case -87:
                String regionNo = "999999"; //区域号
                String ver = "Ver1.0"; // 管控版本号
                String mac = "";
                SpeedTestManager2.SpeedModuleInfo property = null;


                try {
                    // Module info is decoded as GB2312, while command 12 below uses the platform
                    // default charset.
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
                        // When the reply has no param object, no event is sent for it at all.
                        break;
                    }
                    temp2 = jsonObjectParam2.getJSONObject("param");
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
                    // The defaults above stand in for any key that param lacks, so a bare param
                    // object gives region 999999 and version Ver1.0.
                    property = new SpeedTestManager2.SpeedModuleInfo(ver, regionNo, mac);

                    if (regionNo != null && !regionNo.equals("")) {
                        quyuhao = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // This line is reached both on success and after a JSON error. After such an error
                // quyuhao is still 0 and property is still null, because property is built only
                // after the last JSON read.
                callback.handleEvent(what, quyuhao, 0, property);
                break;

            case -63:
                callback.handleEvent(what, 0, 0, null);
                break;

            case 12:
                String recv1 = new String(param_byte);
                JSONObject jsonObjectParam = null, jsonDetailsObject = null, temp = null;
                SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();
                try {
                    jsonObjectParam = new JSONObject(recv1);       //先将json文件实例化

                    //得到param的对象
                    if (hasKey(jsonObjectParam, "param")) {
                        temp = jsonObjectParam.getJSONObject("param");

                        //接下来是将param里面的数据实例化为jsondetailsobject的对象
                        String jsonDetailsStr = temp.toString();
                        jsonDetailsObject = new JSONObject(jsonDetailsStr);

                        // An event is sent only when teststate is present. If zjresult is missing,
                        // the event carries state 5 and the raw text, the same shape as a JSON
                        // parse error.
                        int teststate = -1;
                        if (hasKey(jsonDetailsObject, "teststate")) {
                            teststate = jsonDetailsObject.getInt("teststate");
                            if (hasKey(jsonDetailsObject, "zjresult")) {
                                speedbeanBean.fFTestResult = jsonDetailsObject.getString("zjresult");
                                callback.handleEvent(what, teststate, 0, speedbeanBean);
                            } else {
                                Log.i(TAG, "rev err json data--》" + recv1);
                                callback.handleEvent(what, 5, 0, "json err:" + recv1);
                            }
                        }

                    }
                } catch (JSONException e) {
                    callback.handleEvent(what, 5, 0, "json err:" + recv1);
                    e.printStackTrace();
                }
                break;

            case 14:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 46:
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), 0, null);
                break;
            case 62:
                // Command 62 forwards the two bytes after the command byte as arg1 and arg2.
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), byteAt(dicAnaly_byte2, 9), null);
                break;

            default:
                callback.handleEvent(what, 0, 0, null);
        }
    }

    private static byte byteAt(byte[] frame, int index) {
        // Returns 0 for a null frame or an index outside it, so a short status reply never throws
        // here.
        return (frame != null && index >= 0 && index < frame.length) ? frame[index] : 0;
    }

    @SuppressLint("LongLogTag")
    public boolean hasKey(JSONObject jsonObject, String key) {

        boolean rb = false;
        if (jsonObject.has(key)) {
            rb = true;
        } else {
            Log.i(TAG, "未找到key=" + key);
        }
        return rb;
    }
}
