/*
 * Supplies HEC key names to ErrorCounterBase, which turns them into one record with up and down
 * totals.
 */
package com.ralvivan;

class HecErrorCounter extends ErrorCounterBase {
    public HecErrorCounter() {
        name = "NameVl_HEC";
        // Because both remote keys are the same, sumKeys reads this value once; e.g. when
        // cachedEnabled is set, "Rmt HEC0"=4 and "RemoteMgmtHEC0"=1 give an up value of "5".
        remoteInterleaveKey = "Rmt HEC0";
        remoteFastKey = "Rmt HEC0";
        remoteMgmtKey = "RemoteMgmtHEC0";
        farInterleaveKey = "Far HEC Interleave";
        farFastKey = "Far HEC Fast";
        farMgmtKey = "RemoteMgmtHEC0";
        localInterleaveKey = "Local HEC0";
        localFastKey = "Local HEC0";
        localMgmtKey = "LocalMgmtHEC0";
        nearInterleaveKey = "Near HEC Interleave";
        nearFastKey = "Near HEC Fast";
        nearMgmtKey = "LocalMgmtHEC0";
    }
}
