/*
 * One synchronous query, so the answer must already be known when it is asked for.
 */
package app.service

/** Tells whether the user counts as new (the "fake new user" that attribution treats as a first launch). */
interface NewUserService {
    fun isFakeNewUser(): Boolean
}
