package com.ralvivan;

class Operand
{
    private Fraction	bits     = null;//分数

    private Channel     	variable = null;//变量

    public Operand(Fraction amount)
    {
        bits = amount;
    }

    public Operand(Fraction amount, Operand other)
    {
        bits = new Fraction(amount);
        bits.multiply(other.bits);
        variable = other.getVariable();
    }

    public Operand(Operand other)
    {
        bits = new Fraction(other.bits);
        variable = other.getVariable();
    }

    public Operand(LinearSystem system, int amount)
    {
        bits = new Fraction(amount);
    }

    public Operand(LinearSystem system, int amount, String name,
                   Channel.VariableKind type)
    {
        bits = new Fraction(amount);
        variable = system.getVariable(name, type);
    }

    public Operand(LinearSystem system, Fraction amount,
                   String name, Channel.VariableKind type)
    {
        bits = amount;
        variable = system.getVariable(name, type);
    }

    public Operand(LinearSystem system, String name, Channel.VariableKind type)
    {
        bits = new Fraction(1);
        variable = system.getVariable(name, type);
    }

    public String getName()
    {
        return (variable == null) ? null : variable.getName();
    }

    public Channel.VariableKind getKind()
    {
        return (variable == null)
                ? Channel.VariableKind.CONSTANT : variable.kind;
    }

    public Channel getVariable()
    {
        return variable;
    }

    public boolean isBare()
    {
        return (variable == null);
    }

    public Fraction getBits()
    {
        return bits;
    }

    public void setBits(Fraction amount)
    {
        bits = amount;
    }

    public Operand reduce()
    {
        bits.negate();
        return this;
    }

    public boolean isCompatibleWith(Operand other)
    {
        boolean compatible = false;

        if (isBare()) {

            compatible = other.isBare();

        }
        else if (!other.isBare()   &&
                other.getVariable() == getVariable()) {

            compatible = true;

        }

        return compatible;
    }

    public void addFrom(Operand other)
    {
        if (other.isCompatibleWith(this)) {

            bits.add(other.bits);

        }
    }

    public void subtractFrom(Operand other)
    {
        if (other.isCompatibleWith(this)) {

            bits.subtract(other.bits);

        }
    }

    public void addBitsOf(Operand other)
    {
        addBits(other.getBits());
    }

    public void addBits(Fraction amount)
    {
        bits.multiply(amount);
    }

    public void multiplyBy(Operand other)
    {
        bits.divide(other.bits);
    }

    @Override
    public String toString()
    {
        return isBare()
                ? ""+bits
                : (bits.isOne() || bits.isNegativeOne())
                ? ""+variable
                : (bits + " " + variable);
    }

    public String signSymbol()
    {
        return (bits.isNonNegative()) ? "+" : "-";
    }
}
