/*
 * A Runnable whose behaviour depends on kind. Kind 0 takes an AssetPackManager and sweeps its
 * PackStorage in three passes. First it deletes version directories whose stale.tmp marker is
 * older than STALE_THRESHOLD_MS. Next it marks and tidies each pack directory, and last it prunes
 * the _tmp directory. Any other kind treats target as a ResultHolder and reports success to its
 * completer.
 */
package oblanex;

import results.ResultHolder;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public final class CleanupTask
        implements Runnable {
    public final int kind;
    public final Object target;

    public CleanupTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AssetPackManager manager = (AssetPackManager) this.target;
                PackStorage storage = manager.storage;

                Iterator dirs;
                for (dirs = storage.getPackDirectories().iterator(); dirs.hasNext(); ) {
                    File packDir = (File) dirs.next();
                    if (packDir.listFiles() != null) {
                        for (File versionDir : packDir.listFiles()) {
                            File marker = new File(versionDir, "stale.tmp");
                            // Only marked directories age out: this loop never removes a version
                            // directory without stale.tmp, whatever its age.
                            if (marker.exists() && System.currentTimeMillis() - marker.lastModified() > PackStorage.STALE_THRESHOLD_MS) {
                                PackStorage.deleteRecursively(versionDir);
                            }
                        }
                    }
                }

                // This pass runs after the deletion pass, so the markers it creates carry a fresh
                // modification time and can expire only in a later run.
                for (dirs = storage.getPackDirectories().iterator(); dirs.hasNext(); ) {
                    File packDir = (File) dirs.next();
                    if (packDir.listFiles() != null) {
                        PackStorage.cleanUp(packDir);
                        long stamp = PackStorage.computeStamp(packDir, false);
                        // When the computed stamp differs from timeSource, a stale.tmp marker goes
                        // into the subdirectory named by the stamp. If writing it fails, the
                        // failure is logged and the pass continues.
                        if (storage.timeSource.get() != stamp) {
                            File marker = new File(new File(packDir, String.valueOf(stamp)), "stale.tmp");

                            try {
                                marker.createNewFile();
                            } catch (IOException e) {
                                PackStorage.LOG.warn("Could not write staleness marker.");
                            }
                        }

                        for (File versionDir : packDir.listFiles()) {
                            PackStorage.cleanUp(versionDir);
                        }
                    }
                }

                if (new File(storage.getBaseDir(), "_tmp").exists()) {
                    for (File tmpEntry : new File(storage.getBaseDir(), "_tmp").listFiles()) {
                        // Entries older than TMP_THRESHOLD_MS are deleted whole; newer ones get
                        // cleanUp instead.
                        if (System.currentTimeMillis() - tmpEntry.lastModified() > PackStorage.TMP_THRESHOLD_MS) {
                            PackStorage.deleteRecursively(tmpEntry);
                        } else {
                            PackStorage.cleanUp(tmpEntry);
                        }
                    }
                }
                return;
            // Every kind other than 0, for example 1, lands here.
            default:
                ((ResultHolder) this.target).completer.onSuccess();
                return;
        }
    }
}
