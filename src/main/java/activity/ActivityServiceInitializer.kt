/*
 * Each invoke looks up the app's API client in the client registry and creates an ActivityService
 * from it.
 */
package activity

import app.network.ApiClients
import app.network.ClientRegistry

/** Builds the banner-list API on the app's client the first time ActivityRepository needs it. */
class ActivityServiceInitializer : () -> ActivityService {
    override fun invoke(): ActivityService = ClientRegistry.getClient(ApiClients.apiClient).create(ActivityService::class.java)
}
