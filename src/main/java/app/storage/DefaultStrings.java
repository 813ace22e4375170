/*
 * Holds EMPTY, a static string field initialized to the empty string.
 */
package app.storage;

public final class DefaultStrings {
    public static String EMPTY = "";
}
