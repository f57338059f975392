/*
 * Builds the shell command that sets the VLAN mode, VLAN ID and multicast VLAN of one WAN, and
 * registers it as a prompt command. The reply's success flag becomes Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.Wan.VlanModel;

import java.text.ParseException;

class WanVlanModify implements OnuConfigValues {

	@Override
	public String buildCommand(Object... args) {
		final Wan wan = (Wan) CommandUtils.requireParams(1, args)[0];
		if (wan == null) {
			throw new IllegalStateException();
		}

		final VlanModel vlanmodel = wan.getVlanModel();
		final String ifindex = wan.getIndex();
		final int multiVlanid = wan.getMulticastVlanID();
		// The mode names in the command come from the enum's toString, so renaming a VlanModel
		// constant changes the text that is sent.
		String strvlanmodel = VlanModel.UNTAG.toString();
		String cmd = null;
		// A null VLAN model makes this switch throw NullPointerException; only TAG builds its
		// command inside the switch, because only it carries a VLAN ID.
		switch (vlanmodel) {
		case TAG: {
			final int vlanId = wan.getVlanID();
			strvlanmodel = VlanModel.TAG.toString();
			cmd = String.format(
					"prolinecmd wanchange ifindex %s vlanmode %s vlan %d multicastvlan %d",
					ifindex, strvlanmodel, vlanId, multiVlanid);
			break;
		}
		case UNTAG:
			strvlanmodel = VlanModel.UNTAG.toString();
			break;

		case TRANSPARENT:
			strvlanmodel = VlanModel.TRANSPARENT.toString();
			break;

		default:
			break;
		}

		// Every mode except TAG, including ones that reach the default case with UNTAG as the
		// name, gets the command without a VLAN ID; for example TRANSPARENT with index 2 and
		// multicast VLAN 0 gives "prolinecmd wanchange ifindex 2 vlanmode TRANSPARENT
		// multicastvlan 0".
		if (VlanModel.TAG != vlanmodel) {
			cmd = String.format(
					"prolinecmd wanchange ifindex %s vlanmode %s multicastvlan %d",
					ifindex, strvlanmodel, multiVlanid);
		}

		return (cmd);

	}

	@Override
	public void setManager(CommandManager cm) {
		if(cm==null){
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_MODI_WAN_VLAN.ordinal();
		c.name = CommandId.EG_MODI_WAN_VLAN.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		final boolean b = (Boolean) ResultParser.checkResult(value);
		return (V) (b ? ErrorNO.SUCCESS : ErrorNO.FAIL);
	}
}
