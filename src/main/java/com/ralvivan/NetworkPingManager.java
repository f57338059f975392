/*
 * Sends ping test commands over the Bluetooth link and routes the device's replies back to a
 * caller. startPing prepares the shared dispatcher, stores the callback, wraps the ping settings
 * in a JSON "param" object and sends the built command. PingEventHandler is the receiving side: it
 * forwards each ping reply to the stored callback and releases the dispatcher once the reply marks
 * completion. stopPing sends a query command through the same channel and does not release the
 * dispatcher itself.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NetworkLayerTestApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPingManager {
    /**
     * Shared connection handle; it is prepared before each command and released only when a
     * completed ping result arrives, so it must be assigned before startPing or stopPing is
     * called.
     */
    public static BtConnection dispatcher;
    /**
     * Set by startPing and read by PingEventHandler; replies that arrive before any startPing
     * would dereference a null callback.
     */
    public static NetworkLayerTestApi.PingResultCallBack pingCallback;

    /**
     * Returns true once the command is handed to sendOrder, false only on a JSON build error; null
     * arguments throw instead of returning.
     */
    public static boolean startPing(NetworkLayerTestApi.NetworkLayerTestParamBean param, NetworkLayerTestApi.PingResultCallBack callback) {
        if (param == null || callback == null) {
            throw new IllegalArgumentException();
        }
        dispatcher.prepare();
        // Stored before the command goes out so that a fast reply already finds the callback.
        pingCallback = callback;
        /*******************参数封装*******************/
        JSONObject sendPingParamObj = new JSONObject();
        JSONObject sendPingParamSObj = new JSONObject();
        JSONObject realSendPingParamObj;
        try {

            //ping单独走json
            realSendPingParamObj = new JSONObject();
            // The three values are read from static fields of the bean class, not from the param
            // instance passed in.
            realSendPingParamObj.put("pingAddress", NetworkLayerTestApi.NetworkLayerTestParamBean.ipAddr);
            realSendPingParamObj.put("pingTime", NetworkLayerTestApi.NetworkLayerTestParamBean.pingTime);
            realSendPingParamObj.put("pingByte", NetworkLayerTestApi.NetworkLayerTestParamBean.pingPackageLen);

            //完整包数据
            sendPingParamSObj = new JSONObject();
            sendPingParamSObj.put("param", realSendPingParamObj);


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // The device receives the wrapper {"param": {...}} serialized to a string, not the inner
        // object alone.
        byte[] sendPingData = PingCommandBuilder.buildPingCommand(sendPingParamSObj.toString());
        BtSpeedTestManager.sendOrder(sendPingData);
        return true;
    }

    public static String stopPing() {
        dispatcher.prepare();
        byte[] sendQuerydata = PingCommandBuilder.buildPingQueryCommand();
        BtSpeedTestManager.sendOrder(sendQuerydata);
        // Always returns an empty string; the outcome arrives later through the event handler.
        return "";
    }

    public static class PingEventHandler extends SpeedTestManager2.EventHandler {

        @Override
        public void handleEvent(int arg1, int arg2, int arg3, Object obj) {
            // arg1 is narrowed to a byte, so only its low 8 bits select the case.
            switch ((byte) arg1) {
                case -47:
                    // Every reply is forwarded, including intermediate ones; arg2 is passed
                    // through unchanged as the result status.
                    pingCallback.pingResultRve(arg2, (String) obj);
                    if (arg2 == 1) {
                        //测试完成
                        dispatcher.release();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
