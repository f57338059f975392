/*
 * Base for parsers that turn lines of modem diagnostic text into one key-value map. parseLines
 * feeds each line to parseLine, which adds to a single shared HashMap, and each subclass's parse
 * fills rawLines, parsedInfo and resultList from it.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseParser {
	protected List<String> rawLines;

	protected Map<String, Object> parsedInfo;
	protected List<Map<String, Object>> resultList;

	protected BaseParser() {

	}

	protected BaseParser(List<Map<String, Object>> info) {
		resultList = info;
	}

	public abstract boolean parse(List<String> oriInfo);

	protected Map<String, Object> parseLines(List<String> listTemp) {
		Map<String, Object> info = new HashMap<String, Object>();
		if (listTemp != null) {
			int iLoc = 0;
			int iSize = listTemp.size();
			while (iLoc < iSize) {
				parseLine(listTemp.get(iLoc++), info);
			}
		}
		return info;
	}

	public List<Map<String, Object>> getResultList() {
		return (resultList == null ? null : resultList);
	}

	private void parseLine(String orglineDate, Map<String, Object> info) {
		String lineDate = orglineDate;
		if (lineDate != null && info != null) {
			if (!(lineDate.contains("AS0(") || lineDate.contains("AS1(") || lineDate.contains("LS0(")
					|| lineDate.contains("LS1(") || lineDate.contains("RValue   :"))) {
				// Unless the line holds one of the markers above, spaces around a colon, runs of
				// five or more spaces and tabs each collapse to one colon, so "Rate     1024"
				// becomes "Rate:1024" and maps Rate to 1024.
				String processingString = lineDate.replaceAll("\\s*:\\s*", ":");
				processingString = processingString.replaceAll("\\s{5,}", ":");
				processingString = processingString.replaceAll("\\t", ":");
				lineDate = processingString;
			}
			// tokens alternate between key and value
			String[] mes = lineDate.split(":|=");
			// A last key with no partner maps to null, so "A:1:B" gives A=1 and B=null; a repeated
			// key, even from an earlier line, keeps the last value.
			for (int i = 0; i <= mes.length - 1; i += 2) {
				String valueString = null;
				if (i + 1 >= mes.length)
					valueString = null;
				else
					valueString = mes[i + 1].trim();

				info.put(mes[i].trim(), valueString);
			}
		}
	}

}
