/*
 * Acts as a function that opens the configured MMKV instance by id, in single or multi-process
 * mode, with a key built from that id.
 */
package kvstore

import com.tencent.mmkv.MMKV

internal class MMKVInstanceProvider(
    private val multiProcess: Boolean,
    private val mmapId: String,
) : (String) -> MMKV {

    /**
     * The argument is ignored; the constructor's mmapId chooses the instance.
     */
    override fun invoke(unused: String): MMKV {
        val modes = if (multiProcess) {
            MMKV.MULTI_PROCESS_MODE
        } else {
            MMKV.SINGLE_PROCESS_MODE
        }

        // Per-instance encryption key
        val cryptoKey = "encrypt_${mmapId}_key_PLACEHOLDER"

        // Throws IllegalStateException if MMKV has not been initialized yet.
        if (MMKV.getRootDir() == null) {
            error("You should Call MMKV.initialize() first.")
        }

        val mmkv = MMKV.mmkvWithID(mmapId, modes, cryptoKey)
        return mmkv
    }
}
