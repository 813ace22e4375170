package json

import com.google.gson.Gson

/**
 * The type a JSON string is read into: callers hand the class, and Gson reads the string into it.
 */
class ApiResultCallback<T>(val type: Class<T>)

fun <T> Gson.fromJson(json: String, typeOf: ApiResultCallback<T>): T = fromJson(json, typeOf.type)
