/*
 * Abstract contract for event records: an integer type plus a long timestamp.
 */
package app.analytics;

public abstract class EventRecordBase {
    public abstract int getEventType();

    public abstract long getEventTimestamp();
}
