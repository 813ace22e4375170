/*
 * Builds the ProfileApi from the registry's client on the first call and reuses the cached one
 * after that.
 */
package profilecallbacks

import app.network.ApiClients
import app.network.ClientRegistry
import strings.TextJoiner
import userapi.ProfileApi

/**
 * Gives the ProfileApi of the app's client, kept in the client registry's service cache under
 * "<baseUrl>_<interface name>" like the other API services.
 */
class ProfileApiProvider : () -> ProfileApi {
    override fun invoke(): ProfileApi {
        val apiClient = ApiClients.apiClient
        // The key contains the base URL, so a client with another base URL gets its own
        // ProfileApi.
        val id = TextJoiner.join(apiClient.baseUrl, "_", ProfileApi::class.java.name)
        val cached = ClientRegistry.services[id] as? ProfileApi
        if (cached != null) return cached
        val api = ClientRegistry.getClient(apiClient).create(ProfileApi::class.java)
        ClientRegistry.services[id] = api
        return api
    }
}
