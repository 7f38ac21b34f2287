package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

/**
 * MediaStore query with a query-arguments Bundle (selection, sort and pending matching), used by
 * the library on Android 11 and above.
 */
public final class ContentQueries {
    private ContentQueries() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, Bundle queryArgs) {
        return contentResolver.query(uri, projection, queryArgs, null);
    }
}
