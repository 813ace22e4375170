// Stand-in for Tencent MMKV's error-handler interface (com.tencent:mmkv, not served here).
package com.tencent.mmkv;

/**
 * Unlike MMKV's own MMKVHandler, this one lacks the log-redirecting methods wantLogRedirecting and
 * mmkvLog.
 */
public interface MMKVHandler {
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);
}
