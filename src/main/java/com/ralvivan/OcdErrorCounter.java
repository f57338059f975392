/*
 * Supplies OCD key names to ErrorCounterBase but overrides getUpRate, so only the down value is
 * summed from counters.
 */
package com.ralvivan;

class OcdErrorCounter extends ErrorCounterBase {

    public OcdErrorCounter() {
        name = "NameVl_OCD";
        remoteInterleaveKey = "Rmt OCD0";
        remoteFastKey = "Rmt OCD0";
        remoteMgmtKey = "RemoteMgmtOCD0";
        farInterleaveKey = "Far OCD Interleave";
        farFastKey = "Far OCD Fast";
        farMgmtKey = "RemoteMgmtOCD0";
        localInterleaveKey = "Local OCD0";
        localFastKey = "Local OCD0";
        localMgmtKey = "LocalMgmtOCD0";
        nearInterleaveKey = "Near OCD Interleave";
        nearFastKey = "Near OCD Fast";
        nearMgmtKey = "LocalMgmtOCD0";
    }

    /**
     * Up is always the placeholder "-", so the remote and far keys above are never read.
     */
    @Override
    public Object getUpRate() {
        return "-";
    }
}
