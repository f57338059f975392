/*
 * Follows WAN connection states by name across polls. The constructor takes the init manager's
 * getNextCmd bean as its command. Each result's instance list is compared with the inherited
 * resultMap: a name seen for the first time is only recorded. A changed state is recorded and
 * reported as ONU_WAN_DISCONNECT or ONU_WAN_CONNECT, chosen by its prefix.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.OnuCmdFactory;
import com.ralvivan.support.onu.onumain.OnuListener;
import com.ralvivan.support.onu.onumain.WanStateListenThread;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class WanConnectionMonitor extends WanStateListenThread {
	private static final String TAG = WanConnectionMonitor.class
			.getSimpleName();

	public WanConnectionMonitor(OnuListener notify, OnuCmdExecutor cmdExec) {
		super(notify, cmdExec, OnuCmdFactory.getInitInstance()
				.getNextCmd());
	}

	@Override
	public void onWanStateResult(Map<String, Object> res) {
		// A result without the list key is ignored and leaves the recorded states unchanged.
		if (res.containsKey("key_param_wan_instance_list")) {
			ArrayList<BeanOnuWanInstance> wanList = (ArrayList<BeanOnuWanInstance>) res
					.get("key_param_wan_instance_list");
			LogUtil.debug(TAG,
					new StringBuilder().append("wan 实例：")
							.append(wanList.toString()).toString());
			checkWanInstances(wanList);
		}
	}

	/**
	 * 对比已记录的连接状态,连接状态变化时发出通知,新的WAN连接被记录下来
	 */
	private void checkWanInstances(
			ArrayList<BeanOnuWanInstance> instances) {
		if (instances != null)
			for (BeanOnuWanInstance beanOnuWanInstance : instances) {
				if (resultMap.containsKey(beanOnuWanInstance.getName())) {
					String temp = (String) resultMap.get(beanOnuWanInstance.getName());
					// The comparison ignores case, so "connected" becoming "Connected" is not a
					// change.
					if (!temp.equalsIgnoreCase(beanOnuWanInstance
							.getConnState())) {
						LogUtil.debug(
								TAG,
								new StringBuilder()
										.append("wan连接发生变化:")
										.append(beanOnuWanInstance.getName())
										.toString());
						String connState = beanOnuWanInstance.getConnState();
						// 记录新的连接状态, 下次变化时再通知
						resultMap.put(beanOnuWanInstance.getName(), connState);

						// The prefixes are case-sensitive. A change to something like "Connecting"
						// is recorded but raises no event, because it does not start with
						// "Connected".
						if (connState.startsWith("Disconnected")) {
							listener.onChange(
									OnuListener.OnuEvent.ONU_WAN_DISCONNECT,
									beanOnuWanInstance.getName());
						} else if (connState.startsWith("Connected")) {
							listener.onChange(
									OnuListener.OnuEvent.ONU_WAN_CONNECT,
									beanOnuWanInstance.getName());
						}
					}
				} else {
					// The first poll only fills the map, so it never fires events. Names that
					// later vanish from the list stay in resultMap.
					LogUtil.debug(
							TAG,
							new StringBuilder().append("新发现的WAN连接:")
									.append(beanOnuWanInstance.getName())
									.toString());
					resultMap
							.put(beanOnuWanInstance.getName(),
									beanOnuWanInstance.getConnState());
				}
			}
	}

}
