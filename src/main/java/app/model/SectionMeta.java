/*
 * Wraps the TimeRange that a SectionGroup carries as its metadata.
 */
package app.model;

public final class SectionMeta {
    public final TimeRange range;

    public SectionMeta(TimeRange range) {
        this.range = range;
    }
}
