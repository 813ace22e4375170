/*
 * Process-wide key-value store for web-page data, backed by the JS_STORE instance from KvManager
 * and reached through a lazily created singleton.
 */
package com.white.light.valvora.jsb.impl

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.KvManager.KvKey
import kvstore.MMKVHolder

/**
 * JSBridge KV 存储
 */
class JbsKV : KeyValueStore() {
    
    companion object {
        @Volatile
        private var instance: JbsKV? = null
        
        fun getInstance(): JbsKV {
            // Double-checked locking on the volatile field ensures that only one instance is
            // created across threads.
            return instance ?: synchronized(this) {
                instance ?: JbsKV().also { instance = it }
            }
        }
    }
    
    override fun getKVInstance(): MMKVHolder {
        return KvManager.getKv(KvKey.JS_STORE)
    }

    fun getStore(key: String): String {
        return getString(key, null) ?: ""
    }

    fun setStore(key: String, value: String) {
        saveString(key, value)
    }

}
