package login

/** The login panel's answer: 1 logged in, 0 closed. */
typealias LoginCheckCallback = (Int) -> Unit
