/*
 * Wraps a single MMKV instance so that stores can pass it around.
 */
package kvstore

import com.tencent.mmkv.MMKV

class MMKVHolder(val kv: MMKV)
