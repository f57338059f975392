/*
 * Watches WAN instance lists delivered by the inherited listen thread, remembering each instance's
 * last connection state in resultMap by name. It raises connect or disconnect events only when a
 * known instance's state changes. Each list that handleWanInstances receives is also passed on
 * through onInfo.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.OnuCmdFactory;
import com.ralvivan.support.onu.onumain.OnuListener;
import com.ralvivan.support.onu.onumain.WanStateListenThread;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WanConnectionWatcher extends WanStateListenThread {

	private static final String TAG = WanConnectionWatcher.class
			.getSimpleName();

	public WanConnectionWatcher(OnuListener notify, OnuCmdExecutor cmdExec) {
		super(notify, cmdExec, OnuCmdFactory.getInitInstance().getNextCmd());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onWanStateResult(Map<String, Object> res) {
		// Results without the instance-list key are ignored, and nothing is forwarded for them.
		if (!res.containsKey("key_param_wan_instance_list"))
			return;
		ArrayList<BeanOnuWanInstance> wanList = (ArrayList<BeanOnuWanInstance>) res
				.get("key_param_wan_instance_list");
		LogUtil.debug(TAG, "wan 实例：" + wanList.toString());
		handleWanInstances(wanList);
	}

	private void handleWanInstances(ArrayList<BeanOnuWanInstance> instances) {
		String temp;
		String connState;
		if (null != instances) {
			for (BeanOnuWanInstance beanOnuWanInstance : instances) {
				// The first sighting of a name only records its state and raises no event, so a
				// new instance that is already connected produces no connect notification.
				if (resultMap.containsKey(beanOnuWanInstance.getName())) {
					temp = (String) resultMap.get(beanOnuWanInstance.getName());
					// The comparison ignores case, so "connected" and "Connected" count as
					// unchanged.
					if (!temp
							.equalsIgnoreCase(beanOnuWanInstance.getConnState())) {
						LogUtil.debug(TAG,
								"wan连接发生变化:" + beanOnuWanInstance.getName());
						connState = beanOnuWanInstance.getConnState();
						// 记录新的连接状态, 下次变化时再通知
						resultMap.put(beanOnuWanInstance.getName(), connState);
						// The new state is always recorded, but only states starting with
						// "Disconnected" or "Connected" raise an event; any other value changes
						// the stored state silently.
						if (connState.startsWith("Disconnected")) {
							listener.onChange(OnuListener.OnuEvent.ONU_WAN_DISCONNECT,
									beanOnuWanInstance.getName());
						} else if (connState.startsWith("Connected")) {
							listener.onChange(OnuListener.OnuEvent.ONU_WAN_CONNECT,
									beanOnuWanInstance.getName());
						}
					}

				} else {
					LogUtil.debug(TAG,
							"新发现的WAN连接:" + beanOnuWanInstance.getName());
					resultMap.put(beanOnuWanInstance.getName(),
							beanOnuWanInstance.getConnState());
				}
			}
			// The full list is forwarded on every call, even when no state changed, but not when
			// the list is null.
			HashMap<String, Object> ret = new HashMap<String, Object>();
			ret.put("key_param_wan_instance_list", instances);
			listener.onInfo(ret);
    }
	}
}
