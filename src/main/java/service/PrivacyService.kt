package service

/** Privacy rules of the user's region. */
interface PrivacyService {
    fun isChinaRegion(): Boolean
}
