/*
 * Ignores its input and fills its resultList from the factory's cached PhysicalLayerParser via
 * fillResult; returns false when that parser has not been created yet.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class RouteDslLogic extends BaseParser {
    public RouteDslLogic( List<Map<String, Object>> info) {
        super(info);
    }

    @Override
    public boolean parse(List<String> oriInfo) {
        PhysicalLayerParser phyInfo = (PhysicalLayerParser) DslLogicFactory2.getLogicById(DslLogicFactory2.DslLogicId.idDslParams);
        boolean bRet;

        if (phyInfo == null) {
            bRet = false;
        } else {
            bRet = phyInfo.fillResult(resultList);
        }

        return bRet;
    }

}
