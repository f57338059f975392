/*
 * Decodes incoming frames for a variant whose speed-test reply nests its figures in a "result"
 * string that is itself JSON. onMessage takes the payload between the 8-byte header and the 4-byte
 * tail. It switches on the byte value of the command code and reports to the callback held by
 * ProtocolDispatcher. Key checks go through this class's own hasKey, which logs each missing key.
 * Codes without a case are forwarded with zero arguments.
 */
package com.ralvivan;

import java.io.UnsupportedEncodingException;

import com.ralvivan.support.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestResultProtocol extends ProtocolDispatcher {

    public final static String TAG = "ProtocolSpeedTestVer1_M2p";

    /**
     * 具体实现协议时的构造函数。
     *
     * @param callback 为调用者提供的回调接口。实现了SpeedTestManager2.EventHandler。
     */
    public SpeedTestResultProtocol(SpeedTestManager2.EventHandler callback) {
        super(callback);
    }

    @Override
    public void onMessage(int what, int len, int extra, Object obj) {
        String recv = null;
        byte[] paramBytes = new byte[0];
        byte[] buffer = new byte[len];
        byte[] data = (byte[]) obj;
        // 参数位于8字节帧头之后、4字节帧尾之前
        if (len > 12) {
            paramBytes = new byte[len - 8 - 4];
            // A 30-byte frame gives 18 payload bytes at offsets 8 to 25. Frames of 12 bytes or
            // fewer leave the payload empty.
            System.arraycopy(data, 8, paramBytes, 0, len - 8 - 4);
        }
        // Only the low 8 bits of what choose the case, so 193 matches case -63.
        switch ((byte) what) {
            case -90:
                int rev = data[8];
                callback.handleEvent(what, rev, 0, null);
                break;
            case -88:
                callback.handleEvent(what, data[8], 0, null);
                break;
            case -87:
                // Defaults fill absent keys. Without "param" the switch exits and no callback is
                // made.
                String regionNo = "999999";
                int quyuhao = 0;
                String ver = "Ver1.0";
                String mac = "";
                SpeedTestManager2.SpeedModuleInfo property = null;
                try {
                    recv = new String(paramBytes, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObjectParam = new JSONObject(recv);
                    if (!hasKey(jsonObjectParam, "param")) {
                        break;
                    }
                    JSONObject temp = jsonObjectParam.getJSONObject("param");
                    JSONObject jsonDetailsObject = new JSONObject(temp.toString());
                    if (hasKey(jsonDetailsObject, "regionNo")) {
                        // Values are cast to String, so a numeric regionNo, ver or mac throws
                        // ClassCastException, which the JSONException catch does not cover.
                        regionNo = (String) jsonDetailsObject.get("regionNo");
                    }
                    if (hasKey(jsonDetailsObject, "ver")) {
                        ver = (String) jsonDetailsObject.get("ver");
                    }
                    if (hasKey(jsonDetailsObject, "mac")) {
                        mac = (String) jsonDetailsObject.get("mac");
                    }
                    property = new SpeedTestManager2.SpeedModuleInfo(ver,regionNo, mac);
                    if (regionNo != null && !regionNo.equals("")) {
                        // A non-numeric regionNo throws NumberFormatException out of onMessage.
                        // The default gives 999999, and an empty value leaves 0.
                        quyuhao = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a JSON error the callback receives quyuhao 0 and a null property, since
                // such errors arise before property is built.
                callback.handleEvent(what, quyuhao, 0, property);
                break;
            case -63:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 12:
                try {
                    recv = new String(paramBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();
                int teststate = -1;
                try {
                    JSONObject jsonObjectParam = new JSONObject(recv);
                    if (hasKey(jsonObjectParam, "param")) {
                        JSONObject temp = (JSONObject) jsonObjectParam.get("param");
                        JSONObject jsonDetailsObject = new JSONObject(temp.toString());
                        if (hasKey(jsonDetailsObject, "teststate")) {
                            // The cast needs the parsed value to be an Integer. Otherwise
                            // ClassCastException escapes the catch below, which handles only JSON
                            // and number-format errors.
                            teststate = (Integer) jsonDetailsObject.get("teststate");
                        }
                        if (hasKey(jsonDetailsObject, "result")) {
                            // result holds JSON as text and is parsed a second time. Without a
                            // result key, no callback is made.
                            String tempResult = jsonDetailsObject.getString("result");

                            if(tempResult.equals("")){
                                // An empty result reports teststate with a holder still at its
                                // defaults, and the break leaves the whole switch.
                                callback.handleEvent(what, teststate, 0, speedbeanBean);
                                break;
                            }
                            JSONObject jsontempResultObject = new JSONObject(tempResult);
                            if (hasKey(jsontempResultObject, "avgSpeed")) {
                                // Speeds arrive as strings: "120" sets 120, blank text leaves the
                                // field unchanged, and text such as "12.5" throws
                                // NumberFormatException.
                                String t1 = jsontempResultObject.getString("avgSpeed");
                                if (!t1.trim().equals("")) {
                                    speedbeanBean.downAvgSpeed = Integer.parseInt(t1);
                                }
                            }
                            if (hasKey(jsontempResultObject, "peakSpeed")) {
                                String t1 = jsontempResultObject.getString("peakSpeed");
                                if (!t1.trim().equals("")) {
                                    speedbeanBean.downPeakSpeed = Integer.parseInt(t1);
                                }
                            }
                            if (hasKey(jsontempResultObject, "upAvgSpeed")) {
                                String t1 = jsontempResultObject.getString("upAvgSpeed");
                                if (!t1.trim().equals("")) {
                                    speedbeanBean.upAvgSpeed = Integer.parseInt(t1);
                                }
                            }
                            if (hasKey(jsontempResultObject, "upPeakSpeed")) {
                                String t1 = jsontempResultObject.getString("upPeakSpeed");
                                if (!t1.trim().equals("")) {
                                    speedbeanBean.upPeakSpeed = Integer.parseInt(t1);
                                }
                            }
                            if (hasKey(jsontempResultObject, "isCompliance")) {
                                // These four fields are copied as text without conversion.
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
                    // Parse failures still reach the callback, with extra -1 and the fixed failure
                    // message followed by the raw payload. Any fields set before the error are
                    // lost, because the holder is not passed.
                    callback.handleEvent(what, teststate, -1, "测速失败" + recv);
                    e.printStackTrace();
                }
                break;
            case 14:
                // Code 14 is forwarded without payload data; codes 46 and 62 below forward the
                // first one and the first two payload bytes.
                callback.handleEvent(what, 0, 0, null);
                break;
            case 46:
                callback.handleEvent(what, data[8], 0, null);
                break;
            case 62:
                callback.handleEvent(what, data[8], data[9], null);
                break;
            default:
                callback.handleEvent(what, 0, 0, null);
                break;
        }
    }

    /**
     * Returns whether the object has the key, logging each miss at error level under TAG; the
     * object itself is not changed.
     */
    public boolean hasKey(JSONObject json, String key) {
        boolean rb = true;
        if (!json.has(key)) {
            LogUtil.error(TAG, "未找到key=" + key);
            rb = false;
        }
        return rb;
    }
}
