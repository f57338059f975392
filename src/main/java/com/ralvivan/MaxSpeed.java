/*
 * Reports transmit and receive line capability as the up and down values.
 */
package com.ralvivan;

class MaxSpeed extends LinePropertyBase {
    public MaxSpeed() {
        name = "NameVl_MaxSpeed";
        upKey = "Tx Line Capability";
        downKey = "Rx Line Capability";
    }
}
