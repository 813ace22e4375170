// Stand-in for the Aliyun video player SDK's InfoCode (not served).
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown, LoopingStart, BufferedPosition, CurrentPosition, AutoPlayStart, CurrentDownloadSpeed,
    LocalCacheLoaded, NetworkRetry, DemuxerSegmentOpenFailed, LongLoadingStopMsg
}
