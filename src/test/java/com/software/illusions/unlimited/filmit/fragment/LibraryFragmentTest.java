/*
 * Tests the library screen against MediaStoreHost, which serves the app's media queries from
 * SQLite. setUp writes small JPEG files into the cache's DCIM folder and adds five rows: two app
 * videos, one app photo, one video under Movies/ and one pending video under the app's hidden
 * folder. Most tests open the library from the main screen's gallery button and wait for loading
 * to finish. They then read the rows both from library.rows and from view holders that have been
 * laid out. Helpers run the looper in 100 ms turns until a condition holds.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.software.illusions.unlimited.filmit.AppStart;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.activity.VideoProductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The library, opened from the main screen's gallery button, on rows in the device's MediaStore.
 * LEGACY graphics: Robolectric's native graphics never end the circular reveal, and the library
 * shows its rows only after the reveal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LibraryFragmentTest {
    /**
     * The app's own relative path. The rows under hidden/ and Movies/ show up in none of the
     * normal-view lists expected here.
     */
    private static final String APP = "DCIM/#FilmIt/";
    /**
     * Expected rows: date headers with the newest first, each followed by its files, and the photo
     * under its own "IMG" header. Names come from the file name's time part, for example
     * VID_20240107_083000.mp4 becomes VID_08:30:00.
     */
    private static final List<String> ALL = Arrays.asList("2024.01.07", "VID_08:30:00", "2024.01.05", "VID_10:15:00", "IMG", "IMG_12:00:00");
    private MediaStoreHost store;
    private File dir;
    /**
     * Row uris kept so tests can check them against the store and against the data of sent
     * intents.
     */
    private Uri video5, video7, photo, hidden;
    private VideoProductionActivity activity;

    @Before
    public void setUp() throws Exception {
        // The provider is registered under MediaStore.AUTHORITY, so the app's content resolver
        // queries reach it.
        store = MediaStoreHost.install();
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        // Both media read permissions are granted up front, so the library's permission checks
        // pass without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Each row points to a real JPEG file, because thumbnails are loaded from the file.
        video5 = add(true, "VID_20240105_101500.mp4", APP, 0);
        video7 = add(true, "VID_20240107_083000.mp4", APP, 0);
        photo = add(false, "IMG_20240105_120000.jpg", APP, 0);
        // This video is outside APP, and no expected list contains it.
        add(true, "VID_20240106_083000.mp4", "Movies/", 0);
        // A pending row (is_pending 1) under the hidden folder. It appears only in the hidden
        // view, and ordinary store queries skip it.
        hidden = add(true, "VID_20240104_070000.mp4", APP + "hidden/", 1);
    }

    @After
    public void tearDown() {
        // Destroys the capture service only if MainScreenHost.start created one. Tests that go
        // through openLibrary leave it null.
        MainScreenHost.tearDown();
    }

    /**
     * Writes a 40x30 JPEG under the given file name and inserts a row pointing at it into the
     * video or images collection. MediaStoreHost.add fills in the duration and size.
     */
    private Uri add(boolean video, String name, String path, int pending) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return store.add(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, path, file, pending);
    }

    /** Runs the main looper, its clock moving on 100 ms a turn, until the condition holds. */
    private static boolean run(BooleanSupplier condition) {
        return AppStart.runUntil(() -> {
            // Each turn moves the looper clock 100 ms, so delayed posts and animations progress
            // between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static <T extends Fragment> T shown(Fragment parent, Class<T> type) {
        T[] found = (T[]) new Fragment[1];
        // The fragment type's simple name is the assert message, so a timeout names the fragment
        // that never appeared.
        assertTrue(type.getSimpleName(), run(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // A match needs a view so that callers can use getView at once. If several match,
                // the last one wins.
                if (type.isInstance(f) && f.getView() != null) found[0] = type.cast(f);
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private LibraryFragment openLibrary() {
        activity = AppStart.launch(AppStart.launcherIntent());
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        // The library opens as a child fragment of the main fragment, which is where shown looks
        // for it.
        main.getView().findViewById(R.id.gallery_button).performClick();
        LibraryFragment library = shown(main, LibraryFragment.class);
        // Rows are read only after the adapter stops loading.
        assertTrue(run(() -> !library.adapter.loading));
        return library;
    }

    /** The library's rows: a date or event header gives its label, a file its shown name. */
    private static List<String> rows(LibraryFragment library) {
        List<String> list = new ArrayList<>();
        // Each row is a Pair whose second member is another Pair. When that inner Pair's second is
        // null the row is a header labelled by its first, otherwise its second is a MediaFile.
        for (Object row : library.rows) {
            Pair item = (Pair) ((Pair) row).second;
            list.add(item.second == null ? (String) item.first : ((LibraryFragment.MediaFile) item.second).displayName);
        }
        return list;
    }

    private static MediaFileViewHolder row(LibraryFragment library, String name) {
        RecyclerView list = library.recyclerView;
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its child views. Only
        // rows that fit on that screen can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof MediaFileViewHolder && ((MediaFileViewHolder) holder).nameView.getText().toString().equals(name)) {
                return (MediaFileViewHolder) holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void confirm(LibraryFragment library) {
        // Presses OK in the confirmation dialog, then waits until no DialogFragment child is left.
        // The wait's result is not checked here.
        shown(library, DialogFragment.class).getView().findViewById(R.id.d_ok_button).performClick();
        run(() -> library.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void listsOwnVideosAndPhotoUnderTheirDates() {
        LibraryFragment library = openLibrary();
        assertEquals(ALL, rows(library));
        RecyclerView list = library.recyclerView;
        // Called only for its layout side effect, so that the list has child views to read.
        row(library, "VID_08:30:00");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Header rows are TextViews themselves, while file rows keep the name in oi_name.
            shown.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.oi_name))).getText().toString());
        }
        assertEquals(ALL, shown);
        // Every row has duration 65000 ms, which is 65 s and is shown as 01:05.
        assertEquals("01:05", ((TextView) row(library, "VID_10:15:00").durationView).getText().toString());
        // The thumbnail comes through glide from the file.
        assertTrue(run(() -> row(library, "IMG_12:00:00").thumbnailView.getDrawable() != null));
    }

    @Test
    public void searchNarrowsTheListAndClosingItShowsAllAgain() {
        LibraryFragment library = openLibrary();
        View search = library.getView().findViewById(R.id.search_view);
        search.performClick();
        // Typing waits until the search field has faded fully in (alpha 1).
        run(() -> library.searchEdit.getAlpha() == 1f);
        // Searching a date keeps that date's whole group: the header, the video, the IMG header
        // and the photo.
        library.searchEdit.getEditText().setText("2024.01.05");
        assertEquals(Arrays.asList("2024.01.05", "VID_10:15:00", "IMG", "IMG_12:00:00"), rows(library));
        // Lowercase "img" still matches IMG, and the date header of the match stays above it.
        library.searchEdit.getEditText().setText("img");
        assertEquals(Arrays.asList("2024.01.05", "IMG", "IMG_12:00:00"), rows(library));
        library.searchEdit.getEditText().setText("nothing");
        assertEquals(Arrays.asList(), rows(library));
        // The search toggle is clicked again only once it is enabled.
        run(() -> search.isEnabled());
        search.performClick();
        // Closing the search hides the field, and the next asserts expect the full list and empty
        // text.
        assertTrue(run(() -> library.searchEdit.getVisibility() == View.GONE));
        assertEquals(ALL, rows(library));
        assertEquals("", library.searchEdit.getEditText().getText().toString());
    }

    @Test
    public void deleteRemovesTheRow() {
        LibraryFragment library = openLibrary();
        row(library, "VID_08:30:00").itemView.findViewById(R.id.oi_delete).performClick();
        confirm(library);
        // Only the confirmed row's store entry is gone, and the other video's entry stays.
        assertNull(store.row(video7));
        assertNotNull(store.row(video5));
        assertEquals(Arrays.asList("2024.01.05", "VID_10:15:00", "IMG", "IMG_12:00:00"), rows(library));
    }

    @Test
    public void makingHiddenFileVisibleClearsItsPendingFlag() {
        LibraryFragment library = openLibrary();
        // The visibility toggle switches to hidden files, where only the pending row under hidden/
        // is expected, under its date 2024.01.04.
        library.getView().findViewById(R.id.visibility_view).performClick();
        assertTrue(run(() -> rows(library).equals(Arrays.asList("2024.01.04", "VID_07:00:00"))));
        View makeVisible = row(library, "VID_07:00:00").itemView.findViewById(R.id.oi_make_visible);
        assertEquals(View.VISIBLE, makeVisible.getVisibility());
        makeVisible.performClick();
        // The hidden view is expected to empty once its only file becomes visible. The wait's
        // result is not checked.
        run(() -> rows(library).isEmpty());
        ContentValues values = store.row(hidden);
        // Making the file visible clears is_pending and moves relative_path from APP plus hidden/
        // to APP itself.
        assertEquals(0, (int) values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(APP, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(Arrays.asList(), rows(library));
    }

    @Test
    public void photoOpensInTheSystemViewerFromThePhotoButtonAndTheLibrary() throws Exception {
        // The device's gallery app views photos.
        ComponentName gallery = new ComponentName("gallery", "gallery.View");
        // A VIEW filter for image/jpeg on the gallery component lets the photo's view intent
        // resolve to an activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        // Taking a photo needs the bound service and the preview surface, so this test uses
        // MainScreenHost.start instead of openLibrary. It keeps the activity for assertViewIntent.
        VideoProductionFragment main = MainScreenHost.start();
        activity = (VideoProductionActivity) main.getActivity();
        assertTrue(run(() -> main.cameraReady));
        main.photoButton.performClick();
        assertTrue(run(() -> main.previewRenderer.photoUri != null));
        Uri taken = main.previewRenderer.photoUri;
        // A camera frame is delivered through the renderer's execute, after which the photo button
        // is expected to carry the taken photo's uri.
        main.previewRenderer.execute(() -> main.previewRenderer.onFrameAvailable(main.previewRenderer.cameraTexture));
        assertTrue(run(() -> taken.equals(main.photoButton.getPhotoUri())));
        // With a photo set, a second click on the photo button is expected to send the view intent
        // for that photo.
        main.photoButton.performClick();
        assertViewIntent(taken);

        main.galleryButton.performClick();
        LibraryFragment library = shown(main, LibraryFragment.class);
        assertTrue(run(() -> !library.adapter.loading));
        row(library, "IMG_12:00:00").itemView.performClick();
        assertViewIntent(photo);
        // The photo goes to the system viewer, and no in-app ViewImageFragment is added.
        assertTrue(library.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ViewImageFragment));
    }

    private void assertViewIntent(Uri uri) {
        Intent[] sent = new Intent[1];
        // Polls the activities the shadow recorded as started. The assignment inside the lambda
        // keeps the intent for the checks below.
        assertTrue(run(() -> (sent[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, sent[0].getAction());
        assertEquals(uri, sent[0].getData());
        assertEquals("image/jpeg", sent[0].getType());
    }

    @Test
    public void openingVideoSendsTheViewIntent() {
        LibraryFragment library = openLibrary();
        row(library, "VID_10:15:00").itemView.performClick();
        Intent[] sent = new Intent[1];
        assertTrue(run(() -> (sent[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, sent[0].getAction());
        assertEquals(video5, sent[0].getData());
        assertEquals("video/mp4", sent[0].getType());
        // The read-uri grant is needed so the viewer app can open the content uri.
        assertTrue((sent[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(library.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MediaPlayerFragment));
    }

    @Test
    public void refusedDeleteAsksForAccessAndDeletesOnceGranted() {
        LibraryFragment library = openLibrary();
        // The PendingIntent becomes the action of the refusal, and the library is expected to
        // launch it with REQUEST_FILE_ACCESS.
        PendingIntent ask = PendingIntent.getActivity(activity, 0, new Intent("ask"), PendingIntent.FLAG_IMMUTABLE);
        // Only the first delete throws, so the row survives the confirm step.
        store.refuseNextDelete = new RecoverableSecurityException(new SecurityException("not owner"), "allow",
                new RemoteAction(Icon.createWithBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), "allow", "allow", ask));
        row(library, "IMG_12:00:00").itemView.findViewById(R.id.oi_delete).performClick();
        confirm(library);
        assertNotNull(store.row(photo));
        assertEquals(LibraryFragment.REQUEST_FILE_ACCESS, Shadows.shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // An OK result for REQUEST_FILE_ACCESS stands for the user allowing access. The library is
        // expected to retry the delete, which now succeeds because the refusal was used up.
        activity.onActivityResult(LibraryFragment.REQUEST_FILE_ACCESS, Activity.RESULT_OK, null);
        assertNull(store.row(photo));
        // With the photo gone, both its IMG header and its row disappear from 2024.01.05.
        assertTrue(run(() -> rows(library).equals(Arrays.asList("2024.01.07", "VID_08:30:00", "2024.01.05", "VID_10:15:00"))));
    }

    @Test
    public void namedEventsGetHeadersAndUndatedNamesGoLast() throws Exception {
        // A file named Wedding_ followed by a date goes under a "Wedding" event header within its
        // date, and the other files of that date then get a "Default" header. A name with no date,
        // such as clip.mp4, is expected last under "undefined", shown without its extension.
        add(true, "Wedding_20240105_091500.mp4", APP, 0);
        add(true, "clip.mp4", APP, 0);
        LibraryFragment library = openLibrary();
        assertEquals(Arrays.asList("2024.01.07", "VID_08:30:00", "2024.01.05", "Wedding", "Wedding_09:15:00",
                "Default", "VID_10:15:00", "IMG", "IMG_12:00:00", "undefined", "clip"), rows(library));
    }
}
