/*
 * Push SDK callback for binding the user id. It only logs the outcome, and on failure the error
 * code and message are not logged.
 */
package app.login.impl

import app.log.Logger3
import com.alibaba.sdk.android.push.CommonCallback

class PushBindCallback : CommonCallback {
    override fun onFailed(errorCode: String?, errorMessage: String?) {
        Logger3.i("PushInitTask", "LoginServiceImpl bind userid fail")
    }

    override fun onSuccess(response: String?) {
        Logger3.i("PushInitTask", "LoginServiceImpl bind userid success")
    }

}
