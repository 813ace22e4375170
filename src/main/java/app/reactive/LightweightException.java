/*
 * A runtime exception that skips stack trace capture, making it cheap to create.
 */
package app.reactive;

public class LightweightException extends RuntimeException {

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }

    public LightweightException(String message) {
        super(message);
    }
}
