/*
 * Empty marker type with no state; PlaceholderFactory creates a new one on each call.
 */
package oblanex;

public final class Placeholder {
    public Placeholder() {
    }
}
