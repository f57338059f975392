package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslStatsLogic extends BaseLogic {

    dslSectionA dslSectionA = new dslSectionA();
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
        if (!infoMap.containsKey("Conn_Standard")) {
            fillDefaults();
            bRet = true;

        } else {
            dslRateInfo.parseInfo(infoMap);
            // Fast
            resultList.add(dslRateInfo.buildFastRate());
            // Interleaved
            resultList.add(dslRateInfo.buildInterleavedRate());
            // 按先前的顺序填充列表
            resultList.add(maxSpeedInfo.buildInfo(infoMap));
            resultList.add(dslSectionA.buildInfo(infoMap));
            resultList.add(snrMarginInfo.buildInfo(infoMap));
            lineAttenuationInfo.loadValues(infoMap);
            resultList.add(lineAttenuationInfo.toResultMap());
            resultList.add(txPowerInfo.buildInfo(infoMap));
            resultList.add(linkModeInfo.buildInfo(infoMap));
            resultList.add(vdsl2ProfileInfo.buildInfo(infoMap));
            resultList.add(qosInfo.buildInfo(infoMap));

            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    private void fillDefaults() {
        resultList.clear();
        // Fast
        resultList.add(dslRateInfo.buildFastRateEmpty());
        // Interleaved
        resultList.add(dslRateInfo.buildInterleavedRateEmpty());
        // Max Speed
        resultList.add(maxSpeedInfo.buildEmpty());
        // Section A
        resultList.add(dslSectionA.buildEmpty());
        // SNR
        resultList.add(snrMarginInfo.buildEmpty());
        // ATT
        resultList.add(lineAttenuationInfo.buildEmpty());
        // TX_Power
        resultList.add(txPowerInfo.buildEmpty());
        // Link Mode
        resultList.add(linkModeInfo.buildEmpty());
        // VDSL2 Profile
        resultList.add(vdsl2ProfileInfo.buildEmpty());
        // Q.O.S
        resultList.add(qosInfo.buildEmpty());
    }
}
