/*
 * Creates, names, renames, moves and deletes the app's photo and video files. On API 29 and above
 * it inserts into MediaStore; below that it uses plain File operations, or a DocumentFile tree
 * when the stored storage path points at a non-primary volume. That stored path drives everything:
 * getGalleryAppPath turns it into a folder through getFolderPath, isSdCard picks the card branch,
 * and resetCustomPath clears it so later calls fall back to GALLERY_APP_PATH. getVideoFileUri
 * stores its title in the shared static videoTitle, which renameFile reads on API 29 and above, so
 * it must run first.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.RawRes;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import unnamed.CameraLog;

public class FileUtils {

    public static final String FILE_DESCRIPTOR_MODE = "w";
    public static final String FILE_IMG_PREFIX_DEFAULT = "IMG_";
    public static final String FILE_MIME_TYPE_JPEG = "image/jpeg";
    public static final String FILE_MIME_TYPE_PNG = "image/png";
    public static final String FILE_MIME_TYPE_MP4 = "video/mp4";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_VIDEO = ".mp4";
    public static final String EXTENSION_PHOTO = EXTENSION_JPG;
    public static final String HIDDEN_FOLDER_FILE_NAME = ".nomedia";
    public static final String FOLDER_NAME = "#FilmIt";
    /**
     * Last title passed to getVideoFileUri; renameFile builds new names from it, so it stays empty
     * until a video URI has been requested.
     */
    public static String videoTitle = "";

    /**
     * True on API 29 (Q) and above, where media goes through MediaStore with relative paths
     * instead of absolute File paths.
     */
    public static boolean NEW_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * On the new API this is a relative path under DCIM ending in a separator, as MediaStore
     * RELATIVE_PATH expects; below it, an absolute path into public external storage.
     */
    public static final String GALLERY_APP_PATH = (NEW_API ? Environment.DIRECTORY_DCIM :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()) + File.separator + FOLDER_NAME + File.separator;
    /**
     * Hidden subfolder of the gallery folder; its name starts with a dot only below API 29, and
     * the .nomedia file marks it on every version.
     */
    public static final String GALLERY_APP_PATH_HIDDEN = GALLERY_APP_PATH + (NEW_API ? "hidden" : ".hidden") + File.separator;

    /**
     * Creates the .nomedia marker in the hidden folder if it is missing, so media scanners skip
     * that folder. The folder must already exist, which createImageUri and createVideoUri ensure
     * by calling mkdirs first. A failure is reported to Crashlytics and otherwise ignored.
     */
    public static void createNoMediaFile() {
        File noMediaFile = new File(GALLERY_APP_PATH_HIDDEN + HIDDEN_FOLDER_FILE_NAME);
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Can't create noMediaFile"));
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the MediaStore volume names to try, in order. The default order is primary external,
     * then external. When a card path is set on API 29+, each external volume not already listed
     * is put at the front, so inserts try the card volume first.
     */
    public static ArrayList getStorageVolumeNames() {
        ArrayList volumeNames = new ArrayList();
        volumeNames.add(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        volumeNames.add(MediaStore.VOLUME_EXTERNAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(FilmItApp.getInstance());
            boolean hasAddedDriver = false;
            if (isSdCard()) {
                for (String name : externalVolumeNames) {
                    if (!volumeNames.contains(name)) {
                        volumeNames.add(0, name);
                        hasAddedDriver = true;
                    }
                }
                // A card path is set but no extra volume exists, so the setting is cleared and
                // later calls use primary storage.
                if (!hasAddedDriver) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("SdCard Not Found"));
                    resetCustomPath();
                }
            }
        }
        return volumeNames;
    }

    public static Uri createImageUri(String fileName) {
        boolean saveToHiddenFolder = FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder();
        File galleryFolder = new File(saveToHiddenFolder ? GALLERY_APP_PATH_HIDDEN : getGalleryAppPath());
        if (!galleryFolder.exists()) {
            galleryFolder.mkdirs();
        }
        if (saveToHiddenFolder) {
            createNoMediaFile();
        }
        final File photo = new File(galleryFolder.getPath() + File.separator + fileName);
        try {
            boolean isSDCard = isSdCard();
            if (isSDCard) {
                try {
                    // If the tree cannot be opened or the file cannot be created, the custom path
                    // is cleared and the call repeats. isSdCard is then false, so the retry goes
                    // straight to the File branch and the recursion stops after one level.
                    DocumentFile externalFile = DocumentFile.fromTreeUri(FilmItApp.getInstance(), Uri.parse(FilmItApp.getSettings().getUiSettings().getStoragePath()));
                    DocumentFile newFile = externalFile.createFile(FILE_MIME_TYPE_JPEG, fileName);
                    return newFile.getUri();
                } catch (Throwable e) {
                    resetCustomPath();
                    e.printStackTrace();
                    return createImageUri(fileName);
                }
            }
            // createNewFile returns false when the name is already taken, so an existing file is
            // never reused.
            if (!photo.createNewFile()) {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(photo);
    }

    /**
     * Finishes a recording. On API 29+ a manual stop clears IS_PENDING so the item becomes
     * visible, while isAuto leaves the flag unchanged. Below API 29 a manual stop asks the media
     * scanner to index the file, and isAuto skips that.
     */
    public static void closeVideoUri(Uri mUri, boolean isAuto) {
        if (NEW_API) {
            ContentValues values = new ContentValues();
            if (!isAuto) {
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
            }
            if (mUri != null) {
                FilmItApp.getInstance().getContentResolver().update(mUri, values, null, null);
            }
        } else if (!isAuto) {
            FilmItApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri));
        }
    }

    public static Uri createVideoUri(String videoTitle, boolean saveToHiddenFolder) {
        String fileName = videoTitle + EXTENSION_VIDEO;
        File galleryFolder = new File(saveToHiddenFolder ? GALLERY_APP_PATH_HIDDEN : getGalleryAppPath());
        if (!galleryFolder.exists()) {
            galleryFolder.mkdirs();
            if (!galleryFolder.exists()) {
                CameraLog.recordMessage("!galleryFolder.exists()", FirebaseCrashlytics.getInstance());
            }
        }
        if (saveToHiddenFolder) {
            createNoMediaFile();
        }
        if (!galleryFolder.exists()) {
            return null;
        }
        File video = new File(galleryFolder.getPath() + File.separator + fileName);
        try {
            boolean isRemovableSDCard = isSdCard();
            if (isRemovableSDCard) {
                try {
                    // Same fallback as createImageUri: on any failure the card path is cleared,
                    // and the retry takes the File branch.
                    DocumentFile externalFile = DocumentFile.fromTreeUri(FilmItApp.getInstance(), Uri.parse(FilmItApp.getSettings().getUiSettings().getStoragePath()));
                    DocumentFile newFile = externalFile.createFile(FILE_MIME_TYPE_MP4, fileName);
                    return newFile.getUri();
                } catch (Throwable e) {
                    e.printStackTrace();
                    resetCustomPath();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return createVideoUri(videoTitle, saveToHiddenFolder);
                }
            }
            // False means a file of that name already exists, so null is returned rather than
            // overwriting it.
            if (!video.createNewFile()) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("!videoFile.createNewFile()"));
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CameraLog.recordMessage("getVideoUriOldApi error", FirebaseCrashlytics.getInstance());
            return null;
        }
        return Uri.fromFile(video);
    }

    /**
     * On API 29+ it returns the exception from a failed resolver delete and null on success. Below
     * API 29 it deletes the file at the URI path and returns null whatever the outcome.
     */
    public static Exception deleteMediaFile(Uri uri) {
        if (NEW_API) {
            try {
                FilmItApp.getInstance().getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        } else {
            File videoFile = new File(uri.getPath());
            try {
                videoFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Makes a URI shareable with other apps. On API 24 to 29, or on any API from 24 when
     * forceProvider is set, a non-content URI outside a card path becomes a FileProvider URI under
     * the authority <package>.provider. Content URIs and card paths pass through unchanged. It
     * returns null for null input or when FileProvider rejects the file.
     */
    public static Uri getExternalUri(Context context, Uri uri, boolean forceProvider) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || forceProvider)) {
            try {
                if (!isSdCard() && !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    String authority = context.getApplicationContext().getPackageName() + ".provider";
                    File file = new File(uri.getPath());
                    uri = FileProvider.getUriForFile(context, authority, file);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
            return uri;
        } else {
            return uri;
        }
    }


    /**
     * Queries the resolver for the display name, falling back to the URI path when no cursor comes
     * back. Only the last segment is returned, e.g. /DCIM/#FilmIt/clip.mp4 gives clip.mp4; an
     * empty result is returned as is.
     */
    public static String getFileNameFromUri(final Uri uri) {
        String result = "";
        Cursor cursor = FilmItApp.getInstance().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (idx != -1) {
                result = cursor.getString(idx);
            }
            cursor.close();
        }
        if (!TextUtils.isEmpty(result)) {
            return new File(result).getName();
        } else {
            return result;
        }
    }

    /**
     * Extracts directory path from passed tree uri.
     * - returns the full storage path below api 29
     * - returns the path inside the volume on api 29 and above
     * Other uris are returned as their plain path.
     */

    public static String getFolderPath(Uri uri) {
        String path;
        if (uri == null) {
            return "";
        } else {
            path = uri.getPath();
            // getPath yields decoded tree paths such as /tree/primary:DCIM/Clips; any other path
            // is returned unchanged.
            if (path.startsWith("/tree/")) {
                String treePath = path.replace("/tree/", "");
                // Primary storage keeps the text after the last colon. Below API 29 it prefixes
                // the emulated root, e.g. primary:DCIM/Clips becomes
                // /storage/emulated/0/DCIM/Clips. API 29+ keeps DCIM/Clips as a relative path.
                if (treePath.startsWith("primary:")) {
                    if (treePath.replace("primary", "").contains(":")) {
                        String[] pathArray = treePath.split(":");
                        path = pathArray[pathArray.length - 1];
                        if (!NEW_API) {
                            path = "/storage/emulated/0/" + path;
                        }
                    }
                } else {
                    // For other volumes, the text before the first colon names the volume. For
                    // example, CARD:Movies becomes /storage/CARD/Movies below API 29 and Movies on
                    // API 29+.
                    if (treePath.contains(":")) {
                        String[] pathArray = treePath.split(":");
                        String targetPath = pathArray[0];
                        path = pathArray[pathArray.length - 1];
                        if (!NEW_API) {
                            path = "/storage/" + targetPath + "/" + path;
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * Returns the folder for new media: the stored tree URI converted by getFolderPath with a
     * separator appended. It returns GALLERY_APP_PATH when no path is set or parsing throws. The
     * result feeds File paths below API 29 and RELATIVE_PATH values on API 29+.
     */
    public static String getGalleryAppPath() {
        String result = "";
        try {
            result = FilmItApp.getSettings().getUiSettings().getStoragePath();
            if (!TextUtils.isEmpty(result)) {
                Uri uri = Uri.parse(result);
                result = getFolderPath(uri);
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            result = result + File.separator;
            return result;
        } else {
            return GALLERY_APP_PATH;
        }
    }

    /**
     * Builds a view intent typed as MP4 or JPEG. On API 24+ it also adds read and persistable
     * grant flags; the data and type are set the same way on every version.
     */
    public static Intent getOpenMediaInGallery(Uri uri, boolean isVideo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimetype = isVideo ? FILE_MIME_TYPE_MP4 : FILE_MIME_TYPE_JPEG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(uri, mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent.setDataAndType(uri, mimetype);
        }
        return intent;
    }

    /**
     * Drops the extension after the last dot, e.g. "clip.mp4" becomes "clip". Names without a dot,
     * or starting with their only dot, are kept whole.
     */
    public static String removeExtension(String name) {
        int extensionStart = name.lastIndexOf('.');
        return extensionStart > 0 ? name.substring(0, extensionStart) : name;
    }

    /**
     * File URIs return their last path segment; other URIs are queried for
     * OpenableColumns.DISPLAY_NAME. Any failure, including a null cursor or a missing column,
     * yields an empty string, and a non-null cursor is closed in finally.
     */
    public static String getOpenableFileNameByUri(Uri uri) {
        String fileName = "";
        Cursor cursor = null;
        try {
            if (isLocalUri(uri)) {
                return uri.getLastPathSegment();
            }
            cursor = FilmItApp.getInstance().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            fileName = cursor.getString(columnIndex);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    public static Uri getPhotoFileUri() {
        String channelTitle = FilmItApp.getSettings().getUiStreaming().getCaptureConfig().getChannel().getTitle();
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. With channel Live
        // the name becomes IMG_Live_<timestamp>, and a channel title containing VID_ gives just
        // IMG_<timestamp>.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (!channelTitle.contains("VID_")) {
            channelTitle = "IMG_" + channelTitle + "_";
        } else {
            channelTitle = "IMG_";
        }
        String title = channelTitle + timeStamp;
        // On API 29+ the image is inserted into MediaStore on each volume in turn; below that, the
        // file is created directly through createImageUri.
        if (NEW_API) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, title);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, title + EXTENSION_JPG);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, FILE_MIME_TYPE_JPEG);
            boolean saveToHiddenFolder = FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder();
            if (saveToHiddenFolder) {
                // Photos saved to the hidden folder are inserted as pending.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            ArrayList volumes = getStorageVolumeNames();
            Uri photoUri = null;
            Iterator it = volumes.iterator();
            while (it.hasNext()) {
                String volume = (String) it.next();
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, saveToHiddenFolder ? GALLERY_APP_PATH_HIDDEN : getGalleryAppPath());
                try {
                    photoUri = FilmItApp.getInstance().getContentResolver().insert(MediaStore.Images.Media.getContentUri(volume), contentValues);
                } catch (Throwable e) {
                    // A throwing insert stores its message on the session and moves on to the next
                    // volume. A non-throwing insert is returned at once even if null, and null is
                    // returned if every volume throws.
                    FilmItApp.getSession().setAllowedFolders(e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                return photoUri;
            }
            return photoUri;
        } else {
            return createImageUri(title + EXTENSION_JPG);
        }
    }

    /**
     * Reads the DATA column for an absolute path, falling back to the URI path when no cursor
     * comes back. It returns an empty string when the column is absent.
     */
    public static String getRealPathFromURI(Uri uri) {
        String path = "";
        Cursor cursor = FilmItApp.getInstance().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (idx != -1) {
                path = cursor.getString(idx);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Records title in videoTitle for renameFile. On API 29+ it inserts a pending MP4, trying
     * volumes in order and returning the first insert that does not throw, or null if all throw.
     * Below API 29 it delegates to createVideoUri.
     */
    public static Uri getVideoFileUri(String title) {
        boolean saveToHiddenFolder = FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder();
        videoTitle = title;
        Uri videoUri = null;
        if (NEW_API) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.TITLE, title);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, title + EXTENSION_VIDEO);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, FILE_MIME_TYPE_MP4);
            // The item stays pending until closeVideoUri or moveToGallery sets IS_PENDING to 0, so
            // other apps do not see a partly written file.
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            ArrayList volumes = getStorageVolumeNames();
            Iterator it = volumes.iterator();
            while (it.hasNext()) {
                String volume = (String) it.next();
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, saveToHiddenFolder ? GALLERY_APP_PATH_HIDDEN : getGalleryAppPath());
                try {
                    videoUri = FilmItApp.getInstance().getContentResolver().insert(MediaStore.Video.Media.getContentUri(volume), contentValues);
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    continue;
                }
                return videoUri;
            }
        } else {
            videoUri = createVideoUri(title, saveToHiddenFolder);
        }
        return videoUri;
    }

    /**
     * Anything that is neither a file URI nor from the remote authority counts as a gallery URI.
     */
    public static boolean isGalleryUri(Uri uri) {
        return !isRemoteUri(uri) && !isLocalUri(uri);
    }

    public static boolean isLocalUri(Uri uri) {
        return uri.getScheme().contains("file");
    }

    public static boolean isRemoteUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    /**
     * A card path is any non-empty stored path that lacks the text primary. The hidden-folder
     * setting overrides this, since hidden media is written under GALLERY_APP_PATH_HIDDEN.
     */
    public static boolean isSdCard() {
        if (FilmItApp.getSettings().getUiSettings().isSaveToHiddenMediaFolder()) {
            return false;
        }
        String path = FilmItApp.getSettings().getUiSettings().getStoragePath();
        return !TextUtils.isEmpty(path) && !path.contains("primary");
    }

    /**
     * On API 29+ it sets RELATIVE_PATH and clears IS_PENDING in one update and returns the input
     * URI. Below that, it renames the file into getGalleryAppPath and triggers a media scan,
     * returning the new file URI, or the input URI if the rename fails.
     */
    public static Uri moveToGallery(Uri inputUri) {
        if (NEW_API) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Video.Media.RELATIVE_PATH, getGalleryAppPath());
            cv.put(MediaStore.Video.Media.IS_PENDING, 0);
            FilmItApp.getInstance().getContentResolver().update(inputUri, cv, null, null);
        } else {
            File sourceFile = new File(inputUri.getPath());
            File destinationFile = new File(getGalleryAppPath() + File.separator + sourceFile.getName());
            boolean successful = sourceFile.renameTo(destinationFile);
            if (successful) {
                inputUri = Uri.fromFile(destinationFile);
                FilmItApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, inputUri));
            }
        }
        return inputUri;
    }

    /**
     * Reads a raw resource line by line, ending every line with CRLF whatever its original ending.
     * On a missing resource or a read error it returns whatever was read so far, possibly an empty
     * string.
     */
    public static String readTextFromRaw(Context context, @RawRes int textId) {
        StringBuilder body = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(textId);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\r');
                body.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
        return body.toString();
    }

    /**
     * Appends _<index> to a video's name. On API 29+ the name comes from videoTitle, e.g. VID_1
     * with index 2 gives VID_1_2.mp4. Below API 29 the file's own path is used, so /x/VID_1.mp4
     * becomes /x/VID_1_2.mp4, and the URI changes only if the rename succeeds.
     */
    public static Uri renameFile(Uri uri, int index) {
        String fileName;
        if (NEW_API) {
            ContentValues cv = new ContentValues();
            fileName = videoTitle + "_" + index;
            cv.put(MediaStore.Video.Media.TITLE, fileName);
            cv.put(MediaStore.Video.Media.DISPLAY_NAME, fileName + EXTENSION_VIDEO);
            FilmItApp.getInstance().getContentResolver().update(uri, cv, null, null);
        } else {
            File oldFile = new File(uri.getPath());
            fileName = oldFile.getAbsolutePath().replace(EXTENSION_VIDEO, "") + "_" + index + EXTENSION_VIDEO;
            File newFile = new File(fileName);
            boolean successful = oldFile.renameTo(newFile);
            if (successful) {
                uri = Uri.fromFile(newFile);
            }
        }
        return uri;
    }

    /**
     * After this, isSdCard returns false and getGalleryAppPath falls back to GALLERY_APP_PATH.
     */
    public static void resetCustomPath() {
        FilmItApp.getSettings().getUiSettings().setStoragePath("");
    }

}
