package app.paywall.ads

/**
 * 广告资格判定结果
 */
sealed class AdEligibility {
    /** 有广告服务，有看广告额度 */
    data class Eligible(val payload: Any?) : AdEligibility()

    /** 有广告服务，但广告额度已用完 */
    data class AdEnabledButNoQuota(val payload: Any?) : AdEligibility()

    /** 没有广告服务 */
    data object NoService : AdEligibility()

    /** 未达到广告资格 */
    data object NotEligible : AdEligibility()

    /** 判定失败 */
    data object Failed : AdEligibility()
}
