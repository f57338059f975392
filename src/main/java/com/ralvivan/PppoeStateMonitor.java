/*
 * Turns WAN-instance results into a PPPoE status and tells the listener with ONU_PPPOE_STATE only
 * when that status differs from the last one. The last status lives in a field that starts at
 * NO_START and is changed only through setState.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuListener;
import com.ralvivan.support.onu.onumain.PppoeStatusThread;
import com.ralvivan.support.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class PppoeStateMonitor extends PppoeStatusThread {
	private static final String TAG = PppoeStateMonitor.class.getSimpleName();

	private ConstOnu.PppoeStatus state = ConstOnu.PppoeStatus.NO_START;

	public PppoeStateMonitor(OnuListener notify, OnuCmdExecutor cmdExec,
			BeanOnuCmd cmd) throws Exception {
		super(notify, cmdExec, cmd);
	}

	@Override
	protected void onPppoeResult(Map<String, Object> res) {
		// With no listener, results are dropped and the recorded status stays as it was.
		if (listener != null) {
			boolean isHasPPPoE = false;
			ArrayList<BeanOnuWanInstance> listRet = new ArrayList<BeanOnuWanInstance>();
			if (res != null && res.containsKey("key_param_wan_instance_list")) {
				listRet.addAll((Collection<? extends BeanOnuWanInstance>) res
						.get("key_param_wan_instance_list"));
				// Every PPPoE instance sets the status in list order, so the last one decides the
				// final value. Each step can still fire an event: connected then disconnected,
				// starting from NO_START, sends SUCCESS and then FAILED.
				for (BeanOnuWanInstance wanInstance : listRet) {
					if (wanInstance.getNetMode() == ConstOnu.NetMode.ONU_NET_PPPOE) {
						isHasPPPoE = true;

						// The match ignores case, so "Connected" counts too; any other value, null
						// included, means FAILED.
						if ("connected".equalsIgnoreCase(wanInstance
								.getConnState())) {
							setState(ConstOnu.PppoeStatus.SUCCESS);
						} else {
							setState(ConstOnu.PppoeStatus.FAILED);
						}
					}
				}

				if (!isHasPPPoE) {
					setState(ConstOnu.PppoeStatus.NO_PPPOE_WAN);
				}
			} else {
				// A missing result or a list without the key is reported the same as a list with
				// no PPPoE instance.
				setState(ConstOnu.PppoeStatus.NO_PPPOE_WAN);
			}

		}
	}

	private void setState(final ConstOnu.PppoeStatus state) {
		// Repeating the current status is silent, so steady polling produces no events.
		if (this.state != state) {
			LogUtil.debug(
					TAG,
					new StringBuilder().append("PPPPOE仿真状态发生变化：")
							.append(this.state.toString()).append(" -> ")
							.append(state.toString()).toString());
			this.state = state;
			listener.onChange(OnuListener.OnuEvent.ONU_PPPOE_STATE, state);

		}
	}
}
