package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

/**
 * MediaStore query with a query-arguments Bundle (sort and pending matching), used by the hidden
 * gallery on Android 11 and above.
 */
public final class MediaStoreQueries {
    private MediaStoreQueries() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, Bundle queryArgs) {
        return contentResolver.query(uri, projection, queryArgs, null);
    }
}
