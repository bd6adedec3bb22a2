/*
 * An immutable numerator and denominator pair compared by value; only this package can create one,
 * because the constructor is package-private.
 */
package org.dvb.dsmcc;

/**
 * The rate of a normal play time, as a fraction.
 */
public class NPTRate {
	private final int numerator;
	private final int denominator;

	/**
	 * No reduction takes place, so 1/2 and 2/4 stay distinct and compare unequal.
	 */
	NPTRate(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}

	public boolean equals(Object o) {
		if (!(o instanceof NPTRate)) {
			return false;
		}
		NPTRate r = (NPTRate) o;
		return numerator == r.numerator && denominator == r.denominator;
	}

	public int hashCode() {
		// For example, 1/2 hashes to 1*31+2 = 33.
		return numerator * 31 + denominator;
	}

	public String toString() {
		return getClass().getName() + "[" + numerator + "/" + denominator + "]";
	}
}
