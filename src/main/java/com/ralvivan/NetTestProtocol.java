/*
 * Decodes reply frames from the module and forwards ping results to the
 * SpeedTestManager2.EventHandler given at construction. The JSON payload is the bytes from offset
 * 8 up to the last four bytes, which hold the checksum and tail. Only the 0xD1 reply is handled.
 */
package com.ralvivan;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetTestProtocol implements TestEventListener {

	SpeedTestManager2.EventHandler callback;
	public static String tag = "ProtocolNetTestVer1";
	public NetTestProtocol(SpeedTestManager2.EventHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onMessage(int what, int arg1, int arg2, Object obj) {
		byte[] bs = new byte[arg1];
		byte[] dicAnaly_byte = (byte[]) obj;
		byte[] param_byte = new byte[0];		
		// arg1 is the whole frame length. For example, 40 gives a 28-byte payload taken from bytes
		// 8 to 35. Frames of 12 bytes or less leave the payload empty.
		if (arg1 > 12) {
			// 长度为12时是纯指令，大于12时带JSON参数
			param_byte = new byte[arg1 - 8 - 4];
			System.arraycopy(dicAnaly_byte, 8, param_byte, 0, arg1 - 8 - 4);
		}

		// what is switched on as an int, so it matches only when the caller passes the
		// sign-extended value -47 for 0xD1.
		switch (what) {
		case (byte) 0xD1:// 获取地址延时的

			String recv = "";
			try {
				recv = new String(param_byte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject();
				JSONObject rveJson = new JSONObject(recv);
				if (JsonTool.hasKey(rveJson, "param")) {
					JSONObject resultJson = rveJson.getJSONObject("param");
					// pingStatus defaults to 1 and pingData to empty when absent. No event is sent
					// if the param key is missing.
					int state = 1;
					String result = "";
					if (JsonTool.hasKey(resultJson, "pingStatus")) {
						state = resultJson.getInt("pingStatus");
					}
					if (JsonTool.hasKey(resultJson, "pingData")) {
						result =  resultJson.getString("pingData");
					}
					callback.handleEvent(what, state, 0, result);
				}
			} catch (JSONException e) {			
				// A payload that is not JSON, including an empty one, is reported with state 5 and
				// the raw text.
				callback.handleEvent(what, 5, 0,
						"json err:" + recv);
				e.printStackTrace();
			}

			break;

		}
	}
}
