/*
 * Decodes incoming frames for another protocol variant, extracting the payload between the 8-byte
 * header and the 4-byte tail in the same way as SeedTestProtocol2. The payload is decoded per
 * command code and handed to the callback held by ProtocolDispatcher. Code -91 yields a reply
 * string and -87 yields module info. Code 12 yields a speed-test result, which here also carries
 * the authinfo object as text. Unlike SeedTestProtocol2, codes -63 and 14 and every code without
 * its own case are forwarded with zero arguments.
 */
package com.ralvivan;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestExtProtocol extends ProtocolDispatcher {

    public final static String TAG = "ProtocolSpeedTestVer1_M2p";

    /**
     * 具体实现协议时的构造函数。
     *
     * @param callback 为调用者提供的回调接口。实现了SpeedTestManager2.EventHandler。
     */
    public SpeedTestExtProtocol(SpeedTestManager2.EventHandler callback) {
        super(callback);
    }

    @Override
    public void onMessage(int what, int len, int extra, Object obj) {
        String recv = null;
        // paramBytes starts empty, so frames without a payload reach the decoders as empty text.
        byte[] paramBytes = new byte[0];
        byte[] buffer = new byte[len];
        byte[] data = (byte[]) obj;
        // 参数位于8字节帧头之后、4字节帧尾之前
        if (len > 12) {
            paramBytes = new byte[len - 8 - 4];
            // A 20-byte frame gives an 8-byte payload at offsets 8 to 15. Frames of 12 bytes or
            // fewer leave it empty, which JSON parsing rejects.
            System.arraycopy(data, 8, paramBytes, 0, len - 8 - 4);
        }
        // Casting to byte means only the low 8 bits of what choose the case; for example, 165
        // matches case -91.
        switch ((byte) what) {
            case -91:
                try {
                    recv = new String(paramBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // reply stays empty when parsing fails or param.reply is absent, and the callback
                // still receives it.
                String reply = "";
                // The raw payload text is logged at verbose level before parsing.
                Log.v(TAG, recv);
                try {
                    // A payload that is not a JSON object throws JSONException here, which is
                    // caught below.
                    JSONObject jsonObject = new JSONObject(recv);
                    if (JsonTool.hasKey(jsonObject, "param")) {
                        JSONObject jsonObjectTranceParam = jsonObject.getJSONObject("param");
                        if (JsonTool.hasKey(jsonObjectTranceParam, "reply")) {
                            reply = jsonObjectTranceParam.getString("reply");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.handleEvent(what, 0, 0, reply);
                break;
            case -90:
                // The payload byte is sign-extended, so 0x80 arrives as -128.
                int rev = data[8];
                callback.handleEvent(what, rev, 0, null);
                break;
            case -88:
                callback.handleEvent(what, data[8], 0, null);
                break;
            case -87:
                // Defaults apply to absent keys. When "param" itself is absent, the switch is left
                // with no callback.
                String regionNo = "999999";
                int quyuhao = 0;
                String ver = "Ver1.0";
                String mac = "";
                SpeedTestManager2.SpeedModuleInfo property = null;
                try {
                    // Module info text is decoded as GB2312; the other JSON payloads are decoded
                    // as UTF-8.
                    recv = new String(paramBytes, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObjectParam = new JSONObject(recv);
                    if (!JsonTool.hasKey(jsonObjectParam, "param")) {
                        break;
                    }
                    JSONObject temp = jsonObjectParam.getJSONObject("param");
                    // Details are read from a new object parsed from the text of param.
                    JSONObject jsonDetailsObject = new JSONObject(temp.toString());
                    if (JsonTool.hasKey(jsonDetailsObject, "regionNo")) {
                        regionNo = jsonDetailsObject.getString("regionNo");
                    }
                    if (JsonTool.hasKey(jsonDetailsObject, "ver")) {
                        ver = jsonDetailsObject.getString("ver");
                    }
                    if (JsonTool.hasKey(jsonDetailsObject, "mac")) {
                        mac = jsonDetailsObject.getString("mac");
                    }
                    property = new SpeedTestManager2.SpeedModuleInfo(ver, regionNo, mac);
                    if (regionNo != null && !regionNo.equals("")) {
                        // An empty regionNo keeps quyuhao at 0, and an absent one parses the
                        // default to 999999. A non-numeric one throws NumberFormatException, which
                        // this catch does not handle.
                        quyuhao = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any JSON error happens before property is built, so the callback then gets
                // quyuhao 0 and a null property.
                callback.handleEvent(what, quyuhao, 0, property);
                break;
            case -63:
                // No payload is inspected; the acknowledgement is forwarded whatever the frame
                // length.
                callback.handleEvent(what, 0, 0, null);
                break;
            case 12:
                try {
                    recv = new String(paramBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();
                // teststate remains -1 without its key. Only a value of 1 fills the account,
                // location and bandwidth fields.
                int teststate = -1;
                try {
                    JSONObject jsonObjectParam = new JSONObject(recv);
                    if (JsonTool.hasKey(jsonObjectParam, "param")) {
                        JSONObject temp = jsonObjectParam.getJSONObject("param");
                        JSONObject jsonDetailsObject = new JSONObject(temp.toString());

                        if (JsonTool.hasKey(jsonDetailsObject, "teststate")) {
                            teststate = jsonDetailsObject.getInt("teststate");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "currentSpeedTestMethod")) {
                            // getInt throws on a present non-integer value, which drops the whole
                            // result with no callback.
                            speedbeanBean.currentSpeedTestMethod = jsonDetailsObject.getInt("currentSpeedTestMethod");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "currentspeed")) {
                            speedbeanBean.currentSpeed = jsonDetailsObject.getInt("currentspeed");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "avgspeed")) {
                            speedbeanBean.downAvgSpeed = jsonDetailsObject.getInt("avgspeed");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "maxspeed")) {
                            speedbeanBean.downPeakSpeed = jsonDetailsObject.getInt("maxspeed");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "minspeed")) {
                            speedbeanBean.downMinSpeed = jsonDetailsObject.getInt("minspeed");
                        }

                        if (JsonTool.hasKey(jsonDetailsObject, "bandwidth")) {
                            speedbeanBean.bandWidth = jsonDetailsObject.getInt("bandwidth");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "cpu")) {
                            speedbeanBean.cpuRate = jsonDetailsObject.getInt("cpu");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "memory")) {
                            speedbeanBean.memoryRate = jsonDetailsObject.getInt("memory");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "assessquality")) {
                            // assessquality is kept as decimal text, so 85 becomes "85".
                            speedbeanBean.other = jsonDetailsObject.getInt("assessquality") + "";
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "assessspeed")) {
                            speedbeanBean.assessSpeed = jsonDetailsObject.getInt("assessspeed");
                        }
                        if (JsonTool.hasKey(jsonDetailsObject, "authinfo")) {
                            // authinfo must be a JSON object, and its serialized text is stored.
                            // Any other value type throws and drops the result.
                            speedbeanBean.authinfo = jsonDetailsObject.getJSONObject("authinfo").toString();
                        }
                        if (teststate == 1) {
                            if (JsonTool.hasKey(jsonDetailsObject, "broadbandAccount")) {
                                // These fields are set only when teststate is 1; for other states
                                // they keep the holder's defaults even if the keys are present.
                                speedbeanBean.broadbandAccount = jsonDetailsObject.getString("broadbandAccount");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "clientIp")) {
                                speedbeanBean.clientIp = jsonDetailsObject.getString("clientIp");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "cityName")) {
                                speedbeanBean.cityName = jsonDetailsObject.getString("cityName");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "downloadBandWidth")) {
                                speedbeanBean.downloadBandWidth = jsonDetailsObject.getString("downloadBandWidth") + "";
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "downloadSpeed")) {
                                speedbeanBean.downloadSpeed = jsonDetailsObject.getString("downloadSpeed");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "uploadBandWidth")) {
                                speedbeanBean.uploadBandWidth = jsonDetailsObject.getString("uploadBandWidth");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "uploadSpeed")) {
                                speedbeanBean.uploadSpeed = jsonDetailsObject.getString("uploadSpeed");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "guestuser")) {
                                speedbeanBean.ifguest = jsonDetailsObject.getInt("guestuser");
                            }
                            if (JsonTool.hasKey(jsonDetailsObject, "provinceName")) {
                                speedbeanBean.provinceName = jsonDetailsObject.getString("provinceName");
                            }
                        }
                        // The result is reported only when "param" exists; absent keys leave the
                        // holder's defaults.
                        callback.handleEvent(what, teststate, 0, speedbeanBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                callback.handleEvent(what, 0, 0, null);
                break;
            case 46:
                // Code 46 forwards the first payload byte as the first argument; code 62 below
                // forwards the first two bytes as both arguments.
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
}
