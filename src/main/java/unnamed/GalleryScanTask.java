package unnamed;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.model.overlay.TextUpdateTask;
import com.software.illusions.unlimited.filmit.utils.FileUtils;

import java.util.List;

/**
 * Background work with a payload, selected by code:
 * 1 LibraryFragment, a media uri and whether it is a video: asks the media scanner to index the
 * file that was moved to the gallery;
 * 2 OverlayText, the lines of the next page and the visibility: renders that page and hands it to
 * the drawing thread, with the open transition.
 */
public final class GalleryScanTask implements Runnable
{
    public final int code;
    public final Object target;
    public final Object value;
    public final boolean flag;

    public GalleryScanTask(int code, Object target, Object value, boolean flag)
    {
        this.code = code;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run()
    {
        switch (code)
        {
            case 1:
            {
                Uri uri = (Uri) value;
                String path = FileUtils.getRealPathFromURI(uri);
                if (TextUtils.isEmpty(path))
                {
                    break;
                }
                String mimeType = flag ? FileUtils.FILE_MIME_TYPE_MP4 : FileUtils.FILE_MIME_TYPE_JPEG;
                MediaScannerConnection.scanFile(FilmItApp.getInstance(), new String[]{path}, new String[]{mimeType}, null);
                break;
            }
            case 2:
            {
                OverlayText text = (OverlayText) target;
                if (!text.isLoaded())
                {
                    break;
                }
                List<String> lines = (List<String>) value;
                Bitmap bitmap = text.renderText(lines, flag);
                text.runOnDrawingThread(new TextUpdateTask(text, bitmap, 1));
                break;
            }
        }
    }
}
