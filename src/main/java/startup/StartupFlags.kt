package startup

/** Flags of the app's start that hold once per process. */
object StartupFlags {
    /** Set when the discover feed's skeleton first shows, so skeleton_show is reported once. */
    @Volatile
    var skeletonShown = false
}
