package com.ralvivan;

import java.util.LinkedHashMap;

/**
 * One row (equation) of the linear system: the sum of variables times their
 * coefficients plus {@link #constantValue} equals 0.
 */
public class LinearRow {

	// coefficient per variable; a variable not in the row has 0
	public static class Variables extends LinkedHashMap<SolverVariable, Float> {
		private static final long serialVersionUID = 1L;

		@Override
		public Float get(Object variable) {
			Float value = super.get(variable);
			return value == null ? 0f : value;
		}
	}

	public float constantValue = 0;

	public final Variables variables = new Variables();

	public LinearRow createRowEquals(SolverVariable variable, int value) {
		if (value < 0) {
			constantValue = -1 * value;
			variables.put(variable, 1f);
		} else {
			constantValue = value;
			variables.put(variable, -1f);
		}
		return this;
	}

	public LinearRow createRowEqualsWithMargin(SolverVariable variableA, SolverVariable variableB, int margin) {
		boolean inverse = false;
		if (margin != 0) {
			int m = margin;
			if (m < 0) {
				m = -1 * m;
				inverse = true;
			}
			constantValue = m;
		}
		if (!inverse) {
			variables.put(variableA, -1f);
			variables.put(variableB, 1f);
		} else {
			variables.put(variableA, 1f);
			variables.put(variableB, -1f);
		}
		return this;
	}

	public LinearRow createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
		createRowEqualsWithMargin(variableA, variableB, margin);
		variables.put(slack, margin < 0 ? -1f : 1f);
		return this;
	}

	public LinearRow createRowLowerThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
		createRowEqualsWithMargin(variableA, variableB, margin);
		variables.put(slack, margin < 0 ? 1f : -1f);
		return this;
	}

	// A = B + percent * (C - B)
	public LinearRow createRowPercent(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, float percent) {
		variables.put(variableA, -1f);
		variables.put(variableB, 1 - percent);
		variables.put(variableC, percent);
		return this;
	}

	// (B - A - marginA) * (1 - bias) = (D - C - marginB) * bias
	public LinearRow createRowCentering(SolverVariable variableA, SolverVariable variableB, int marginA, float bias,
			SolverVariable variableC, SolverVariable variableD, int marginB, boolean withError) {
		if (variableB == variableC) {
			variables.put(variableA, 1f);
			variables.put(variableD, 1f);
			variables.put(variableB, -2f);
			return this;
		}
		if (bias == 0.5f) {
			variables.put(variableA, 1f);
			variables.put(variableB, -1f);
			variables.put(variableC, -1f);
			variables.put(variableD, 1f);
			if (marginA > 0 || marginB > 0) {
				constantValue = -marginA + marginB;
			}
		} else if (bias <= 0) {
			variables.put(variableA, -1f);
			variables.put(variableB, 1f);
			constantValue = marginA;
		} else if (bias >= 1) {
			variables.put(variableD, -1f);
			variables.put(variableC, 1f);
			constantValue = -marginB;
		} else {
			variables.put(variableA, 1 * (1 - bias));
			variables.put(variableB, -1 * (1 - bias));
			variables.put(variableC, -1 * bias);
			variables.put(variableD, 1 * bias);
			if (marginA > 0 || marginB > 0) {
				constantValue = -marginA * (1 - bias) + marginB * bias;
			}
		}
		return this;
	}

}
