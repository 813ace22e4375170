/*
 * Holds a field for Reed-Solomon encoding plus a list of generator polynomials that starts with
 * the constant 1, the degree-zero generator.
 */
package app.reedsolomon;

import java.util.ArrayList;

public final class ReedSolomonEncoder {
    public final ArrayList cachedGenerators;
    public final GaloisField field;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        ArrayList arrayList = new ArrayList();
        this.cachedGenerators = arrayList;
        arrayList.add(new GaloisPolynomial(field, new int[]{1}));
    }
}
