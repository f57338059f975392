package com.ralvivan;

/**
 * NCD counter keys. Interleave and fast share one key on the cached path, so sumKeys counts that
 * key only once.
 */
class NcdErrorCounter extends ErrorCounterBase {
    public NcdErrorCounter() {
        name = "NameVl_NCD";
        remoteInterleaveKey = "Rmt NCD0";
        remoteFastKey = "Rmt NCD0";
        remoteMgmtKey = "RemoteMgmtNCD0";
        farInterleaveKey = "Far NCD Interleave";
        farFastKey = "Far NCD Fast";
        farMgmtKey = "RemoteMgmtNCD0";
        localInterleaveKey = "Local NCD0";
        localFastKey = "Local NCD0";
        localMgmtKey = "LocalMgmtNCD0";
        nearInterleaveKey = "Near NCD Interleave";
        nearFastKey = "Near NCD Fast";
        nearMgmtKey = "LocalMgmtNCD0";
    }
}
