package com.ralvivan;

import java.util.ArrayList;

public class LinearRowFactory {

    private static final boolean debugEnabled = false;
    
    public static LinearRow createEqualsRow(bb linearSystem, Channel variable, int value) {
        LinearRow linearRow = linearSystem.c();
        linearRow.createRowEquals(variable, value);
        return linearRow;
    }

    public static LinearRow createBinaryRow(bb linearSystem, Channel variableA, Channel variableB, int margin,
            boolean withError) {
        LinearRow linearRow = linearSystem.c();
        linearRow.createRowEqualsWithMargin(variableA, variableB, margin);
        if (withError) {
            linearSystem.a(linearRow, 1);
        }
        return linearRow;
    }

    public static LinearRow createThreeTermRow(bb linearSystem, Channel variableA, Channel variableB,
            Channel variableC, float percent, boolean withError) {
        LinearRow linearRow = linearSystem.c();
        if (withError)
            linearSystem.a(linearRow);
        return linearRow.createRowPercent(variableA, variableB, variableC, percent);
    }

    public static LinearRow createSlackGeRow(bb linearSystem, Channel variableA, Channel variableB,
            int margin, boolean withError) {
        Channel slack = linearSystem.d();
        LinearRow linearRow = linearSystem.c();
        linearRow.createRowGreaterThan(variableA, variableB, slack, margin);
        if (withError) {
            float slackValue = linearRow.variables.get(slack);
            linearSystem.a(linearRow, (int) (-1.0F * slackValue));
        }
        return linearRow;
    }

    public static LinearRow createSlackLeRow(bb linearSystem, Channel variableA, Channel variableB,
            int margin, boolean withError) {
        Channel slack = linearSystem.d();
        LinearRow linearRow = linearSystem.c();
        linearRow.createRowLowerThan(variableA, variableB, slack, margin);
        if (withError) {
            float slackValue = linearRow.variables.get(slack);
            linearSystem.a(linearRow, (int) (-1.0F * slackValue));
        }
        return linearRow;
    }

    public static LinearRow createDualRow(bb linearSystem, Channel variableA, Channel variableB, int t1,
            float percent, Channel variableC, Channel variableD, int t2, boolean withError) {
        LinearRow linearRow = linearSystem.c();
        linearRow.createRowCentering(variableA, variableB, t1, percent, variableC, variableD, t2, withError);
        if (withError) {
            linearSystem.a(linearRow);
        }
        return linearRow;
    }

    static LinearRow buildFromEquations(bb linearSystem, EquationSystem es) {
        es.simplify();
        es.balance();
        LinearRow linearRow = linearSystem.c();

        ArrayList<Operand> eq = es.getOperands();
        int count = eq.size();
        for (int i = 0; i < count; i++) {
            Operand v = eq.get(i);
            Channel sv = v.getVariable();
            if (sv != null) {
                linearRow.variables.put(sv, v.getAmount().toFloat());
            } else {
                linearRow.constantValue = v.getAmount().toFloat();
            }
        }

        return linearRow;
    }
}
