/*
 * Builds per-band VDSL rows from parsed "adsl info --pbParams" output. When the map lacks "VDSL
 * Band Status", eight empty rows named U0 to U4 and D1 to D3 are produced. Otherwise the
 * band-name, attenuation, SNR-margin and TX-power values are split into whitespace-separated
 * tokens and zipped position by position into rows through BandInfoBuilder. parse returns true
 * unless that zip yields no row.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class PbParamsLogic extends BaseLogic {

    @Override
    public boolean parse(String orderType, List<String> lines) {
        rawLines = lines;
        boolean bRet = false;
        infoMap = parseLines(orderType, lines);
        this.resultList.clear();
        String bandNameString, bandAttString, bandSNRString, bandPowerString;
        String[] bandNameMes, bandAttMes, bandSNRMes, bandPowerMes;
        BandInfoBuilder mAnalyserPbParam = new BandInfoBuilder(infoMap);
        // The names passed to lookupValue below match the keys that BaseLogic.parseLine stores for
        // the "VDSL Band Status", "Line Attenuation(dB):", "SNR Margin(dB):" and "TX Power(dBm):"
        // lines.
        if (!infoMap.containsKey("VDSL Band Status")) {
            int i;
            for (i = 0; i < 5; i++) {

                resultList.add(mAnalyserPbParam.buildEmptyBandInfo("U"
                        + i));
            }
            for (i = 1; i < 4; i++) {

                resultList.add(mAnalyserPbParam.buildEmptyBandInfo("D"
                        + i));
            }

            bRet = true;
        } else {
            // 解析数据输出
            // 获取VDSL_BAND
            bandNameString = (String) mAnalyserPbParam
                    .lookupValue("VDSL Band Status");
            // 获取VDSL_Att
            bandAttString = (String) mAnalyserPbParam
                    .lookupValue("Line Attenuation(dB)");
            bandSNRString = (String) mAnalyserPbParam
                    .lookupValue("SNR Margin(dB)");
            bandPowerString = (String) mAnalyserPbParam
                    .lookupValue("TX Power(dBm)");

            // 清除多余的空格,将空格替换成冒号
            bandNameString = bandNameString.replaceAll("\\s+", ":");
            bandNameMes = bandNameString.split(":");
            bandSNRString = bandSNRString.replaceAll("\\s+", ":");
            bandSNRMes = bandSNRString.split(":");
            bandAttString = bandAttString.replaceAll("\\s+", ":");
            bandAttMes = bandAttString.split(":");
            bandPowerString = bandPowerString.replaceAll("\\s+", ":");
            bandPowerMes = bandPowerString.split(":");

            // Rows stop at the shortest token list, e.g. five band names but only four SNR tokens
            // give four rows, and the extra tokens are dropped.
            int BandNum = Math.min(Math.min(bandNameMes.length, bandAttMes.length),
                    Math.min(bandSNRMes.length, bandPowerMes.length));
            int i;
            for (i = 0; i < BandNum; i++) {
                resultList.add(mAnalyserPbParam.buildBandInfo(
                        bandNameMes[i], bandAttMes[i], bandSNRMes[i],
                        bandPowerMes[i]));
            }
            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    public PbParamsLogic(List<Map<String, Object>> info) {
        super(info);

    }

}
