/*
 * Each entry's value is the string PackRepository sends as the order create request's orderSource;
 * a null source sends null.
 */
package app.payment

/** Which offer a purchase comes from (the order's order_source). */
enum class OrderSource(val value: String) {
    Paywall("paywall"),
    RechargePage("recharge_page"),
    FirstRecharge("first_recharge"),
    LowestInsert("lowest_insert"),
    VipRecharge("vip_recharge"),
    Incentive("incentive"),
}
