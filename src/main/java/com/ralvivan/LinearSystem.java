package com.ralvivan;

import java.util.HashMap;

/**
 * The linear system: makes its rows and variables, names variables, and adds
 * error variables to rows that may be broken.
 */
public class LinearSystem {

	final ParamCache cache = new ParamCache();

	private final HashMap<String, SolverVariable> namedVariables = new HashMap<String, SolverVariable>();

	public LinearRow createRow() {
		LinearRow row = cache.counterCache.acquire();
		if (row == null) {
			row = new LinearRow();
		}
		return row;
	}

	public SolverVariable createSlackVariable() {
		return new SolverVariable(null, SolverVariable.VariableKind.SLACK);
	}

	public SolverVariable createErrorVariable() {
		return new SolverVariable(null, SolverVariable.VariableKind.ERROR);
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

	public SolverVariable getVariable(String name, SolverVariable.VariableKind type) {
		SolverVariable variable = namedVariables.get(name);
		if (variable == null) {
			variable = new SolverVariable(name, type);
			namedVariables.put(name, variable);
		}
		return variable;
	}
}
