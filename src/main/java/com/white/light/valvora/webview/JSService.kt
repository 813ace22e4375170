/*
 * Defines a Retrofit interface whose requests target whatever full URL is passed at call time. It
 * returns a raw ResponseBody, so callers parse the reply themselves.
 */
package com.white.light.valvora.webview

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface JSService {

    @GET
    fun getDynamic(
        @Url url: String,
        @HeaderMap headers: Map<String, String> = mapOf(),
        @QueryMap query: Map<String, String> = mapOf()
    ) : Call<ResponseBody>

    @POST
    fun postDynamic(
        @Url url: String,
        @Body body: RequestBody? = null,
        @HeaderMap headers: Map<String, String> = mapOf()
    ): Call<ResponseBody>
}
