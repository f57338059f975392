/*
 * Builds the DSL error-statistics result list by asking a fixed set of section objects for one
 * entry each. buildResult reads the parsed key/value map and defaultResult supplies placeholders.
 * parse appends eleven entries from the map, or the eleven defaults when the input list is null.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslParamsErrLogic extends BaseLogic {

    private CrcInfo dslParamsSection = new CrcInfo();
    private FecInfo dslBitsSection = new FecInfo();// FEC
    private HecInfo dslErrorSection = new HecInfo();// HEC
    private NcdInfo ncdInfo = new NcdInfo();
    private OcdInfo ocdInfo = new OcdInfo();
    private SferrInfo sferrInfo = new SferrInfo();
    private InpInfo inpInfo = new InpInfo();
    private UasInfo uasInfo = new UasInfo();
    private EsInfo esInfo = new EsInfo();
    private LcdInfo lcdInfo = new LcdInfo();
    private LofInfo lofInfo = new LofInfo();
    private LosInfo losInfo = new LosInfo();
    private SesInfo sesInfo = new SesInfo();

    @Override
    public boolean parse(String orderType, List<String> oriInfo) {
        rawLines = oriInfo;
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        // Only a null list takes the default path; an empty list still goes through buildResult
        // with an empty map.
        if (oriInfo == null) {
            fillDefaults();
            bRet = true;
        } else {
            // Entries are appended in the order params, error, bits, ocd, inp, uas, es, ses, lcd,
            // los, lof, and each call reads the same infoMap.
            resultList.add(dslParamsSection.buildResult(infoMap));
            resultList.add(dslErrorSection.buildResult(infoMap));
            resultList.add(dslBitsSection.buildResult(infoMap));
            resultList.add(ocdInfo.buildResult(infoMap));
            resultList.add(inpInfo.buildResult(infoMap));
            resultList.add(uasInfo.buildResult(infoMap));
            resultList.add(esInfo.buildResult(infoMap));
            resultList.add(sesInfo.buildResult(infoMap));
            resultList.add(lcdInfo.buildResult(infoMap));
            resultList.add(losInfo.buildResult(infoMap));
            resultList.add(lofInfo.buildResult(infoMap));

            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * The list is cleared again here, and the defaults follow a different order from parse:
     * params, error, bits, ocd, inp, es, ses, uas, los, lof, lcd.
     */
    private void fillDefaults() {
        resultList.clear();
        resultList.add(dslParamsSection.defaultResult());
        resultList.add(dslErrorSection.defaultResult());
        resultList.add(dslBitsSection.defaultResult());
        resultList.add(ocdInfo.defaultResult());
        resultList.add(inpInfo.defaultResult());
        resultList.add(esInfo.defaultResult());
        resultList.add(sesInfo.defaultResult());
        resultList.add(uasInfo.defaultResult());
        resultList.add(losInfo.defaultResult());
        resultList.add(lofInfo.defaultResult());
        resultList.add(lcdInfo.defaultResult());
    }

    public DslParamsErrLogic(List<Map<String, Object>> info) {
        super(info);
    }

}
