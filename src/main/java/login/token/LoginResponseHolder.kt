package login.token

import com.google.gson.reflect.TypeToken
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.network.ApiResponse

/**
 * The type of a login data API response, for Gson.
 */
internal class LoginResponseHolder : TypeToken<ApiResponse<LoginData>>()
