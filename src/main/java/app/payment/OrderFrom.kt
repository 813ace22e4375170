package app.payment

/** Where an order was started, sent as the order's order_from and in the recharge reports. */
enum class OrderFrom(val value: String) {
    Paywall("paywall"),
    RechargePage("recharge_page"),
    FirstRecharge("first_recharge"),
    LowestInsert("lowest_insert"),
    VipRecharge("vip_recharge"),
    Incentive("incentive"),
    VideoVipEntrance("video_vip_entrance"),
}
