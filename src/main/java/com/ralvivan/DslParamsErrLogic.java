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
        if (oriInfo == null) {
            fillDefaults();
            bRet = true;
        } else {
            resultList.add(dslParamsSection.buildInfo(infoMap));
            resultList.add(dslErrorSection.buildInfo(infoMap));
            resultList.add(dslBitsSection.buildInfo(infoMap));
            resultList.add(ocdInfo.buildInfo(infoMap));
            resultList.add(inpInfo.buildInfo(infoMap));
            resultList.add(uasInfo.buildInfo(infoMap));
            resultList.add(esInfo.buildInfo(infoMap));
            resultList.add(sesInfo.buildInfo(infoMap));
            resultList.add(lcdInfo.buildInfo(infoMap));
            resultList.add(losInfo.buildInfo(infoMap));
            resultList.add(lofInfo.buildInfo(infoMap));

            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    private void fillDefaults() {
        resultList.clear();
        resultList.add(dslParamsSection.buildEmpty());
        resultList.add(dslErrorSection.buildEmpty());
        resultList.add(dslBitsSection.buildEmpty());
        resultList.add(ocdInfo.buildEmpty());
        resultList.add(inpInfo.buildEmpty());
        resultList.add(esInfo.buildEmpty());
        resultList.add(sesInfo.buildEmpty());
        resultList.add(uasInfo.buildEmpty());
        resultList.add(losInfo.buildEmpty());
        resultList.add(lofInfo.buildEmpty());
        resultList.add(lcdInfo.buildEmpty());
    }

    public DslParamsErrLogic(List<Map<String, Object>> info) {
        super(info);
    }

}
