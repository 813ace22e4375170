/*
 * For every request, reads the current access token from the user preferences singleton and, when
 * one is present, sends a copy of the request carrying it as a Bearer value in the access_token
 * header.
 */
package app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import locator.ServiceLocator
import services.AppServices
import com.white.light.valvora.login.model.UserPreferencesRepository

class AccessTokenInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val realChain = chain as RealInterceptorChain
    val request = realChain.request()

    val userPreferencesRepository = UserPreferencesRepository.HOLDER.getInstance()
    val sessionToken = userPreferencesRepository.getAccessToken()
    val services = ServiceLocator.get(AppServices::class.java)

    // A null, empty or whitespace-only token sends the request unchanged; header() replaces any
    // existing access_token value rather than adding a second one.
    if (!sessionToken.isNullOrBlank()) {
      val newRequestBuilder = request.newBuilder()
      newRequestBuilder.header("access_token", "Bearer $sessionToken")
      return realChain.proceed(newRequestBuilder.build())
    }

    return realChain.proceed(request)
  }
}
