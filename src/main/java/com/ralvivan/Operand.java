/*
 * Represents one term of a linear expression: a Fraction coefficient times an optional
 * SolverVariable, where no variable means a constant. negate, addFrom, subtractFrom, multiply and
 * divide change the coefficient in place. Operand(Fraction) and setAmount keep the given Fraction
 * object itself, so later changes through this term reach that object too.
 */
package com.ralvivan;

class Operand
{
    private Fraction	amount     = null;//分数

    private SolverVariable     	variable = null;//变量

    public Operand(Fraction amount)
    {
        this.amount = amount;
    }

    /**
     * E.g. amount 2 and other 3x give 6x: the result starts from new Fraction(amount) and takes
     * other's variable.
     */
    public Operand(Fraction amount, Operand other)
    {
        this.amount = new Fraction(amount);
        this.amount.multiply(other.amount);
        variable = other.getVariable();
    }

    public Operand(Operand other)
    {
        this.amount = new Fraction(other.amount);
        variable = other.getVariable();
    }

    /**
     * The system argument is unused, so the result is a constant term.
     */
    public Operand(LinearSystem system, int amount)
    {
        this.amount = new Fraction(amount);
    }

    public Operand(LinearSystem system, int amount, String name,
                   SolverVariable.VariableKind type)
    {
        this.amount = new Fraction(amount);
        variable = system.getVariable(name, type);
    }

    public Operand(LinearSystem system, Fraction amount,
                   String name, SolverVariable.VariableKind type)
    {
        this.amount = amount;
        variable = system.getVariable(name, type);
    }

    public Operand(LinearSystem system, String name, SolverVariable.VariableKind type)
    {
        this.amount = new Fraction(1);
        variable = system.getVariable(name, type);
    }

    public String getName()
    {
        return (variable == null) ? null : variable.getName();
    }

    public SolverVariable.VariableKind getKind()
    {
        // CONSTANT is reported for terms without a variable.
        return (variable == null)
                ? SolverVariable.VariableKind.CONSTANT : variable.kind;
    }

    public SolverVariable getVariable()
    {
        return variable;
    }

    public boolean isConstant()
    {
        return (variable == null);
    }

    public Fraction getAmount()
    {
        return this.amount;
    }

    public void setAmount(Fraction amount)
    {
        this.amount = amount;
    }

    public Operand negate()
    {
        // Changes this term and returns it, so every holder of the reference sees the new sign.
        this.amount.negate();
        return this;
    }

    /**
     * Two constants match, and two variables match only when they are the same object; a constant
     * never matches a variable.
     */
    public boolean isCompatibleWith(Operand other)
    {
        boolean compatible = false;

        if (isConstant()) {

            compatible = other.isConstant();

        }
        else if (!other.isConstant()   &&
                other.getVariable() == getVariable()) {

            compatible = true;

        }

        return compatible;
    }

    public void addFrom(Operand other)
    {
        // An incompatible term is silently ignored, and this coefficient stays unchanged.
        if (other.isCompatibleWith(this)) {

            this.amount.add(other.amount);

        }
    }

    public void subtractFrom(Operand other)
    {
        if (other.isCompatibleWith(this)) {

            this.amount.subtract(other.amount);

        }
    }

    public void multiply(Operand other)
    {
        multiply(other.getAmount());
    }

    public void multiply(Fraction amount)
    {
        this.amount.multiply(amount);
    }

    public void divide(Operand other)
    {
        // There is no compatibility check here; only the coefficients are divided.
        this.amount.divide(other.amount);
    }

    @Override
    public String toString()
    {
        // A coefficient of 1 or -1 prints just the variable, and the sign comes from signSymbol,
        // e.g. -1x prints "x" with "-".
        return isConstant()
                ? ""+this.amount
                : (this.amount.isOne() || this.amount.isNegativeOne())
                ? ""+variable
                : (this.amount + " " + variable);
    }

    public String signSymbol()
    {
        return (this.amount.isNonNegative()) ? "+" : "-";
    }
}
