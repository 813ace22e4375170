/*
 * Two thin static forwards. One seeks a MediaPlayer to the sync frame at or after a position; the
 * other creates a symbolic link through java.nio.file.Files with the given attributes.
 */
package app.player;

import android.media.MediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public final class SeekUtils {
    public static void seekNextSync(MediaPlayer mediaPlayer, long position) {
        mediaPlayer.seekTo(position, MediaPlayer.SEEK_NEXT_SYNC);
    }

    public static void createSymbolicLink(Path link, Path target, FileAttribute[] attrs) throws IOException {
        Files.createSymbolicLink(link, target, attrs);
    }
}
