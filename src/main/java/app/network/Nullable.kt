package app.network

/**
 * On a service method returning Call<ApiResult<T>>: a success with null data is a
 * SuccessWithNullData instead of an Error.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Nullable
