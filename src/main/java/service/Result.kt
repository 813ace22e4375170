package service

/**
 * The coins panel's result: 1 unlocked, 3 the balance falls short, 0 no episode given; when the
 * unlock request fails, the server's error code (-1 without one).
 */
interface Result {
    fun onUnlockResult(code: Int, dramaId: String, chapterId: String)
}
