package com.white.light.valvora.network

import app.network.ApiClients
import app.network.ClientRegistry

/** API services on the app's one client (ApiClients.apiClient), for callers that ask by interface. */
object RetrofitClient {
    fun <T> create(service: Class<T>): T = ClientRegistry.getClient(ApiClients.apiClient).create(service)
}
