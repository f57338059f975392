/*
 * Decodes reply frames from the speed test module and reports each one through the callback held
 * by ProtocolDispatcher. The command byte chooses the handling. Most replies forward one or two
 * status bytes. The 0x0C reply carries the test state and a nested JSON result that fills a
 * SpeedTestResultHolder. The 0xA9 reply carries device info that becomes a SpeedModuleInfo.
 * Unknown command bytes produce no event.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SeedTestProtocol extends ProtocolDispatcher {

	public static final String tag = "ProtocolSeedTest";

	public SeedTestProtocol(SpeedTestManager2.EventHandler callback) {
		super(callback);
	}

	@Override
	public void onMessage(int what, int len, int arg2, Object obj) {
		String recv = null;
		byte[] bs = new byte[len];
		byte[] dicAnaly_byte = (byte[]) obj;
		byte[] param_byte = new byte[0];

		// len is the whole frame length. For example, 60 gives a 48-byte payload copied from byte
		// 8, which leaves out the checksum and tail.
		if (len > 12) {
			// 长度为12时是纯指令，大于12时带JSON参数
			param_byte = new byte[len - 8 - 4];
			System.arraycopy(dicAnaly_byte, 8, param_byte, 0, len - 8 - 4);
		}

		// Only the low 8 bits of what are compared, so 0xA1 matches whether it is passed as 161 or
		// as -95.
		switch ((byte) what) {
		case (byte) 0xA1:
			// Control reply: byte 9 is the status, sign-extended as it widens to int.
			callback.handleEvent(what, dicAnaly_byte[9], 0, null);
			break;
		case (byte) 0xC1:// 时间同步指令
			// Reports with zero arguments whenever the frame has at least 7 bytes; the payload is
			// not read.
			if (dicAnaly_byte.length >= 7) {
				callback.handleEvent(what, 0, 0, null);
			}

			break;
		case (byte) 0x0C:// 指令协议上报 
			try {
				// A payload-free 0x0C frame leaves param_byte empty, so recv is "" and the parse
				// below fails into the catch branch.
				recv = new String(param_byte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			 SpeedTestManager2.SpeedTestResultHolder speedbeanBean = new SpeedTestManager2.SpeedTestResultHolder();

			// Stays -1 in the events below when the reply lacks teststate.
			int teststate = -1; // 测速状态
			try {
				JSONObject jsonObjectParam;
				jsonObjectParam = new JSONObject(recv);

				if (JsonTool.hasKey(jsonObjectParam, "param")) {
					JSONObject temp = (JSONObject) jsonObjectParam.get("param");
					JSONObject jsonDetailsObject = new JSONObject(temp
							.toString());
					LogUtil.error(tag, "收到的param == " + temp.toString());
					if (JsonTool.hasKey(jsonDetailsObject, "teststate")) {
						teststate = jsonDetailsObject.getInt("teststate");
					}
					// result is itself a JSON document held in a string, so it is parsed a second
					// time. If the key is missing, no event is sent at all.
					if (JsonTool.hasKey(jsonDetailsObject, "result")) {
						String tempResult = jsonDetailsObject
								.getString("result");
						// An empty result reports the state with a holder whose fields keep their
						// defaults.
						if (tempResult.equals("")) {
							callback.handleEvent(what,
									teststate, 0,
									speedbeanBean);
						} else {

							JSONObject jsontempResultObject = new JSONObject(
									tempResult);
							if (JsonTool.hasKey(jsontempResultObject,
									"avgSpeed")) {
								String t1 = jsontempResultObject
										.getString("avgSpeed");
								// A blank speed string leaves the field unset, and a non-numeric
								// one throws NumberFormatException, which is caught below.
								if (!t1.trim().equals("")) {
									speedbeanBean.downAvgSpeed = Integer
											.parseInt(t1);
								}
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"peakSpeed")) {
								String t1 = jsontempResultObject
										.getString("peakSpeed");
								if (!t1.trim().equals("")) {
									speedbeanBean.downPeakSpeed = Integer
											.parseInt(t1);
								}
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"upAvgSpeed")) {
								String t1 = jsontempResultObject
										.getString("upAvgSpeed");
								if (!t1.trim().equals("")) {
									speedbeanBean.upAvgSpeed = Integer
											.parseInt(t1);
								}
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"upPeakSpeed")) {
								String t1 = jsontempResultObject
										.getString("upPeakSpeed");
								if (!t1.trim().equals("")) {
									speedbeanBean.upPeakSpeed = Integer
											.parseInt(t1);
								}
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"isCompliance")) {
								speedbeanBean.isCompliance = jsontempResultObject
										.getString("isCompliance");
							}
							if (JsonTool.hasKey(jsontempResultObject, "id")) {
								speedbeanBean.id = jsontempResultObject
										.getString("id");
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"Auth_lineman_errorCode")) {
								speedbeanBean.Auth_lineman_errorCode = jsontempResultObject
										.getString("Auth_lineman_errorCode");
							}

							if (JsonTool.hasKey(jsontempResultObject,
									"Auth_lineman_configTestDesc")) {
								speedbeanBean.Auth_lineman_configTestDesc = jsontempResultObject
										.getString("Auth_lineman_configTestDesc");
							}

							callback.handleEvent(what,
									teststate, 0,
									speedbeanBean);
						}
					}
				}
			} catch (JSONException | NumberFormatException e) {			
				// Keeps any teststate read before the error, sets arg2 to -1 and attaches the raw
				// text.
				callback.handleEvent(what, teststate,
						-1, "测速失败：" + recv);
				e.printStackTrace();
			}

			break;

		case (byte) 0x2E:// 连接属性查询
			// These single-status replies forward byte 8, sign-extended, as arg1.
			callback.handleEvent(what, dicAnaly_byte[8], 0, null);
			break;

		case (byte) 0xA6:// 测速状态确认
			callback.handleEvent(what, dicAnaly_byte[8], 0, null);
			break;
		case (byte) 0xA8:
			callback.handleEvent(what, dicAnaly_byte[8], 0, null);
			break;
		case (byte) 0x3E:
			// Forwards two status bytes, 8 and 9, as arg1 and arg2.
			callback.handleEvent(what, dicAnaly_byte[8],
					dicAnaly_byte[9], null);
			break;
		case (byte) 0xA9:// 设备信息指令
			int quyuhao = 0;
			SpeedTestManager2.SpeedModuleInfo property = null;
			// Defaults kept for any key missing from param.
			String regionNo = "999999";
			String ver = "Ver1.0";
			String mac = "";
			try {
				// Device info is decoded as GB2312, unlike the UTF-8 payload of the 0x0C reply.
				recv = new String(param_byte, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				JSONObject jsonObjectParam = new JSONObject(recv);
				// Without param the switch is left through break and no event is sent.
				if (JsonTool.hasKey(jsonObjectParam, "param")) {
					JSONObject temp = jsonObjectParam.getJSONObject("param");
					JSONObject jsonDetailsObject = new JSONObject(temp
							.toString());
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
					// The region number becomes arg1. The default 999999 is used when regionNo is
					// absent.
					if (regionNo != null && !regionNo.equals("")) {
						quyuhao = Integer.parseInt(regionNo);
					}
				} else {
					// 没有param时不上报
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached after a JSONException, which reports quyuhao 0 and a null property.
			callback.handleEvent(what, quyuhao, 0, property);
			break;
		default:
			break;

		}
	}

}
