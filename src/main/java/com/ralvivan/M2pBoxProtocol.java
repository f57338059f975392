/*
 * Decodes frames received from the box device and reports each one through callback.handleEvent,
 * chosen by the command byte in what. onMessage extracts the JSON payload between the 8-byte
 * header and the 4-byte tail. It then does one of three things: forwards a status byte, builds
 * module info from GB2312 JSON, or, for command 12, fills a SpeedTestResultHolder from UTF-8 JSON.
 * Region numbers are parsed only after isDigitsOnly accepts them, and hasKey logs missing keys as
 * errors.
 */
package com.ralvivan;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pBoxProtocol extends ProtocolDispatcher {
    public static final String TAG = "ProtocoM2pBox";

    public M2pBoxProtocol(SpeedTestManager2.EventHandler callback) {
        super(callback);
    }

    @Override
    public void onMessage(final int what, final int len, final int arg2,
                          final Object obj) {
        String recv = null;
        byte[] param_byte = null; // Json对应的值

        byte[] bs = new byte[Math.max(len, 0)];
        byte[] dicAnaly_byte = (byte[]) obj;
        byte[] dicAnaly_byte2 = dicAnaly_byte;

        //取出Json部分
        if (len > 12 && dicAnaly_byte2 != null && dicAnaly_byte2.length >= len) {
            // For a frame of len bytes, the payload is len - 12 bytes copied from offset 8. For
            // example, len 30 gives 18 bytes at offsets 8 to 25. A frame that is too short or
            // inconsistent leaves the payload empty, so the JSON parse below fails and the copy
            // never overruns.
            param_byte = new byte[len - 8 - 4];
            System.arraycopy(dicAnaly_byte2, 8, param_byte, 0, len - 8 - 4);
        } else {
            param_byte = new byte[0];
        }

        byte lable = (byte) what;
        // Casting to byte folds commands above 127 onto negative labels, e.g. 0xA6 (166) is -90
        // and 0xA8 is -88. Several labels equal command bytes that CommandFrameBuilder sends, such
        // as 0x2B for sleep and 0x2E for MEID.
        switch (lable) {
            case -90:
                // Byte 8 holds the status after the command byte, and byteAt gives 0 when the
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
                    // Module info is GB2312 text, while command 12 below is decoded as UTF-8.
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
                        // A reply without param produces no event.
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

                    // An empty or non-numeric region string maps to 0 instead of throwing. For
                    // example, ABC gives 0 while 520100 gives 520100, and property still carries
                    // the raw string.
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

                // This line is also reached after a JSON error, in which case quyuhao is 0 and
                // property is null.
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
                    // On an empty payload the JSONObject constructor below throws, and no event is
                    // sent.
                    recv = new String(param_byte, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();
                JSONObject jsonObjectParam = null, jsonDetailsObject = null, temp = null;
                // Stays -1 when the reply has no teststate, and the callback then receives that -1
                // as arg1.
                int teststate = -1;
                try {
                    jsonObjectParam = new JSONObject(recv);       //先将json文件实例化

                    if (hasKey(jsonObjectParam, "param")) {
                        temp = jsonObjectParam.getJSONObject("param");

                        String jsonDetailsStr = temp.toString();
                        jsonDetailsObject = new JSONObject(jsonDetailsStr);

                        if (hasKey(jsonDetailsObject, "teststate")) {
                            teststate = jsonDetailsObject.getInt("teststate");
                        }

                        // Each metric is copied only when its key is present, so any absent field
                        // keeps the holder's initial value.
                        if (hasKey(jsonDetailsObject, "currentSpeedTestMethod")) {
                            Log.i(TAG, "currentSpeedTestMethod === " + jsonDetailsObject.getInt("currentSpeedTestMethod"));
                            speedbeanBean.currentSpeedTestMethod = jsonDetailsObject.getInt("currentSpeedTestMethod");
                        }

                        if (hasKey(jsonDetailsObject, "currentspeed")) {
                            speedbeanBean.currentSpeed = jsonDetailsObject.getInt("currentspeed");
                        }

                        if (hasKey(jsonDetailsObject, "avgspeed")) {
                            speedbeanBean.downAvgSpeed = jsonDetailsObject.getInt("avgspeed");
                        }

                        if (hasKey(jsonDetailsObject, "maxspeed")) {

                            speedbeanBean.downPeakSpeed = jsonDetailsObject.getInt("maxspeed");
                        }

                        if (hasKey(jsonDetailsObject, "minspeed")) {
                            speedbeanBean.downMinSpeed = jsonDetailsObject.getInt("minspeed");
                        }

                        if (hasKey(jsonDetailsObject, "bandwidth")) {
                            speedbeanBean.bandWidth = jsonDetailsObject.getInt("bandwidth");
                        }

                        if (hasKey(jsonDetailsObject, "cpu")) {
                            speedbeanBean.cpuRate = jsonDetailsObject.getInt("cpu");        //cpu使用百分比
                        }

                        if (hasKey(jsonDetailsObject, "memory")) {
                            speedbeanBean.memoryRate = jsonDetailsObject.getInt("memory");
                        }

                        if (hasKey(jsonDetailsObject, "assessquality")) {
                            // assessquality is stored as text in other, so a value of 3 becomes
                            // "3".
                            speedbeanBean.other = jsonDetailsObject.getInt("assessquality") + "";
                        }

                        if (hasKey(jsonDetailsObject, "assessspeed")) {
                            speedbeanBean.assessSpeed = jsonDetailsObject.getInt("assessspeed");
                        }

                        // Account and network details are read only when teststate is 1. For any
                        // other state they are skipped even if present.
                        if (teststate == 1) {
                            if (hasKey(jsonDetailsObject, "broadbandAccount")) {
                                speedbeanBean.broadbandAccount = jsonDetailsObject.getString("broadbandAccount");
                            }
                            if (hasKey(jsonDetailsObject, "clientIp")) {
                                speedbeanBean.clientIp = jsonDetailsObject.getString("clientIp");
                            }
                            if (hasKey(jsonDetailsObject, "cityName")) {
                                speedbeanBean.cityName = jsonDetailsObject.getString("cityName");
                            }
                            if (hasKey(jsonDetailsObject, "downloadBandWidth")) {
                                speedbeanBean.downloadBandWidth = jsonDetailsObject.getString("downloadBandWidth") + "";
                            }
                            if (hasKey(jsonDetailsObject, "downloadSpeed")) {
                                speedbeanBean.downloadSpeed = jsonDetailsObject.getString("downloadSpeed");
                            }
                            if (hasKey(jsonDetailsObject, "uploadBandWidth")) {
                                speedbeanBean.uploadBandWidth = jsonDetailsObject.getString("uploadBandWidth");
                            }
                            if (hasKey(jsonDetailsObject, "uploadSpeed")) {
                                speedbeanBean.uploadSpeed = jsonDetailsObject.getString("uploadSpeed");
                            }
                            if (hasKey(jsonDetailsObject, "guestuser")) {
                                speedbeanBean.ifguest = jsonDetailsObject.getInt("guestuser");
                            }
                            if (hasKey(jsonDetailsObject, "provinceName")) {
                                speedbeanBean.provinceName = jsonDetailsObject.getString("provinceName");
                            }
                        }

                        // Sends one event for each reply that has a param object, with teststate
                        // as arg1 and the filled holder as obj.
                        callback.handleEvent(what, teststate, 0, speedbeanBean);
                    }
                } catch (JSONException e) {
                    // Any JSONException, including one from a field of the wrong type, drops the
                    // event entirely.
                    e.printStackTrace();
                }
                break;
            case 14:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 43:
                // This label equals the sleep command byte 0x2B, and the reply's status byte is
                // forwarded.
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), 0, null);
                break;
            case 46:
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), 0, null);
                break;
            case 62:
                // The two bytes after the command byte are sent as arg1 and arg2.
                callback.handleEvent(what, byteAt(dicAnaly_byte2, 8), byteAt(dicAnaly_byte2, 9), null);
                break;

            default:
                callback.handleEvent(what, 0, 0, null);
        }
    }


    private static byte byteAt(byte[] frame, int index) {
        return (frame != null && index >= 0 && index < frame.length) ? frame[index] : 0;
    }

    /**
     * Scans from the last character to the first and returns false at the first non-digit. An
     * empty string returns true, which is why callers check for empty first.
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
     * Reports whether the key exists and logs each missing key at error level.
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
