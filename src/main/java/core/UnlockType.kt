/*
 * Lists the two ways an episode's price may be paid.
 */
package core

/** What the paywall's price is paid with: coins and vouchers, or coins only. */
enum class UnlockType {
    COIN_AND_VOUCHER,
    COIN,
}
