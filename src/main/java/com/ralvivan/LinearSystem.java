package com.ralvivan;

import java.util.HashMap;

/**
 * The linear system: makes its rows and variables, names variables, and adds
 * error variables to rows that may be broken.
 */
public class LinearSystem {

	final ParamCache cache = new ParamCache();

	private final HashMap<String, Channel> namedVariables = new HashMap<String, Channel>();

	public LinearRow createRow() {
		LinearRow row = cache.counterCache.acquire();
		if (row == null) {
			row = new LinearRow();
		}
		return row;
	}

	public Channel createSlackVariable() {
		return new Channel(null, Channel.VariableKind.SLACK);
	}

	public Channel createErrorVariable() {
		return new Channel(null, Channel.VariableKind.ERROR);
	}

	// the row may be broken in the direction of sign
	public void addSingleError(LinearRow row, int sign) {
		row.variables.put(createErrorVariable(), (float) sign);
	}

	// the row may be broken both ways
	public void addError(LinearRow row) {
		row.variables.put(createErrorVariable(), 1f);
		row.variables.put(createErrorVariable(), -1f);
	}

	public Channel getVariable(String name, Channel.VariableKind type) {
		Channel variable = namedVariables.get(name);
		if (variable == null) {
			variable = new Channel(name, type);
			namedVariables.put(name, variable);
		}
		return variable;
	}
}
