package com.ralvivan.support.onu.onumain;

import java.util.HashMap;

/**
 * ONU状态及批量命令结果的回调接口
 */
public interface OnuListener {

	/**
	 * ONU事件
	 */
	public enum OnuEvent {
		ONU_INIT_SUC, ONU_INIT_FAILED, ONU_DESTROY, ONU_HEART_STOP, ONU_NEED_RECONNECTION, ONU_RUN_TIME_CAUTION,
		ONU_PPPOE_STATE, ONU_WAN_CONNECT, ONU_WAN_DISCONNECT
	}

	/**
	 * ONU状态改变
	 */
	void onChange(OnuEvent change, Object obj);

	/**
	 * 批量命令执行完成的结果
	 */
	void onInfo(HashMap<String, Object> res);
}
