/*
 * Reads modem status lines into one map and exposes its values through typed getters. parse builds
 * the map, renames each key found in PARAM_NAMES to the PARAM_KEYS entry at the same index, and
 * stores that map as the only result. getValue by id looks up the renamed key, and isShowtime and
 * isConnStandardReady test the strings it returns.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ralvivan.DslConstants.DslKeys.DslInfoNames;

public class ModemInfoParser extends BaseParser {



	public ModemInfoParser(List<Map<String, Object>> info) {
		super(info);
		if (resultList == null) {
			resultList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public boolean parse(List<String> oriInfo) {
		rawLines = oriInfo;
		parsedInfo = parseLines(oriInfo);
		resultList.clear();
		String[] rawKeysArray = DslInfoNames.PARAM_NAMES;
		String[] refinedKeysArray = DslInfoNames.PARAM_KEYS;
		int size = rawKeysArray.length;
		// replace each raw key by its refined counterpart, keeping the value
		for (int i = 0; i < size; i++) {
			String rawKeyString = rawKeysArray[i];
			if (parsedInfo.containsKey(rawKeyString)) {
				Object v = parsedInfo.get(rawKeyString);
				parsedInfo.remove(rawKeyString);
				parsedInfo.put(refinedKeysArray[i], v);
			}
		}
		resultList.add(parsedInfo);
		return true;
	}

	public Object getValue(DslInfoNames.DslParamId id) {
		Object object = null;
		// The enum ordinal indexes PARAM_KEYS, so enum order must match the array; an out-of-range
		// ordinal logs a warning and returns null, while an absent or null value becomes "".
		if (id.ordinal() >= 0 && id.ordinal() < DslInfoNames.PARAM_KEYS.length) {
			String mapKey = DslInfoNames.PARAM_KEYS[id.ordinal()];
			object = (Object) getValue(mapKey);
			if (object == null) {
				object = (Object) "";
			}

		} else {
			Logger.warn("LogicModemCondition    getValue", "索引越界 当前为" + id.ordinal());
		}
		return object;
	}

	public boolean isShowtime() {
		boolean retBoolean = false;
		String strState = (String) getOperStatus();

		if (strState == null)
			retBoolean = false;
		if (strState.contains("Showtime"))
			retBoolean = true;
		return retBoolean;
	}

	public boolean isConnStandardReady() {
		boolean retBoolean = false;
		String strState = (String) getConnStandard();
		if (strState == null)
			retBoolean = false;
		if (strState.contains("2") || strState.contains("RE"))
			retBoolean = true;
		return retBoolean;
	}

	// 工作状态
	public Object getOperStatus() {
		return (Object) getValue(DslInfoNames.DslParamId.idOperStatus);
	}

	// 运行标准
	public Object getConnStandard() {
		return getValue(DslInfoNames.DslParamId.idConnStandard);
	}

	public Object getStandard() {
		return getValue(DslInfoNames.DslParamId.idStandard);
	}

	/**
	 * Gives "" for a key the map lacks and "NULL" when no parse has set parsedInfo yet.
	 */
	public Object getValue(String keyString) {
		if (parsedInfo != null) {
			if (parsedInfo.containsKey(keyString)) {
				{
					return parsedInfo.get(keyString);
				}
			} else
				return "";
		} else {
			return "NULL";
		}
	}

}
