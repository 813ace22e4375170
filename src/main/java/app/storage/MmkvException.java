/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package app.storage;

public final class MmkvException extends RuntimeException {
    public MmkvException(String s) {
        super(s);
    }
}
