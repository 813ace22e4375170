// Stand-in for credentials-play-services-auth's metadata holder service (the Google credential
// provider can't be had here): the manifest names it with the provider class as its meta-data,
// where androidx.credentials looks for the provider. It is never started.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
