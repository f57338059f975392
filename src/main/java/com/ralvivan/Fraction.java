/*
 * Holds a rational number as an int numerator and denominator and does arithmetic on it in place.
 * The two-argument and copy constructors, set, and every arithmetic method except addWhole end in
 * normalize. normalize moves the sign onto the numerator and divides out the common factor found
 * by a binary gcd. Arithmetic methods change this object and return it, so calls can be chained
 * while the argument is only read. toString drops the sign and hides a unit value; toDisplayString
 * keeps both.
 */
package com.ralvivan;

class Fraction {

    private int numerator = 0;
    private int denominator = 1;

    public Fraction (int numerator) {
        this.numerator = numerator;
        this.denominator = 1;
    }

    public Fraction (int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
        normalize();
    }

    public Fraction (Fraction amount) {
        this.numerator = amount.numerator;
        this.denominator = amount.denominator;
        normalize();
    }

    public void set(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
        normalize();
    }

    public Fraction add (Fraction amount) {
        // Equal denominators skip cross-multiplication; otherwise 1/2 + 1/3 becomes (1*3 +
        // 1*2)/(2*3) = 5/6.
        if (denominator == amount.denominator) {
            numerator += amount.numerator;
        } else {
            numerator = numerator * amount.denominator + amount.numerator * denominator;
            denominator *= amount.denominator;
        }
        normalize();
        return this;
    }

    /**
     * Adds a whole number by scaling it to the current denominator: 1/3 plus 2 gives (1 + 3*2)/3 =
     * 7/3. The new numerator shares the same factors with the denominator as the old one, so the
     * reduced form is kept without calling normalize.
     */
    public Fraction addWhole(int amount) {
        numerator += denominator * amount;
        return this;
    }


    public Fraction subtract(Fraction amount) {
        if (denominator == amount.denominator) {
            numerator -= amount.numerator;
        } else {
            numerator = numerator * amount.denominator - amount.numerator * denominator;
            denominator *= amount.denominator;
        }
        normalize();
        return this;
    }

    public Fraction multiply(Fraction amount) {
        numerator *= amount.numerator;
        denominator *= amount.denominator;
        normalize();
        return this;
    }

    public Fraction divide(Fraction amount) {
        numerator *= amount.denominator;
        // Division multiplies by the reciprocal: 2/3 divided by 4/5 gives (2*5)/(3*4) = 10/12,
        // which normalize reduces to 5/6.
        denominator *= amount.numerator;
        normalize();
        return this;
    }

    public Fraction invert() {
        int temp = numerator;
        numerator = denominator;
        denominator = temp;
        normalize();
        return this;
    }

    public Fraction negate() {
        numerator *= -1;
        normalize();
        return this;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    @Override
    public boolean equals(Object o) {
        return  this == o || ((o instanceof Fraction) &&
                this.numerator == ((Fraction) o).numerator &&
                this.denominator == ((Fraction) o).denominator);
    }

    private void normalize() {
        // Move the sign to the numerator so the denominator is never negative
        if (numerator < 0 && denominator < 0) {
            numerator *= -1;
            denominator *= -1;
        } else if (numerator >= 0 && denominator < 0) {
            numerator *= -1;
            denominator *= -1;
        }

        // Reduction runs only when the denominator is above 1, so 0 and 1 are left as they are. A
        // denominator of 2 with an even numerator takes 2 as the factor directly; any other case
        // uses gcd, so 6/8 becomes 3/4.
        if (denominator > 1) {
            int commonDenominator;
            if (denominator == 2 && (numerator % 2 == 0)) {
                commonDenominator = 2;
            } else {
                commonDenominator = gcd(numerator, denominator);
            }
            numerator /= commonDenominator;
            denominator /= commonDenominator;
        }
    }

    /**
     * Works on absolute values. A zero in either argument returns the other, so gcd(0, 5) is 5 and
     * 0/5 reduces to 0/1.
     */
    private static int gcd(int u, int v) {
        if (u < 0) {
            u *= -1;
        }
        if (v < 0) {
            v *= -1;
        }
        if (u == 0) {
            return v;
        }
        if (v == 0) {
            return u;
        }
        int shift = 0;
        // Removes the powers of two that both values share and counts them in shift, which the
        // final left shift puts back: gcd(12, 8) works on 3 and 2 and returns 1 << 2 = 4.
        while (((u|v)&1) == 0) {
            u >>= 1;
            v >>= 1;
            shift++;
        }
        while ((u&1) == 0) {
            u >>= 1;
        }
        // Each pass makes v odd, keeps u as the smaller value and subtracts, so v falls to zero
        // and u ends as the odd part of the result.
        do {
            while ((v&1) == 0) {
                v >>= 1;
            }
            if (u > v) {
                int t = v;
                v = u;
                u = t;
            }
            v -= u;
        } while (v != 0);
        return u << shift;
    }

    public boolean isOne() {
        return numerator == 1 && denominator == 1;
    }

    public boolean isNegativeOne() {
        return numerator == -1 && denominator == 1;
    }

    public boolean isNonNegative() {
        return numerator >= 0 && denominator >= 0;
    }

    public boolean isNegative() {
        return numerator < 0;
    }

    public boolean isZero() {
        return numerator == 0;
    }

    public void reset() {
        numerator = 0;
        denominator = 1;
    }

    /**
     * A denominator below 1, such as 0 from new Fraction(1, 0), returns 0 instead of dividing.
     */
    public float toFloat() {
        if (denominator >= 1) {
            return (float)numerator / (float)denominator;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        if (denominator == 1) {
            if (numerator == 1 || numerator == -1) {
                return "";
            } else {
                if(numerator < 0) {
                    return "" + (numerator * -1);
                } else {
                    return "" + numerator;
                }
            }
        } else {
            if(numerator < 0) {
                return (numerator * -1) + "/" + denominator;
            } else {
                return numerator + "/" + denominator;
            }
        }
    }

    /**
     * Keeps the sign and leaves out "/1" for whole values: -3/4 gives "-3/4" and -1 gives "-1".
     */
    public String toDisplayString() {
        if (denominator == 1) {
            return numerator + "";
        } else {
            return numerator + "/" + denominator;
        }
    }
}
