/*
 * Each entry's value is the lowercase string reported as the entrance; PaywallPresenter always
 * reports Paywall.
 */
package app.payment

/** The screen a product list is shown on, reported as the events' entrance. */
enum class ReportEntrance(val value: String) {
    Paywall("paywall"),
    RechargePage("recharge_page"),
    VideoPop("video_pop"),
    PersonalPage("personal_page"),
    VideoVipEntrance("video_vip_entrance"),
    AltUnlockPanel("alt_unlock_panel"),
    HomeDiscountPopup("home_discount_popup"),
}
