package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;

/** Rows of the linear system made by LinearRowFactory, from constraints and from an equation of Operands. */
public class LinearRowFactoryTest {

    @Test
    public void greaterThanRowGetsASlackAndAnErrorAgainstIt() {
        LinearSystem system = new LinearSystem();
        SolverVariable a = system.getVariable("a", SolverVariable.VariableKind.UNRESTRICTED);
        SolverVariable b = system.getVariable("b", SolverVariable.VariableKind.UNRESTRICTED);
        assertSame(a, system.getVariable("a", SolverVariable.VariableKind.UNRESTRICTED));

        // a >= b + 8  as  8 - a + b + s = 0, broken only against the slack
        LinearRow row = LinearRowFactory.createSlackGeRow(system, a, b, 8, true);
        assertEquals(8f, row.constantValue, 0f);
        assertEquals(-1f, row.variables.get(a), 0f);
        assertEquals(1f, row.variables.get(b), 0f);
        assertEquals(4, row.variables.size());
        for (Map.Entry<SolverVariable, Float> e : row.variables.entrySet()) {
            if (e.getKey().kind == SolverVariable.VariableKind.SLACK) assertEquals(1f, e.getValue(), 0f);
            if (e.getKey().kind == SolverVariable.VariableKind.ERROR) assertEquals(-1f, e.getValue(), 0f);
        }

        // a centred between b and c, no bias: a - b = c - a
        SolverVariable c = system.getVariable("c", SolverVariable.VariableKind.UNRESTRICTED);
        LinearRow centre = LinearRowFactory.createDualRow(system, b, a, 0, 0.5f, a, c, 0, false);
        assertEquals(1f, centre.variables.get(b), 0f);
        assertEquals(-2f, centre.variables.get(a), 0f);
        assertEquals(1f, centre.variables.get(c), 0f);
    }

    @Test
    public void equationIsMovedToOneSideAndMerged() {
        LinearSystem system = new LinearSystem();
        // 2x + x = 6  ->  6 - 3x = 0
        EquationSystem es = new EquationSystem();
        es.left.add(new Operand(system, 2, "x", SolverVariable.VariableKind.UNRESTRICTED));
        es.left.add(new Operand(system, "x", SolverVariable.VariableKind.UNRESTRICTED));
        es.right.add(new Operand(system, 6));
        LinearRow row = LinearRowFactory.buildFromEquations(system, es);
        assertEquals(6f, row.constantValue, 0f);
        SolverVariable x = system.getVariable("x", SolverVariable.VariableKind.UNRESTRICTED);
        assertEquals(-3f, row.variables.get(x), 0f);
        assertEquals(1, row.variables.size());
        assertEquals("-", es.getOperands().get(1).signSymbol());
    }
}
