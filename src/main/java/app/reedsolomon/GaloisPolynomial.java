/*
 * A polynomial over a GaloisField, stored as coefficients from the highest degree down and
 * normalised so that only the zero polynomial starts with 0. It supports addition, degree, and a
 * text form that writes each coefficient as a power of a.
 */
package app.reedsolomon;

public final class GaloisPolynomial {
    public final GaloisField field;
    public final int[] coefficients;

    /**
     * An empty array throws IllegalArgumentException; the given array itself is kept when no
     * leading zero has to be stripped.
     */
    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        // Strip leading zero coefficients
        if (length > 1 && coefficients[0] == 0) {
            int i = 1;
            while (i < length && coefficients[i] == 0) {
                i++;
            }
            // An all-zero input such as {0, 0, 0} becomes {0}, the single form of the zero
            // polynomial.
            if (i == length) {
                this.coefficients = new int[]{0};
                return;
            }
            // For example, {0, 0, 3, 4} skips two zeros and keeps {3, 4}.
            int[] trimmed = new int[length - i];
            this.coefficients = trimmed;
            System.arraycopy(coefficients, i, trimmed, 0, length - i);
            return;
        }
        this.coefficients = coefficients;
    }

    public final GaloisPolynomial add(GaloisPolynomial other) {
        int[] smaller;
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // Because of the normalisation, a leading 0 marks the zero polynomial, which is the
        // identity for addition, so the other operand is returned as is.
        if (this.coefficients[0] == 0) {
            return other;
        }
        if (other.coefficients[0] == 0) {
            return this;
        }
        int[] larger = this.coefficients;
        int[] otherCoefficients = other.coefficients;
        if (larger.length <= otherCoefficients.length) {
            smaller = larger;
            larger = otherCoefficients;
        } else {
            smaller = otherCoefficients;
        }
        int[] sum = new int[larger.length];
        int length = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, length);
        // Addition XORs coefficients aligned at the low-degree end: {1, 2, 3} + {5, 6} copies the
        // 1 and gives {1, 2^5, 3^6} = {1, 7, 5}.
        for (int i = length; i < larger.length; i++) {
            sum[i] = smaller[i - length] ^ larger[i];
        }
        // Going through the constructor strips leading terms that cancelled, so {1, 2} + {1, 3}
        // yields {1}.
        return new GaloisPolynomial(this.field, sum);
    }

    /**
     * The zero polynomial {0} also reports degree 0.
     */
    public final int degree() {
        return this.coefficients.length - 1;
    }

    @Override
    public final String toString() {
        // Walks the degrees from highest to lowest and skips zero coefficients. A coefficient of 1
        // is written only for the constant term; other coefficients are written as 1, a or a^n
        // using the field's log table. For {1, 2} in a field larger than 2, where log 2 is 1, the
        // text is "x + a".
        StringBuilder sb = new StringBuilder(degree() * 8);
        for (int degree = degree(); degree >= 0; degree--) {
            int[] coefficients = this.coefficients;
            int coefficient = coefficients[(coefficients.length - 1) - degree];
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(" - ");
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    GaloisField galoisField = this.field;
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    int exponent = galoisField.logTable[coefficient];
                    if (exponent == 0) {
                        sb.append('1');
                    } else if (exponent == 1) {
                        sb.append('a');
                    } else {
                        sb.append("a^");
                        sb.append(exponent);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        sb.append('x');
                    } else {
                        sb.append("x^");
                        sb.append(degree);
                    }
                }
            }
        }
        return sb.toString();
    }
}
