package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the bits-per-bin tables out of the Conexant "get dsl params" reply and turns them into one row a bin
 * ({name, Frequnce, Value}, the layout of BitsLogic), the value being the larger of the up and down bits.
 */
public class ResultFilter {

	private static final String UP_TABLE = "Upstream Bits Per Bin:";
	private static final String DOWN_TABLE = "Downstream Bits Per Bin:";
	private static final String TABLES_END = "SNR Margin Per Bin:";

	public boolean filter(List<String> rawLines, List<Map<String, Object>> out) {
		out.clear();
		if (rawLines == null) {
			return false;
		}
		List<Integer> up = new ArrayList<Integer>();
		List<Integer> down = new ArrayList<Integer>();
		List<Integer> table = null;
		for (String line : rawLines) {
			if (line == null) {
				continue;
			}
			if (line.contains(TABLES_END)) {
				break;
			} else if (line.contains(UP_TABLE)) {
				table = up;
			} else if (line.contains(DOWN_TABLE)) {
				table = down;
			} else if (table != null && line.trim().startsWith("Bin") && line.contains("=")) {
				int first = Integer.parseInt(line.substring(line.indexOf("Bin") + 3, line.indexOf('=')).trim());
				String[] digits = line.substring(line.indexOf('=') + 1).trim().split("\\s+");
				for (int i = 0; i < digits.length; i++) {
					if (digits[i].length() == 0) {
						continue;
					}
					int bin = first + i;
					while (table.size() <= bin) {
						table.add(0);
					}
					table.set(bin, Integer.parseInt(digits[i], 16));
				}
			} else {
				table = null;
			}
		}
		int bins = Math.max(up.size(), down.size());
		for (int bin = 0; bin < bins; bin++) {
			int bitsUp = bin < up.size() ? up.get(bin) : 0;
			int bitsDown = bin < down.size() ? down.get(bin) : 0;
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(DslConstants.DslKeys.FrequencyGroup.FrequencyKeys.NAME_KEY, String.valueOf(bin));
			row.put(DslConstants.DslKeys.FrequencyGroup.FrequencyKeys.FREQUENCY_KEY,
					String.format(Locale.ENGLISH, "%.1f", bin * 4.3125f));
			row.put(DslConstants.DslKeys.FrequencyGroup.FrequencyKeys.VALUE_KEY, String.valueOf(Math.max(bitsUp, bitsDown)));
			out.add(row);
		}
		return bins > 0;
	}
}
