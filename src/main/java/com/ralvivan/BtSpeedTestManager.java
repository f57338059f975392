/*
 * Keeps one shared manager that owns a Bluetooth connection and three protocol listeners. The
 * constructor creates the connection with a dispatcher first and then builds the listeners. The
 * connect, disconnect, release, init and send calls pass straight through to that connection.
 * Every notification the connection raises reaches the dispatcher, which reads the listeners
 * through the singleton field, so the instance must be set before messages arrive.
 */
package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 该类实现发送指令,接收指令
 */
public class BtSpeedTestManager {
    private static String TAG = "BTSpeedTestManager";
    //单例
    private static BtSpeedTestManager instance = null;

    //蓝牙设备管理器
    private static BtConnection engine;
    //蓝牙协议处理
    private TestEventListener bleProtocol = null;
    //PON处理
    private TestEventListener classicProtocol = null;
    //网络协议处理
    private TestEventListener speedProtocol = null;

    /**
     * Handed to the connection in the constructor; it is how every incoming notification reaches
     * the three listeners below.
     */
    private MessageDispatcher callback = new MessageDispatcher();

    /**
     * UI回调对象
     */
    private static SpeedTestOpenApi.UICallback uiCallback = null;


    private BtSpeedTestManager() throws Exception {
        engine = BtConnection.create(callback);
        bleProtocol = new ProtocolDispatcher(new BtSpeedTestManager2.MessageHandler());
        classicProtocol = new PonProtocol(new OpticalPowerManager.OpticalEventHandler());
        speedProtocol = new NetTestProtocol(new NetworkPingManager.PingEventHandler());
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static BtSpeedTestManager getInstance() {
        // Created on first use; if construction throws, the error is printed, null is returned,
        // and the next call tries again.
        if (instance == null) {
            try {
                instance = new BtSpeedTestManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 连接蓝牙设备
     */
    public void connect(final String blueToothAddress, SpeedTestOpenApi.GattStateChangeCallback uiGattStateChangeCallback) {
        engine.connect(blueToothAddress, uiGattStateChangeCallback);
    }

    /**
     * 断开蓝牙设备的连接
     */
    public void disconnect(final String blueToothAddress) {
        engine.disconnect(blueToothAddress);
    }

    /**
     * 释放Bt管理器
     */
    public void release() {
        engine.release();
    }


    /**
     * 初始化
     */
    public boolean init(Activity act) throws Exception {
        return engine.init(act);
    }

    /**
     * 通过蓝牙发送命令
     * @param order
     * @return 发送时间
     */
    public static long sendOrder(byte[] order) {
        BtConnection.sendOrder(order);
        // The time is taken after the static send returns and is given to the caller as the send
        // time.
        return System.currentTimeMillis();
    }

    /**
     * 蓝牙消息分发器
     */
    public static class MessageDispatcher implements FrameListener {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // Each message goes to all three listeners in a fixed order (Bluetooth, PON, then
            // network) with identical arguments, so each listener must ignore message types it
            // does not handle.
            instance.bleProtocol.onMessage(what, arg1, arg2, obj);
            instance.classicProtocol.onMessage(what, arg1, arg2, obj);
            instance.speedProtocol.onMessage(what, arg1, arg2, obj);
        }
    }
}
