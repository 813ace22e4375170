/*
 * Saves a string, long, double and boolean through SimpleConfigStore, reads them back both through
 * the store and through a separate MMKV handle on the "simple_config" ID, and checks that saving a
 * null string removes that key.
 */
package com.white.light.valvora

import com.tencent.mmkv.MMKV
import device.SimpleConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A store opened at the app's start keeps what it is given, through MMKV's stand-in. */
@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {
    @Test
    fun valuesRoundTripAndNullRemoves() {
        val store = SimpleConfigStore()
        store.saveString("name", "valvora")
        store.saveLong("count", 7L)
        store.saveDouble("ratio", 0.25)
        store.saveBoolean("seen", true)

        // A second handle on the same instance reads what the first wrote.
        assertEquals("valvora", MMKV.mmkvWithID("simple_config").decodeString("name", null))
        assertEquals(7L, store.getLong("count", 0L))
        // A delta of 0.0 requires exact equality, which holds because 0.25 is stored exactly in
        // binary floating point.
        assertEquals(0.25, store.getDouble("ratio", 0.0), 0.0)
        assertEquals(true, store.getBoolean("seen", false))

        // A null value deletes the key instead of storing something, so contains turns false and
        // the default comes back.
        store.saveString("name", null)
        assertFalse(store.contains("name"))
        assertNull(store.getString("name", null))
    }
}
