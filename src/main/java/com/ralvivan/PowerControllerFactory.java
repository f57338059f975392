/*
 * Caches one PowerController and returns it while the requested kind matches; asking for the other
 * kind replaces the cache with a new instance.
 */
package com.ralvivan;

public final class PowerControllerFactory {

	private static PowerController instance = null;

	public static PowerController getPowerController(boolean isBox) {
		PowerController temp = null;
		if (isBox) {
			if (instance != null && instance instanceof BoxPowerController)
				temp = instance;
			else
				instance = temp = new BoxPowerController();
		} else {
			if (instance != null && instance instanceof ModulePowerController)
				temp = instance;
			else
				instance = temp = new ModulePowerController();
		}
		return temp;
	}

	/**
	 * Drops the cache so the next call creates a fresh controller.
	 */
	public static void reset() {
        instance = null;
    }

}
