package app.network

import app.rx.Function
import com.white.light.valvora.network.NetworkRxUtils

/**
 * 通过 NetworkRxUtils 转换网络异常
 */
class ErrorMapper : Function<Throwable, Throwable> {
    /**
     * Passes every error straight to NetworkRxUtils.mapError.
     */
    override fun apply(throwable: Throwable): Throwable {
        return NetworkRxUtils.mapError(throwable)
    }
}
