/*
 * Parses physical-layer lines into a list of eight records, one from each helper object, all
 * reading the same parsed map. A null input yields eight empty records instead. fillResult later
 * hands the raw lines kept by the last parse to the result filter; before any parse they are null.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class PhysicalLayerParser extends BaseParser {
	LineUtilization connectionParser = new LineUtilization();
	RateStats operStatusParser = new RateStats();
	LineAttenuation wanParser = new LineAttenuation();
	MaxSpeed modemParser = new MaxSpeed();
	SnrMargin dslParser = new SnrMargin();
	TxPower adslParser = new TxPower();
	QosStatus interfaceParser = new QosStatus();
	ResultFilter resultFilter = new ResultFilter();

	public PhysicalLayerParser(List<Map<String, Object>> info) {
		super(info);
	}

	@Override
	public boolean parse(List<String> oriInfo) {
		rawLines = oriInfo;
		boolean bRet = false;
		parsedInfo = parseLines(oriInfo);
		resultList.clear();

		if (oriInfo == null) {
			fillDefaults();
			bRet = true;
		} else {
			// 输出原始数据
			for (int i = 0; i < oriInfo.size(); i++) {
				Logger.info("AD猫：物理层数据解析", oriInfo.get(i) instanceof String ? oriInfo.get(i) : "数据不是一个合法的String");
			}

			// computeRates receives the map first because the fast and interleaved builders take
			// no map argument of their own.
			operStatusParser.computeRates(parsedInfo);
			// These adds follow the same order as fillDefaults, so each record keeps its index
			// whether input was present or not, and a non-null input returns true once they
			// complete.
			resultList.add(operStatusParser.buildFastRecord());
			resultList.add(operStatusParser.buildInterleavedRecord());
			resultList.add(modemParser.buildRecord(parsedInfo));
			resultList.add(connectionParser.buildRecord(parsedInfo));
			resultList.add(dslParser.buildRecord(parsedInfo));
			resultList.add(wanParser.buildRecord(parsedInfo));
			resultList.add(adslParser.buildRecord(parsedInfo));
			resultList.add(interfaceParser.buildRecord(parsedInfo));
			if (resultList.size() > 0)
				bRet = true;
		}
		return bRet;
	}

	private void fillDefaults() {
		resultList.clear();
		resultList.add(operStatusParser.buildEmptyFastRecord());
		resultList.add(operStatusParser.buildEmptyInterleavedRecord());
		resultList.add(modemParser.buildEmptyRecord());
		resultList.add(connectionParser.buildEmptyRecord());
		resultList.add(dslParser.buildEmptyRecord());
		resultList.add(wanParser.buildEmptyRecord());
		resultList.add(adslParser.buildEmptyRecord());
		resultList.add(interfaceParser.buildEmptyRecord());
	}

	public boolean fillResult(List<Map<String, Object>> retResltList) {
		boolean retB = resultFilter.filter(rawLines, retResltList);
		return retB;

	}
}
