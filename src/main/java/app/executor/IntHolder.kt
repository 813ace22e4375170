/*
 * Immutable wrapper holding a single Int value.
 */
package app.executor

class IntHolder(val value: Int)
