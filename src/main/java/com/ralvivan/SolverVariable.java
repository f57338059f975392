package com.ralvivan;

/**
 * A variable of the linear system ({@link LinearSystem}, {@link LinearRow}).
 */
public class SolverVariable {

	public enum VariableKind {
		UNRESTRICTED, CONSTANT, SLACK, ERROR, UNKNOWN
	}

	// per-variable bookkeeping kept in ParamCache's pool
	public static class SolverVariableInfo {
	}

	private static int uniqueId = 1;

	public final int id;
	private final String name;
	public VariableKind kind;

	public SolverVariable(String name, VariableKind kind) {
		this.id = uniqueId++;
		this.kind = kind;
		this.name = (name != null) ? name : kindPrefix(kind) + id;
	}

	private static String kindPrefix(VariableKind kind) {
		switch (kind) {
		case SLACK:
			return "s";
		case ERROR:
			return "e";
		case CONSTANT:
			return "c";
		case UNRESTRICTED:
			return "U";
		default:
			return "V";
		}
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
