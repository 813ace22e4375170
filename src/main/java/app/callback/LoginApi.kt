package app.callback

/**
 * The backend's login, profile and wallet API (Retrofit), which LazyServiceSupplier(3) creates for
 * LoginServiceImpl. Its requests are added with the login session.
 */
interface LoginApi
