/*
 * Exposes an Android Context through an interface, so callers can get one without holding it
 * directly.
 */
package app.payment

import android.content.Context

interface AppContextProvider {
    fun getAppContext(): Context
}
