/*
 * Suspends until the activity repository returns its config and passes that value through untyped.
 */
package app.activity.ball

import activity.ActivityRepository

class ActivityConfigLoadContinuation {

    suspend operator fun invoke(): Any? {
        return ActivityRepository.getActivityConfig()
    }
}
