/*
 * Shared base for the command-output parsers: parseLines turns raw lines into a flat key/value
 * map, and each subclass's parse reads that map and fills resultList. Per-tone commands go through
 * parseSimpleLine and all others through parseLine. parseLine rewrites each line with regex
 * replacements into "key:value" or "key:down:up" form before splitting it. parseLine keeps a
 * section flag between lines and between calls.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLogic {

    protected List<String> rawLines;
    protected Map<String, Object> infoMap;
    /**
     * Holds 1 inside an "adsl profile --show" block and 0 otherwise; parseLines never resets it,
     * so an unclosed block carries into the next call on the same object.
     */
    int sectionState = 0;

    /**
     * This is the caller's list from the constructor; subclasses clear and refill it on each
     * parse.
     */
    protected List<Map<String, Object>> resultList;

    protected Map<String, Object> parseLines(String orderType, List<String> listTemp) {
        Map<String, Object> info = new HashMap<String, Object>();
        if (listTemp != null) {
            int iLoc = 0;
            int iSize = listTemp.size();
            // The four per-tone commands use the two-field splitter; every other order type goes
            // to the sectioned parser below.
            if (orderType.equals("adsl info --Hlog") || orderType.equals("adsl info --QLN")
                    || orderType.equals("adsl info --Bits") || orderType.equals("adsl info --SNR")) {
                while (true) {
                    if (iLoc < iSize) {
                        parseSimpleLine(listTemp.get(iLoc++), info);
                    } else {
                        break;
                    }
                }
            } else {
                while (true) {
                    if (iLoc >= iSize) {
                        break;
                    }

                    String strLine = listTemp.get(iLoc++);
                    // Reading stops at the first line containing "Latest", and later lines are
                    // ignored.
                    if (strLine.contains("Latest")) {
                        break;
                    }
                    // 分段解析infomation
                    parseLine(strLine, info);
                }
            }
        }
        return info;
    }

    public abstract boolean parse(String orderType, List<String> oriInfo);

    public List<Map<String, Object>> getResult() {
        return resultList;
    }

    protected BaseLogic(List<Map<String, Object>> info) {
        this.resultList = info;
    }

    protected BaseLogic() {
        super();
    }

    private void parseSimpleLine(String orglineData, Map<String, Object> info) {

        String lineDate = orglineData;
        if (lineDate == null || info == null) {
            return;
        }

        // Colons with their surrounding spaces, commas, and runs of seven or more spaces all
        // become one colon, e.g. "12  :  -96.5" is stored as "12" → "-96.5"; lines that do not
        // give exactly two fields are dropped.
        lineDate = lineDate.replaceAll("\\s*:\\s*|,", ":");
        lineDate = lineDate.replaceAll("\\s*:\\s*", ":").replaceAll("\\s{7,}", ":");
        // 根据“:”，将原始数据进行拆分，将key,value,保存在HashMap中
        String[] mes = lineDate.split(":");
        if (mes.length == 2) {
            info.put(mes[0].trim(), mes[1].trim());
        }
    }

    private void parseLine(String orglineDate, Map<String, Object> info) {

        String lineDate = orglineDate;
        if (lineDate == null || info == null) {
            return;
        }
        String[] mes;

        // 命令行解析显示profile

        if (lineDate.contains("adsl profile --show")) {
            sectionState = 1;
        }
        if (lineDate.contains("Phone line pair:")) {
            sectionState = 0;
        }

        if (sectionState == 1) {

            // Whitespace runs become colons and only three-field lines are kept, mapping the
            // second field to the third; leading spaces give the empty first field, e.g. "  ModeA
            // Enabled" stores ModeA → Enabled.
            lineDate = lineDate.replaceAll("\\s+", ":");
            mes = lineDate.split(":");
            if (mes.length == 3) {
                info.put(mes[1].trim(), mes[2].trim());
            }
        } else if (sectionState == 0) {

            // A "br_0" line maps its fourth colon-separated field to its first, and lineDate stays
            // in colon form for the checks below.
            if ((lineDate.contains("br_0"))) {
                lineDate = lineDate.replaceAll("\\s+", ":");
                mes = lineDate.split(":");
                info.put(mes[3].trim(), mes[0].trim());
            }

            // A "br_0" line that also contains "ptm" is stored a second time with the third field
            // as value, after "ptm0.0" is shortened to "ptm0".
            if ((lineDate.contains("br_0") && lineDate.contains("ptm"))) {
                // 去掉小数点

                if (lineDate.contains("ptm0.0")) {
                    lineDate = lineDate.replace("ptm0.0", "ptm0");
                }
                lineDate = lineDate.replaceAll("\\s+", ":");
                mes = lineDate.split(":");
                info.put(mes[3].trim(), mes[2].trim());
            }

            if ((lineDate.contains("pppoa_"))) {
                lineDate = lineDate.replaceAll("\\s+", ":");
                mes = lineDate.split(":");
                info.put(mes[2].trim(), mes[0].trim());
            }

            // 获取命令行显示------adsl info --stats命令解析
            lineDate = lineDate.replaceAll("\\s*:\\s*|,", ":");
            // 获取命令行显示------adsl info --stats解析“Max Rate："的真实值
            if (lineDate.contains("Max")) {

                // Drops the "Max:" label and turns "rate" into "Max rate", then splits on "=" or
                // ":" and stores field 0 → 1 and field 2 → 3.
                lineDate = lineDate.replaceAll("Max:", " ");
                lineDate = lineDate.replaceAll("rate", "Max rate");
                mes = lineDate.split("=|:");
                if (mes.length >= 4) {
                    info.put(mes[0].trim(), mes[1].trim());
                    info.put(mes[2].trim(), mes[3].trim());
                }

            } else if (lineDate.contains("Channel:")) {

                // Skipped once a "Channel" key exists, which the "Channel Type:" branch also
                // writes; otherwise three key/value pairs are taken from a ":" or "=" split.
                if (!info.containsKey("Channel")) {

                    mes = lineDate.split(":|=");
                    info.put(mes[0].trim(), mes[1].trim());
                    info.put(mes[2].trim(), mes[3].trim());
                    info.put(mes[4].trim(), mes[5].trim());
                }

                // 获取命令行显示------adsl info --stats解析“Channel:”部分的真实值

            } else if (lineDate.contains("Channel Type:")) {
                lineDate = lineDate.replaceAll("Channel Type:", "Channel:");
                mes = lineDate.split(":");
                info.put(mes[0].trim(), mes[1].trim());
            } else if (lineDate.contains("Path:")) {
                mes = lineDate.split(":|=");
                info.put(mes[0].trim(), mes[1].trim());
                info.put(mes[2].trim(), mes[3].trim());
                info.put(mes[4].trim(), mes[5].trim());
            } else if (lineDate.contains("VDSL Band Status")) {
                lineDate = lineDate.replaceAll("VDSL Band Status",
                        "VDSL Band Status:");
                mes = lineDate.split(":");
                info.put(mes[0].trim(), mes[1].trim());
            } else if (lineDate.contains("Line Attenuation(dB):")) {
                mes = lineDate.split(":");
                info.put(mes[0].trim(), mes[1].trim());
            } else if (lineDate.contains("SNR Margin(dB):")) {
                mes = lineDate.split(":");
                info.put(mes[0].trim(), mes[1].trim());
            } else if (lineDate.contains("TX Power(dBm):")) {
                mes = lineDate.split(":");
                info.put(mes[0].trim(), mes[1].trim());
            } else if (lineDate.contains("ChipSet Vendor Id:")) {
                lineDate = lineDate.replaceAll("ChipSet Vendor Id:",
                        "DSLAM_info=");
                mes = lineDate.split("=");
                if (mes.length > 1) {
                    info.put(mes[0].trim(), mes[1].trim());
                }
            } else {
                // Runs of seven or more spaces also become colons, e.g. "SNR (dB):6.1        8.2"
                // becomes "SNR (dB):6.1:8.2" and is stored as "SNR (dB) Down"=6.1 and "SNR (dB)
                // Up"=8.2; shorter gaps stay inside the value.
                lineDate = lineDate.replaceAll("\\s*:\\s*", ":").replaceAll("\\s{7,}", ":");
                // Any remaining line with "Status" is keyed "Oper_Status" and a "Mode:" line is
                // keyed "Conn_Standard", the key DslStatsLogic tests for; "TPS-TC" lines lose
                // their parenthesised digit or x groups.
                if (lineDate.contains("Status")) {
                    lineDate = lineDate.replaceAll("Status", "Oper_Status");
                } else if (lineDate.contains("Mode:")) {
                    lineDate = lineDate.replaceAll("Mode", "Conn_Standard");
                } else if (lineDate.contains("TPS-TC")) {
                    lineDate = lineDate.replaceAll("\\([xX0-9]*\\)", "");
                }
                mes = lineDate.split(":");
                if (mes.length == 2) {// 一维数组
                    info.put(mes[0].trim(), mes[1].trim());
                } else if (mes.length == 3) { // 二维数组,有上传下载
                    String KeyString = mes[0].trim();
                    info.put(KeyString + " Down", mes[1].trim());
                    info.put(KeyString + " Up", mes[2].trim());
                }
            }
        }
    }
}
