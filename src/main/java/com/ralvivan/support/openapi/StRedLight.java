/*
 * Singleton wrapper that switches the red light on or off by forwarding to DeviceController.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;

public final class StRedLight {//{{{

	private final static StRedLight SINGLTON = new StRedLight();

	public final static StRedLight getInstance() {//{{{
		return SINGLTON;
	}//}}}

	private StRedLight() {
	}

	public void powerOn() {//{{{
		DeviceController.getInstance().redLightOn();
	}//}}}

	public void powerOff() {//{{{
		DeviceController.getInstance().redLightOff();
	}//}}}

}//}}}
