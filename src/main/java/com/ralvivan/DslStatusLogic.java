/*
 * Parses a status command's output into a key map and publishes a single record holding
 * Oper_Status and Conn_Standard. The map is kept in resultMap so that isShowtime and hasStatus can
 * query the latest parse afterwards.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DslStatusLogic extends BaseLogic {

    String lastOperStatus;
    String lastConnStandard;
    Map<String, Object> resultMap;

    public DslStatusLogic(List<Map<String, Object>> info) {
        super(info);
    }

    /**
     * Returns "NULL" before any parse has stored a map, and "" when the key is absent.
     */
    public Object getValue(String keyString) {
        return resultMap != null
                ? resultMap.containsKey(keyString) ? resultMap.get(keyString) : ""
                : "NULL";
    }

    protected Object getOperStatus() {
        Object sStatus = getValue("Oper_Status");
        if (sStatus == null) sStatus = "";
        return sStatus;
    }

    /**
     * The list is cleared and then gets exactly one record, so this returns true on every call
     * that does not throw.
     */
    @Override
    public boolean parse(String orderType, List<String> oriInfo) {
        rawLines = oriInfo;
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        resultMap = infoMap;
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("Oper_Status", getValue("Oper_Status"));
        tempMap.put("Conn_Standard", getValue("Conn_Standard"));
        DslLogger.error("打印一下猫当前状态收到的数据", getValue("Oper_Status") + "    " + getValue("Conn_Standard"));
        resultList.add(tempMap);
        if (resultList.size() > 0) {
            bRet = true;
        }
        return bRet;
    }

    public boolean isShowtime() {
        boolean retBoolean = false;
        // Before any parse, getOperStatus yields "NULL", which lacks "Showtime", so the result is
        // false.
        String strState = (String) getOperStatus();
        if (strState == null) retBoolean = false;

        if (strState.contains("Showtime"))
            retBoolean = true;

        return retBoolean;
    }

    public boolean hasStatus() {
        boolean revBoolean;
        String strState = (String) getOperStatus();

        // True only once a parse has stored a map that contains Oper_Status, even when its value
        // is empty.
        if (strState == null || resultMap == null || !resultMap.containsKey("Oper_Status"))
            revBoolean = false;
        else {
            revBoolean = true;
        }

        return revBoolean;
    }
}
