/*
 * Holds the single shared PlaceholderFactory that AssetPackComponent wraps as placeholderFactory.
 */
package oblanex;

public final class PlaceholderFactories {
    public final static PlaceholderFactory factory = new PlaceholderFactory();
}
