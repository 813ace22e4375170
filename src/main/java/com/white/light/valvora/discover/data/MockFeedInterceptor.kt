/*
 * Serves fake feed pages for any request whose path has a feed segment and passes every other
 * request on unchanged. It reads page and pageSize from the query, waits 500 ms and builds
 * pageSize FeedItems with consecutive indices. It returns them as a Gson-encoded ApiResponse in a
 * 200 HTTP response.
 */
package com.white.light.valvora.discover.data

import com.google.gson.Gson
import com.white.light.valvora.network.ApiResponse
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class MockFeedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val httpUrl = request.url
        if (httpUrl.pathSegments.contains("feed")) {
            val page = httpUrl.queryParameter("page")?.toIntOrNull() ?: 1
            val pageSize = httpUrl.queryParameter("pageSize")?.toIntOrNull() ?: 20
            TimeUnit.MILLISECONDS.sleep(500)
            // Indices start at page times pageSize, so page 2 with pageSize 20 yields items 40 to
            // 59.
            val start = page * pageSize
            val list = (0 until pageSize).map { i ->
                val index = start + i
                FeedItem(
                    dramaId = index.toString(),
                    coverUrl = "https://picsum.photos/seed/" + index + "/480/800",
                    title = "短剧标题 " + index,
                    categoryList = listOf("副标题 • 第" + ((index % 20) + 1) + "集"),
                    attention = "${index + 1}.2M"
                )
            }
            // Page 200 and above give a null next key, and toString then stores it as the text
            // "null".
            val nextKey = if (page >= 200) null else page + 1
            val resp = ApiResponse(0, "success", FeedList(list, nextKey.toString(), true))
            val json = Gson().toJson(resp)
            val mediaType = "application/json".toMediaType()
            return Response.Builder()
                .code(200)
                .message("OK")
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .body(json.toResponseBody(mediaType))
                .build()
        }
        return chain.proceed(request)
    }
}
