/*
 * Lets JavaScript in a web page send HTTP requests through the app's API client and get the reply
 * back as a bridge callback. handle parses the payload into FetchData and rejects a missing url or
 * method, or a url outside the API client's origin. It then sends a GET with header and query
 * maps, or for any other method value a POST whose query goes into the URL and whose body comes
 * from createRequestBody. The Retrofit service is created once per baseUrl and kept in
 * HeaderStore.headers. Code 0 carries a FetchResponse for 2xx replies, -3 marks bad input, and -4
 * marks other failures.
 */
package com.white.light.valvora.jsb.impl

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import com.white.light.valvora.webview.JSService
import retrofit2.Call as HttpCall
import retrofit2.Callback as HttpCallback
import retrofit2.Response as HttpResponse
import com.google.gson.reflect.TypeToken
import app.network.ApiClients
import app.network.ClientRegistry
import app.network.HeaderStore
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class FetchHandler : JSBridgeHandler {

    // 定义 Response 数据结构
    data class FetchResponse(
        val logId: String,
        val httpStatus: Int,
        val data: Any? = null,
    )

    // 解析 JSON 参数
    data class FetchData(
        val url: String?,
        val method: String?,
        val header: Map<String, String>?,
        val query: Map<String, String>?,
        val data: Any?
    )

    /**
     * Joins a raw query string onto a URL without encoding it: a leading ? is dropped, then & is
     * used if the URL already has a query and ? otherwise. So "a/b" with "?x=1" gives "a/b?x=1",
     * and "a/b?y=2" with "x=1" gives "a/b?y=2&x=1".
     */
    fun appendQueryParam(url: String, queryString: String): String {
        if (queryString.isBlank()) return url
        val query = if (queryString.startsWith("?")) queryString.substring(1) else queryString
        return if (url.contains("?")) {
            "$url&$query"
        } else {
            "$url?$query"
        }
    }

    /**
     * 使用原生的 Uri Builder 把 query 参数拼接到 URL 上
     * 用于 POST 请求
     */
    fun buildUrlWithUriBuilder(baseUrl: String, queryMap: Map<String, String>?): String {
        if (queryMap.isNullOrEmpty()) return baseUrl
        // 解析原有的 URL
        val uriBuilder = Uri.parse(baseUrl).buildUpon()
        // 把参数追加进去
        queryMap.forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }
        // appendQueryParameter encodes each key and value and keeps any query already present, so
        // path?a=1 with b = "x y" becomes path?a=1&b=x%20y; a key already in the URL is added
        // again rather than replaced.
        return uriBuilder.build().toString()
    }

    // 请求地址需与 API 客户端的 baseUrl 同源
    private fun isApiUrl(url: String): Boolean {
        // If the base URL cannot be parsed as an HttpUrl, every request is refused.
        val base = ApiClients.apiClient.baseUrl.toString().toHttpUrlOrNull() ?: return false
        // resolve follows URL-reference rules: a relative path such as /v1/items lands on the base
        // host and passes, while an absolute URL keeps its own scheme, host and port and is
        // compared as written.
        val target = base.resolve(url) ?: return false
        // Scheme, host and port must all match, so the same host over http instead of https fails
        // on both scheme and default port.
        return target.scheme == base.scheme && target.host == base.host && target.port == base.port
    }

    // 组装请求体
    private fun createRequestBody(data: Any?, callback: JSBridgeCallback): RequestBody {
        // Every body is labelled application/json: null becomes {}, a String is sent verbatim as
        // already-serialized JSON, and any other value, such as a map decoded from the payload, is
        // serialized with Gson.
        return try {
            if (null == data) {
                val mediaType = "application/json".toMediaTypeOrNull()
                "{}".toRequestBody(mediaType)
            } else {
                if (data is String) {
                    val mediaType = "application/json".toMediaTypeOrNull()
                    data.toRequestBody(mediaType)
                } else {
                    val mediaType = "application/json".toMediaTypeOrNull()
                    val param = Gson().toJson(data)
                    param.toRequestBody(mediaType)
                }
            }
        } catch (e: Exception) {
            // The failure is reported with -4 and rethrown so that handle stops before anything is
            // enqueued.
            callback.onError(JSCallbackResult(-4, e.message))
            throw e
        }
    }

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }
            // Gson returns null for whitespace-only input, caught by the next check, and throws on
            // malformed JSON, which the outer catch reports as -4; data stays as Gson decodes it,
            // a map for a JSON object or a String for a JSON string.
            val fetchData = Gson().fromJson(data, TypeToken.get(FetchData::class.java))

            if (null == fetchData) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            } else if (fetchData.url.isNullOrEmpty()) {
                callback.onError(JSCallbackResult(-3, "url入参不能为空"))
                return
            } else if (!isApiUrl(fetchData.url)) {
                callback.onError(JSCallbackResult(-3, "url入参不合法"))
                return
            } else if (fetchData.method.isNullOrEmpty()) {
                callback.onError(JSCallbackResult(-3, "method入参不能为空"))
                return
            }

            // The service is built only when a branch first uses it, after validation. A cached
            // value of another type fails the as? cast and is replaced by a newly created service.
            val service by lazy {
                // 按 baseUrl 和类名缓存 JSService 实例
                val key = "${ApiClients.apiClient.baseUrl}_${JSService::class.java.name}"
                HeaderStore.headers[key] as? JSService
                    ?: ClientRegistry.getClient(ApiClients.apiClient).create(JSService::class.java).also {
                        HeaderStore.headers[key] = it
                    }
            }
            // Only the exact string GET takes the GET path; anything else, including lowercase
            // get, PUT or DELETE, is sent as a POST.
            when (fetchData.method) {
                // GET 请求
                "GET" -> {
                    // GET sends no body, so data from the payload is ignored here.
                    service.getDynamic(
                        fetchData.url,
                        fetchData.header ?: emptyMap(),
                        fetchData.query ?: emptyMap()
                    ).enqueue(object : HttpCallback<ResponseBody> {
                        override fun onResponse(
                            call: HttpCall<ResponseBody?>,
                            response: HttpResponse<ResponseBody?>
                        ) {
                            val status = response.raw().code
                            // isSuccessful holds for status codes 200 to 299.
                            if (response.raw().isSuccessful) {
                                // A null body becomes "", which Gson parses to null; the failed
                                // cast, like any parse error, leaves json null.
                                val json = try { Gson().fromJson(
                                    response.body()?.string() ?: "",
                                    TypeToken.get(
                                        JsonObject::class.java
                                    )
                                ) as JsonObject } catch (e: Exception) { null }
                                // logId is the current time in milliseconds as text. data is null
                                // when the body was empty, an array or not JSON, so a 204 reply
                                // still reports success.
                                callback.onResult(
                                    JSCallbackResult(
                                        0,
                                        response.raw().message, FetchResponse(
                                            System.currentTimeMillis().toString(),
                                            status,
                                            json
                                        )
                                    )
                                )
                            } else {
                                // A non-2xx reply carries its status but no data; its body is
                                // never read.
                                callback.onError(
                                    JSCallbackResult(
                                        -4,
                                        response.raw().message, FetchResponse(
                                            System.currentTimeMillis().toString(),
                                            status
                                        )
                                    )
                                )
                            }
                        }

                        // Transport failures such as a timeout arrive here with no HTTP status,
                        // only the throwable's message.
                        override fun onFailure(call: HttpCall<ResponseBody?>, t: Throwable) {
                            callback.onError(
                                JSCallbackResult(
                                    -4, t.message
                                )
                            )
                        }
                    })
                }

                //  POST 请求
                else -> {
                    // Query parameters are encoded into the URL because this call takes no query
                    // map, and the header map comes after the body in its parameter order.
                    service.postDynamic(
                        buildUrlWithUriBuilder(fetchData.url, fetchData.query),
                        createRequestBody(fetchData.data, callback), fetchData.header ?: emptyMap()
                    ).enqueue(object : HttpCallback<ResponseBody> {
                        override fun onResponse(
                            call: HttpCall<ResponseBody?>,
                            response: HttpResponse<ResponseBody?>
                        ) {
                            val status = response.raw().code
                            if (response.raw().isSuccessful) {
                                // Parsed as in the GET branch, so an empty or non-object body
                                // yields null data.
                                val json = try { Gson().fromJson(
                                    response.body()?.string() ?: "",
                                    TypeToken.get(
                                        JsonObject::class.java
                                    )
                                ) as JsonObject } catch (e: Exception) { null }
                                callback.onResult(
                                    JSCallbackResult(
                                        0,
                                        response.raw().message, FetchResponse(
                                            System.currentTimeMillis().toString(),
                                            status,
                                            json
                                        )
                                    )
                                )
                            } else {
                                callback.onError(
                                    JSCallbackResult(
                                        -4,
                                        response.raw().message, FetchResponse(
                                            System.currentTimeMillis().toString(),
                                            status
                                        )
                                    )
                                )
                            }
                        }

                        override fun onFailure(call: HttpCall<ResponseBody?>, t: Throwable) {
                            callback.onError(
                                JSCallbackResult(
                                    -4, t.message
                                )
                            )
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // Anything escaping the steps above, such as a failure creating the service, is
            // reported as -4; a null message becomes the text "null" through toString.
            callback.onError(
                JSCallbackResult(
                    -4,
                    e.message.toString()
                )
            )
        }
    }
}
