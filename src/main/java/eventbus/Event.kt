/*
 * Pairs an event type with a payload. Two events are equal when both type and payload are equal,
 * and the hash matches that rule.
 */
package eventbus

class Event(val what: EventType,val obj: Any) {
    override fun toString(): String {
        return "Event(what=${what}, obj=${obj})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event) return false

        if (what != other.what) return false
        if (obj != other.obj) return false

        return true
    }

    override fun hashCode(): Int {
        var result = what.hashCode()
        result = 31 * result + obj.hashCode()
        return result
    }
}
