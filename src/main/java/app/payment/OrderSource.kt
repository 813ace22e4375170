package app.payment

/** The offer an order comes from, sent as the order's order_source. */
enum class OrderSource(val value: String) {
    Paywall("paywall"),
    RechargePage("recharge_page"),
    FirstRecharge("first_recharge"),
    LowestInsert("lowest_insert"),
    VipRecharge("vip_recharge"),
    Incentive("incentive"),
}
