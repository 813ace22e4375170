/*
 * One shared object with no state, whose string form is "Empty".
 */
package eventbus

object EmptyEvent {
    override fun toString(): String {
        return "Empty"
    }
}
