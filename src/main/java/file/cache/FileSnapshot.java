/*
 * Pairs a file array with an index, both fixed at construction.
 */
package file.cache;

import java.io.File;

public final class FileSnapshot {

    public final File[] files;
    public final int index;

    public FileSnapshot(File[] files, int index) {
        this.files = files;
        this.index = index;
    }
}
