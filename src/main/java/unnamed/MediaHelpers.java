/*
 * Thin static wrappers over platform and java.nio calls: creating an MP4 muxer, starting a
 * foreground service, building relative paths, seeking a player and creating symbolic links.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMuxer;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

public abstract class MediaHelpers
{
    public static MediaMuxer createMuxer(FileDescriptor fd) throws IOException
    {
        // Output format 0 is MUXER_OUTPUT_MPEG_4.
        return new MediaMuxer(fd, 0);
    }

    public static FileSystemException newDeleteFailure()
    {
        // Returns the exception rather than throwing it; the caller throws it and attaches the
        // per-file failures as suppressed exceptions.
        return new FileSystemException("Failed to delete one or more files. See suppressed exceptions for details.");
    }

    public static void startForegroundIntent(Context context, Intent intent)
    {
        context.startForegroundService(intent);
    }

    public static Path relativePath(String[] strArr)
    {
        // An empty first element adds nothing, so {"a","b"} yields a/b.
        return Paths.get("", strArr);
    }

    public static void seekClosest(MediaPlayer mediaPlayer, long offset)
    {
        // Offset is in milliseconds; mode 3 is SEEK_CLOSEST, so playback lands on the nearest
        // frame, not a sync frame.
        mediaPlayer.seekTo(offset, 3);
    }

    public static Path relativeParentPath(String[] strArr)
    {
        // {"a","b"} yields ../a/b.
        return Paths.get("..", strArr);
    }

    public static void createSymlink(Path path, Path path2, FileAttribute[] fileAttributeArr) throws IOException
    {
        Files.createSymbolicLink(path, path2, fileAttributeArr);
    }
}
