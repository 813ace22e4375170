package video

/**
 * 视频相关设置
 * 用于管理静音状态设置
 */
class VideoSettings {
    // 本次启动会话中的静音设置（不持久化，仅内存缓存）
    var startMuted: Boolean? = null
}
