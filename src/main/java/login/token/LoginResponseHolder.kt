package login.token

import api.ApiResultCallback
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.network.ApiResponse

/**
 * Callback type bound to a login data API response.
 */
private class LoginResponseHolder : ApiResultCallback<ApiResponse<LoginData>>()
