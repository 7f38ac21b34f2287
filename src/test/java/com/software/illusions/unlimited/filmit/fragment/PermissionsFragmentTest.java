/*
 * One test that walks from the main screen to settings and into the library through its
 * hidden-files entry, all using the UiSteps helpers. It reads the permission request the library
 * made and answers it with a denial of both permissions. It then waits for the library to leave.
 * The checks are that the denial is noted on the library, is not saved as permanent in the
 * settings, and that the settings screen is still the child shown on the main screen.
 */
package com.software.illusions.unlimited.filmit.fragment;

import static com.software.illusions.unlimited.filmit.fragment.UiSteps.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.content.pm.PackageManager;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsFragmentTest {

    /**
     * Settings -> view hidden files: the library asks for media reading on resume; a refusal closes
     * it (it does not track permanent refusal) and leaves the settings screen.
     */
    @Test
    public void refusedMediaPermissionClosesTheLibrary() {
        VideoProductionFragment main = start();
        SettingsFragment settings = openSettings(main);
        settings.getView().findViewById(R.id.view_hidden_files_item).performClick();
        LibraryFragment library = shown(settings, LibraryFragment.class);

        // The request the library made on resume is the one the activity's shadow recorded last.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(library.getActivity()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);

        // Denying both entries, in request order, answers the library's own request code.
        library.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The library's removal is asynchronous, so the test waits for it instead of checking at
        // once.
        assertTrue(advanceUntil(() -> child(settings, LibraryFragment.class) == null));
        assertTrue(library.permissionDeniedPending);
        assertFalse(FilmItApp.getSettings().isPermissionDeniedForever());
        // The same settings instance is still shown, so only the library closed.
        assertSame(settings, child(main, SettingsFragment.class));
    }
}
