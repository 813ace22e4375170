/*
 * Reads the subscribe style number from the A/B test values, with 0 as the default.
 */
package adapter

import com.white.light.valvora.abtest.AbTestManager

class SubscribeStyleProvider : Function0<Int> {
    override fun invoke(): Int {
        return AbTestManager.getValue("paywalls_subscribe_style", 0, true) as Int
    }
}
