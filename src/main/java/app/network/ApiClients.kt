package app.network

import services.AppServices
import locator.ServiceLocator
import okhttp3.Interceptor
import headers.HeaderMaps

object ApiClients {
/**
 * Built once, on first access of this value.
 */
@JvmField
val apiClient: NetworkConfig = run {
  // List order sets the order interceptors run in; RetryInterceptor comes before
  // BizCodeInterceptor and the header interceptors.
  val commonInterceptors = listOf<Interceptor>(
    NetworkLogInterceptor(),
    TokenRefreshInterceptor(),
    NetworkCheckInterceptor(),
    RetryInterceptor(30),
    BizCodeInterceptor(),
    HeaderInjector(HeaderMaps.defaultHeaders),
    AccessTokenInterceptor(),
    CommonParamsInterceptor()
  )
  
  val config = NetworkConfig(
    interceptors = commonInterceptors,
    networkInterceptors = emptyList()
  )

  // Setup for the payment API (https://payment.example.com/api/); the results are not kept
  listOf<Interceptor>(
    NetworkLogInterceptor(),
    NetworkCheckInterceptor(),
    BizCodeInterceptor(),
    HeaderInjector(HeaderMaps.paymentHeaders)
  )
  // Return values are discarded; only lookup side effects, if any, remain.
  ServiceLocator.get(AppServices::class.java)
  ServiceLocator.get(AppServices::class.java)
  ServiceLocator.get(AppServices::class.java)

  // Setup for the storage host (https://storage.example.com/); the results are not kept
  listOf<Interceptor>(
    NetworkLogInterceptor(),
    NetworkCheckInterceptor(),
    BizCodeInterceptor(),
    HeaderInjector(HeaderMaps.storageHeaders)
  )
  ServiceLocator.get(AppServices::class.java)
  ServiceLocator.get(AppServices::class.java)
  ServiceLocator.get(AppServices::class.java)

  // Only the common interceptor setup is returned.
  config
}

/** The config other callers ask for by this name: the same one. */
@JvmField
val defaultConfig: NetworkConfig = apiClient
}
