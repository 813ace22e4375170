/*
 * Finite-field arithmetic of characteristic 2, built from exponent and log tables; the polynomial
 * and encoder classes hold a field, and QR_CODE_FIELD is a shared field of size 256.
 */
package app.reedsolomon;

public final class GaloisField {
    public static final GaloisField QR_CODE_FIELD;
    public final int[] expTable;
    public final int generatorBase;
    public final int[] logTable;
    public final int primitive;
    public final int size;
    public final GaloisPolynomial zero;

    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        QR_CODE_FIELD = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int i = 1;
        // expTable[0] is 1 and each later entry doubles the previous one; when the value reaches
        // size it is XORed with the primitive and masked with size - 1, so it stays below size.
        for (int i2 = 0; i2 < size; i2++) {
            this.expTable[i2] = i;
            i <<= 1;
            if (i >= size) {
                i = (i ^ primitive) & (size - 1);
            }
        }
        // logTable inverts the first size - 1 entries; logTable[0] is never written and stays 0.
        for (int i3 = 0; i3 < size - 1; i3++) {
            this.logTable[this.expTable[i3]] = i3;
        }
        this.zero = new GaloisPolynomial(this, new int[]{0});
    }

    public final int multiply(int x, int y) {
        if (x != 0 && y != 0) {
            int[] logs = this.logTable;
            // Multiplication adds the logs modulo size - 1 and maps back. For example, multiplying
            // by 1 adds log 0, so the other factor comes back unchanged; a zero factor gives 0.
            return this.expTable[(logs[x] + logs[y]) % (this.size - 1)];
        }
        return 0;
    }

    @Override
    public final String toString() {
        // QR_CODE_FIELD prints as GF(0x11d,256).
        return new StringBuilder("GF(0x").append(Integer.toHexString(this.primitive)).append(',').append(this.size).append(')').toString();
    }
}
