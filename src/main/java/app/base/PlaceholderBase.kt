/*
 * Open base type with a no-argument constructor and one that takes an Int.
 */
package app.base

open class PlaceholderBase {
    constructor()

    constructor(i: Int)
}
