/*
 * StorageKey whose equality and hash come solely from the wrapped File, so equal pathnames match.
 */
package storage

import java.io.File

class FileKey(val file: File) : StorageKey {
    override fun equals(other: Any?): Boolean {
        return other != null && other is FileKey && file == other.file
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }
}
