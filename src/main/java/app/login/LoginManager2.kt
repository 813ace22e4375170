package app.login

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.log.Logger3 as Logger
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Singleton that maps provider ID strings to LoginProvider instances and dispatches each login
 * request to the matching one. The map is filled once in init under the Google and Facebook
 * provider IDs and a "tiktok.com" key. On ON_DESTROY it calls signOut on every registered
 * provider.
 */
object LoginManager2 : LifecycleObserver {

    val providers = mutableMapOf<String, LoginProvider>()


    init {
        FirebaseAuth.getInstance()

        providers[GoogleAuthProvider.PROVIDER_ID] = GoogleLoginProvider()
        providers[FacebookAuthProvider.PROVIDER_ID] = FacebookLoginProvider()
        providers["tiktok.com"] = TikTokLoginProvider()
    }

    /**
     * Trigger login for a specific provider (e.g., GoogleAuthProvider.PROVIDER_ID)
     */
    fun login(providerId: String, activity: Activity, callback: LoginCallback) {
        Logger.debug("loginManager", "LoginManager login providerId = $providerId")
        // An unregistered ID makes the lookup null, so the run block reports onFailure instead of
        // failing silently.
        providers[providerId]?.login(activity, callback)
            ?: run{
                Logger.warn("login-event-flow", "login failed: provider is null")
                callback.onFailure(Exception("Provider not found"))
            }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        providers.values.forEach { it.signOut() }
    }
}
