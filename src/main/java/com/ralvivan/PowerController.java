package com.ralvivan;

/**
 * Switches ONU power on or off and reports whether it is ready.
 */
public interface PowerController {

    boolean powerOn();

    boolean powerOff();

    boolean isReady();
}
