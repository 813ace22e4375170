package retention

/** The sticky retention panel's name for the ad-quota payload of an eligibility result. */
typealias RetentionInfo = adquota.QuotaPayload
