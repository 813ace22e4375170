package app.network

import io.reactivex.rxjava3.functions.Function
import com.white.light.valvora.network.NetworkRxUtils

/**
 * 通过 NetworkRxUtils 转换网络异常
 */
class ErrorMapper : Function<Throwable, Throwable> {
    /**
     * Maps every error through NetworkRxUtils.toHttpError and passes on its exception.
     */
    override fun apply(throwable: Throwable): Throwable {
        return NetworkRxUtils.toHttpError(throwable).exception
    }
}
