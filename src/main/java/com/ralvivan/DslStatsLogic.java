/*
 * Turns parsed "adsl info --stats" output into ten result entries, each built by a helper object
 * from the shared key/value map. When the map lacks "Conn_Standard", the key BaseLogic.parseLine
 * writes for a "Mode:" line, the same ten slots are filled with defaults instead. Both paths
 * return true.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslStatsLogic extends BaseLogic {

    ChannelUsageInfo dslSectionA = new ChannelUsageInfo();
    DslRateInfo dslRateInfo = new DslRateInfo();
    LineAttenuationInfo lineAttenuationInfo = new LineAttenuationInfo();
    MaxSpeedInfo maxSpeedInfo = new MaxSpeedInfo();
    SnrMarginInfo snrMarginInfo = new SnrMarginInfo();
    TxPowerInfo txPowerInfo = new TxPowerInfo();
    QosInfo qosInfo = new QosInfo();
    LinkModeInfo linkModeInfo = new LinkModeInfo();
    Vdsl2ProfileInfo vdsl2ProfileInfo = new Vdsl2ProfileInfo();

    public DslStatsLogic(List<Map<String, Object>> info) {
        super(info);
    }

    @Override
    public boolean parse(String orderType, List<String> oriInfo) {

        rawLines = oriInfo;
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        // Null or empty input also lands here, since parseLines then yields an empty map.
        if (!infoMap.containsKey("Conn_Standard")) {
            fillDefaults();
            bRet = true;

        } else {
            // dslRateInfo is loaded from the map before both rate entries are built from it, and
            // lineAttenuationInfo follows the same load-then-build order below.
            dslRateInfo.parseInfo(infoMap);
            // Fast
            resultList.add(dslRateInfo.buildFastRate());
            // Interleaved
            resultList.add(dslRateInfo.buildInterleavedRate());
            // 按先前的顺序填充列表
            resultList.add(maxSpeedInfo.buildResult(infoMap));
            resultList.add(dslSectionA.buildResult(infoMap));
            resultList.add(snrMarginInfo.buildResult(infoMap));
            lineAttenuationInfo.loadValues(infoMap);
            resultList.add(lineAttenuationInfo.toResultMap());
            resultList.add(txPowerInfo.buildResult(infoMap));
            resultList.add(linkModeInfo.buildResult(infoMap));
            resultList.add(vdsl2ProfileInfo.buildResult(infoMap));
            resultList.add(qosInfo.buildResult(infoMap));

            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * The same ten entries are added in the same order as the parsed path, so list positions match
     * either way.
     */
    private void fillDefaults() {
        resultList.clear();
        // Fast
        resultList.add(dslRateInfo.buildFastRateEmpty());
        // Interleaved
        resultList.add(dslRateInfo.buildInterleavedRateEmpty());
        // Max Speed
        resultList.add(maxSpeedInfo.buildDefaultResult());
        // Section A
        resultList.add(dslSectionA.buildDefaultResult());
        // SNR
        resultList.add(snrMarginInfo.buildDefaultResult());
        // ATT
        resultList.add(lineAttenuationInfo.buildDefaultResult());
        // TX_Power
        resultList.add(txPowerInfo.buildDefaultResult());
        // Link Mode
        resultList.add(linkModeInfo.buildDefaultResult());
        // VDSL2 Profile
        resultList.add(vdsl2ProfileInfo.buildDefaultResult());
        // Q.O.S
        resultList.add(qosInfo.buildDefaultResult());
    }
}
