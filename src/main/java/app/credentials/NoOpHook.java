package app.credentials;

/**
 * Has no state, so run may be called any number of times, from any thread.
 */
public final class NoOpHook {
    // Intentionally does nothing
    public static void run() {
    }
}
