package app.payment

/** Where a purchase was started (the order's order_from). */
enum class OrderFrom(val value: String) {
    Paywall("paywall"),
    RechargePage("recharge_page"),
    FirstRecharge("first_recharge"),
    LowestInsert("lowest_insert"),
    VipRecharge("vip_recharge"),
    VideoVipEntrance("video_vip_entrance"),
    Incentive("incentive"),
}
