package app.credentials;

/**
 * Has no state, so invoke may be called any number of times, from any thread.
 */
public final class NoOpCallback {
    // Intentionally does nothing
    public static void invoke() {
    }
}
