package app.config

import app.network.ApiClients

/** Build constants the login logs name. */
object Constants {
    /** The backend's base URL, as the app's API client is configured with it. */
    val BASE_URL: String
        get() = ApiClients.defaultConfig.baseUrl
}
