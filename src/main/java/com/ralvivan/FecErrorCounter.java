/*
 * Sets the FEC counter key names that ErrorCounterBase reads when it sums the up and down error
 * counts.
 */
package com.ralvivan;

class FecErrorCounter extends ErrorCounterBase {
    public FecErrorCounter() {
        name = "NameVl_FEC";
        // The remote pair and the local pair each repeat one key, and sumKeys counts that key once
        // rather than twice.
        remoteInterleaveKey = "Rmt FEC0";
        remoteFastKey = "Rmt FEC0";
        remoteMgmtKey = "RemoteMgmtFEC0";
        farInterleaveKey = "Far FEC Interleave";
        farFastKey = "Far FEC Fast";
        farMgmtKey = "RemoteMgmtFEC0";
        localInterleaveKey = "Local FEC0";
        localFastKey = "Local FEC0";
        localMgmtKey = "LocalMgmtFEC0";
        nearInterleaveKey = "Near FEC Interleave";
        nearFastKey = "Near FEC Fast";
        nearMgmtKey = "LocalMgmtFEC0";
    }
}
