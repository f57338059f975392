/*
 * Fills the ErrorCounterBase key set with the CRC counter names, so buildRecord sums CRC counts
 * for each direction.
 */
package com.ralvivan;

class CrcErrorCounter extends ErrorCounterBase {
    public CrcErrorCounter() {
        name = "NameVl_CRC";
        // The interleave and fast keys are the same here, and sumKeys skips a second key equal to
        // the first, so this count is added once.
        remoteInterleaveKey = "Rmt CRC0";
        remoteFastKey = "Rmt CRC0";
        remoteMgmtKey = "RemoteMgmtCRC0";
        farInterleaveKey = "Far CRC Interleave";
        farFastKey = "Far CRC Fast";
        farMgmtKey = "RemoteMgmtCRC0";
        localInterleaveKey = "Local CRC0";
        localFastKey = "Local CRC0";
        localMgmtKey = "LocalMgmtCRC0";
        nearInterleaveKey = "Near CRC Interleave";
        nearFastKey = "Near CRC Fast";
        nearMgmtKey = "LocalMgmtCRC0";
    }
}
