package com.ralvivan;

import java.util.ArrayList;

/**
 * An equation of {@link Operand}s: left side = right side.
 */
public class EquationSystem {

	final ArrayList<Operand> left = new ArrayList<Operand>();
	final ArrayList<Operand> right = new ArrayList<Operand>();

	// merges the operands of the same variable (and the bare numbers) on each side
	public void simplify() {
		simplify(left);
		simplify(right);
	}

	private static void simplify(ArrayList<Operand> side) {
		for (int i = 0; i < side.size(); i++) {
			Operand v = side.get(i);
			for (int j = side.size() - 1; j > i; j--) {
				Operand other = side.get(j);
				if (v.isCompatibleWith(other)) {
					v.addFrom(other);
					side.remove(j);
				}
			}
		}
	}

	// moves every operand to the right side: 0 = right - left
	public void balance() {
		for (Operand v : left) {
			right.add(v.negate());
		}
		left.clear();
		simplify(right);
	}

	public ArrayList<Operand> getOperands() {
		return right;
	}
}
