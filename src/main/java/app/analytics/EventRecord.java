/*
 * Immutable value holding an integer event type and a long timestamp, exposed through the
 * EventRecordBase getters, with equality, hashing and a readable string all built from those two
 * fields.
 */
package app.analytics;

public final class EventRecord extends EventRecordBase {
    public final int eventType;
    public final long eventTimestamp;

    public EventRecord(int eventType, long eventTimestamp) {
        this.eventType = eventType;
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public final int getEventType() {
        return this.eventType;
    }

    @Override
    public final long getEventTimestamp() {
        return this.eventTimestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any EventRecordBase subclass counts as equal when its getters return the same type and
        // timestamp; the concrete class is not compared.
        if (obj instanceof EventRecordBase) {
            EventRecordBase eventRecordBase = (EventRecordBase) obj;
            if (this.eventType == eventRecordBase.getEventType() && this.eventTimestamp == eventRecordBase.getEventTimestamp()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int type = this.eventType;
        long timestamp = this.eventTimestamp;
        // The timestamp's high and low halves are XORed before the int cast, so both affect the
        // hash; for 2^32 + 5 the folded value is 1 ^ 5 = 4.
        return (type ^ 1000003) * 1000003 ^ ((int) (timestamp ^ (timestamp >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EventRecord{eventType=");
        sb.append(this.eventType);
        sb.append(", eventTimestamp=");
        return sb.append(this.eventTimestamp).append("}").toString();
    }
}
