/*
 * Turns an elapsed playback time into the frame to show and the time that frame ends, using each
 * frame's duration from the provider. Both lookups first call computeTotalDuration, which sums
 * every duration once and caches the sum in totalDuration. A nonzero loopCount ends playback after
 * that many loops, and then both return -1.
 */
package animation

import frames.AnimationInfo
import frames.FrameProvider

class FrameTimer(animationInformation: AnimationInfo) {

    private val info: FrameProvider = animationInformation

    // -1 until the duration has been computed
    var totalDuration: Long = -1

    fun frameIndexAt(time: Long): Int {
        val loopDuration = computeTotalDuration()

        var duration: Long = 0
        var frame = 0

        if (loopDuration == 0L) {
            // first frame whose cumulative duration is positive, else the last frame
            do {
                duration += info.getFrameDuration(frame)
                frame++
            } while (duration <= 0 && frame < info.frameCount)

            return frame - 1
        }

        // Counts whole loops elapsed. With a loop of 150 and loopCount 2, time 300 gives 2, so
        // playback is over.
        if (info.loopCount != 0 && time / loopDuration >= info.loopCount) {
            return -1
        }

        val playTime = (time % loopDuration)

        // Adds durations until the running sum passes playTime. Durations 100 and 50 with playTime
        // 120 stop at a sum of 150, which returns frame 1.
        do {
            duration += info.getFrameDuration(frame)
            frame++
        } while (playTime >= duration)

        return frame - 1
    }

    fun computeTotalDuration(): Long {
        if (totalDuration != -1L) return totalDuration

        totalDuration = 0
        (0 until info.frameCount).forEach { i ->
            totalDuration += info.getFrameDuration(i)
        }
        return totalDuration
    }

    fun frameStartAt(time: Long): Long {
        val loopDuration = computeTotalDuration()
        var duration: Long = 0

        if (loopDuration == 0L || (info.loopCount != 0 && time / loopDuration >= info.loopCount)) {
            return -1
        }

        val playTime = time % loopDuration

        var i = 0
        while (i < info.frameCount && duration <= playTime) {
            duration += info.getFrameDuration(i).toLong()
            i++
        }
        return (duration - playTime) + time
    }
}
