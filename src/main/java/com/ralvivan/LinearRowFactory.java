/*
 * Static helpers that ask a LinearSystem for a new LinearRow and fill it through one of the row's
 * create methods. When withError is set, they also register error terms with the system before
 * returning the row. The greater-than and lower-than helpers first create a slack variable and
 * pass it into the row. buildFromEquations copies the operands of an EquationSystem into the row's
 * variables map and constant.
 */
package com.ralvivan;

import java.util.ArrayList;

public class LinearRowFactory {

    private static final boolean debugEnabled = false;
    
    public static LinearRow createEqualsRow(LinearSystem linearSystem, SolverVariable variable, int value) {
        LinearRow linearRow = linearSystem.createRow();
        linearRow.createRowEquals(variable, value);
        return linearRow;
    }

    public static LinearRow createBinaryRow(LinearSystem linearSystem, SolverVariable variableA, SolverVariable variableB, int margin,
            boolean withError) {
        LinearRow linearRow = linearSystem.createRow();
        linearRow.createRowEqualsWithMargin(variableA, variableB, margin);
        if (withError) {
            // The error is registered only after the row has been filled, with 1 as the second
            // argument.
            linearSystem.addSingleError(linearRow, 1);
        }
        return linearRow;
    }

    public static LinearRow createThreeTermRow(LinearSystem linearSystem, SolverVariable variableA, SolverVariable variableB,
            SolverVariable variableC, float percent, boolean withError) {
        LinearRow linearRow = linearSystem.createRow();
        // Here the error is added before createRowPercent fills the row, and the method returns
        // whatever createRowPercent returns.
        if (withError)
            linearSystem.addError(linearRow);
        return linearRow.createRowPercent(variableA, variableB, variableC, percent);
    }

    public static LinearRow createSlackGeRow(LinearSystem linearSystem, SolverVariable variableA, SolverVariable variableB,
            int margin, boolean withError) {
        SolverVariable slack = linearSystem.createSlackVariable();
        LinearRow linearRow = linearSystem.createRow();
        linearRow.createRowGreaterThan(variableA, variableB, slack, margin);
        if (withError) {
            // Reads the coefficient the row gave the slack variable and passes its negation,
            // truncated to int. Example: a coefficient of -1.0 becomes 1.
            float slackValue = linearRow.variables.get(slack);
            linearSystem.addSingleError(linearRow, (int) (-1.0F * slackValue));
        }
        return linearRow;
    }

    public static LinearRow createSlackLeRow(LinearSystem linearSystem, SolverVariable variableA, SolverVariable variableB,
            int margin, boolean withError) {
        SolverVariable slack = linearSystem.createSlackVariable();
        LinearRow linearRow = linearSystem.createRow();
        linearRow.createRowLowerThan(variableA, variableB, slack, margin);
        if (withError) {
            // Same error handling as createSlackGeRow, based on the slack coefficient of the
            // lower-than row.
            float slackValue = linearRow.variables.get(slack);
            linearSystem.addSingleError(linearRow, (int) (-1.0F * slackValue));
        }
        return linearRow;
    }

    public static LinearRow createDualRow(LinearSystem linearSystem, SolverVariable variableA, SolverVariable variableB, int t1,
            float percent, SolverVariable variableC, SolverVariable variableD, int t2, boolean withError) {
        LinearRow linearRow = linearSystem.createRow();
        // withError goes to createRowCentering and is also used here to decide whether to call
        // addError.
        linearRow.createRowCentering(variableA, variableB, t1, percent, variableC, variableD, t2, withError);
        if (withError) {
            linearSystem.addError(linearRow);
        }
        return linearRow;
    }

    static LinearRow buildFromEquations(LinearSystem linearSystem, EquationSystem es) {
        // The operands are read only after both simplify and balance have been called on es.
        es.simplify();
        es.balance();
        LinearRow linearRow = linearSystem.createRow();

        ArrayList<Operand> eq = es.getOperands();
        int count = eq.size();
        for (int i = 0; i < count; i++) {
            Operand v = eq.get(i);
            SolverVariable sv = v.getVariable();
            // An operand with a variable becomes an entry in variables. An operand without one
            // sets constantValue; if several have none, the last one read wins.
            if (sv != null) {
                linearRow.variables.put(sv, v.getAmount().toFloat());
            } else {
                linearRow.constantValue = v.getAmount().toFloat();
            }
        }

        return linearRow;
    }
}
