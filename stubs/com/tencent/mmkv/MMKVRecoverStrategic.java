// Stand-in for Tencent MMKV's recover strategy enum (com.tencent:mmkv, not served here).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover,
}
