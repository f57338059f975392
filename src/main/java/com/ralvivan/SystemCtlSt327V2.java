package com.ralvivan;

/**
 * ST327V2 platform: the same network daemon and controls as the ST327A.
 */
class SystemCtlSt327V2 extends SystemCtlSt327A {

    SystemCtlSt327V2() {
    }
}
