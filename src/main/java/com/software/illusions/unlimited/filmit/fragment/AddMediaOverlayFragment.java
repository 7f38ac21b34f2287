/*
 * Base for overlay editors whose content is picked from the device. It launches a system picker,
 * receives the result in onActivityResult and hands the chosen URI to the subclass's
 * onContentPicked. The ordinal of the subclass's getRequestCode is used both to start the picker
 * and to match its result. pickerLaunched records that the document picker has been used, and
 * loading keeps the add/change button hidden while content is being fetched.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayAudio;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayLeaderboard;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayPdf;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayScoreboard;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayVideo;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.ActionItem;

public abstract class AddMediaOverlayFragment extends AddOverlayFragment {
    protected static final String CONTENT_TYPE_AUDIO;
    protected static final String CONTENT_TYPE_IMAGE;
    protected static final String CONTENT_TYPE_LEADERBOARD;
    protected static final String CONTENT_TYPE_PDF;
    protected static final String CONTENT_TYPE_SCOREBOARD;
    protected static final String CONTENT_TYPE_VIDEO;
    protected ActionItem addContentItem;

    protected boolean loading;
    /**
     * Set by createPickIntent. Once true, pickContent always uses the document picker, and an OK
     * result without a usable URI shows an error instead of relaunching.
     */
    public boolean pickerLaunched;

    static {
        CONTENT_TYPE_VIDEO = "video/*";
        CONTENT_TYPE_IMAGE = "image/*";
        CONTENT_TYPE_AUDIO = "audio/*";
        CONTENT_TYPE_PDF = "application/pdf";
        CONTENT_TYPE_SCOREBOARD = "scoreboard/*";
        CONTENT_TYPE_LEADERBOARD = "leaderboard/*";
    }

    /**
     * Builds an ACTION_OPEN_DOCUMENT intent for openable content. Multiple selection is allowed
     * only for plain image overlays, not their video or PDF subtypes, and only when the slideshow
     * feature is enabled.
     */
    public final Intent createPickIntent(Uri uri, String contentType) {
        pickerLaunched = true;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(uri, contentType);

        if (this.overlay instanceof OverlayImage && !(this.overlay instanceof OverlayVideo) && !(this.overlay instanceof OverlayPdf) && isFeatureEnabled(PurchaseFragment.Feature.SLIDESHOW)) {
            Toast.makeText(FilmItApp.getInstance(), ResourcesUtils.getString(R.string.description_slideshow), Toast.LENGTH_SHORT).show();
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // On API 29+ the grant flags match the persistUriPermission call made after the result.
        if (Build.VERSION.SDK_INT >= 29) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Keeps read access to the URI beyond this session. A provider that did not grant a
     * persistable permission throws here; the error is printed and ignored.
     */
    public final void persistUriPermission(Uri uri) {
        try {
            if (hasActivity()) {
                getAttachedActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the UI before notifying the listener, so the screen reflects the new content.
     */
    public void handlePickContentSelection() {
        updateUi();
        if (listener != null) {
            listener.onOverlayConfigurationChanged(overlay);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        ClipData clip;
        ClipData.Item item;
        int i;
        Uri uri;

        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK) {
            // Results for other request codes skip straight to the fallback below.
            if (requestCode == getRequestCode().ordinal()) {
                // A single URI from getData takes precedence over ClipData. It is handed to the
                // subclass first, then persisted, and then the image overlay's URI list is
                // cleared, so a single pick replaces an earlier slideshow.
                if (!(resultData == null || (uri = resultData.getData()) == null)) {
                    onContentPicked(uri);
                    if (Build.VERSION.SDK_INT >= 29) {
                        persistUriPermission(uri);
                    }
                    // clear uris
                    try {
                        if (overlay instanceof OverlayImage) {
                            ((OverlayImage) overlay).clearUris();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Multi-select: the list is rebuilt from every clip item, each of which is
                // persisted. Three images give three addUri calls, and then onContentPicked
                // receives the first one.
                if (!(resultData == null || (clip = resultData.getClipData()) == null || clip.getItemCount() <= 0)) {
                    // clear uris
                    if (overlay instanceof OverlayImage) {
                        ((OverlayImage) overlay).clearUris();
                    }

                    for (i = 0; i < clip.getItemCount(); i++) {
                        item = clip.getItemAt(i);
                        if (overlay instanceof OverlayImage) {
                            ((OverlayImage) overlay).addUri(item.getUri());
                        }
                        persistUriPermission(item.getUri());
                    }
                    onContentPicked(clip.getItemAt(0).getUri());
                    return;
                }
            }
            // Reached on an OK result with no usable URI or with another request code. After the
            // document picker has been used this is reported as an error; otherwise the document
            // picker is opened as a retry.
            if (pickerLaunched) {
                showErrorDialog(R.string.error_pick_media, false);
                return;
            }
            startActivityForResult(createPickIntent(overlay instanceof OverlayVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : overlay instanceof OverlayAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, overlay instanceof OverlayVideo ? CONTENT_TYPE_VIDEO : overlay instanceof OverlayAudio ? CONTENT_TYPE_AUDIO : CONTENT_TYPE_IMAGE), getRequestCode().ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        // The subclass decides how to pick; super still receives the click, for example for the
        // reset item.
        if (v.getId() == R.id.add_content_item) {
            onPickContentClick();
        }
        super.onClick(v);
    }

    public abstract void onContentPicked(Uri uri);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The button starts hidden and is shown by updateUi unless loading. A newly created
        // overlay opens the picker immediately.
        addContentItem = view.findViewById(R.id.add_content_item);
        if (addContentItem != null) {
            addContentItem.setVisibility(View.GONE);
            addContentItem.setOnClickListener(this);
            if (createAction) {
                addContentItem.performClick();
            }
        }
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the views bound there exist when the UI is refreshed.
        updateUi();
    }

    public abstract void onPickContentClick();

    /**
     * PDF overlays always use the document picker with no starting collection, while scoreboard
     * and leaderboard overlays open their editor fragments instead of a picker.
     */
    public void pickContent(String type) {
        if (overlay instanceof OverlayPdf) {
            startActivityForResult(createPickIntent(null, type), getRequestCode().ordinal());
            return;
        }

        if (overlay instanceof OverlayScoreboard) {
            addChildFragment(EditScoreboardOverlayFragment.newInstance().addRevealPoint());
            return;
        }

        if (overlay instanceof OverlayLeaderboard) {
            addChildFragment(EditLeaderboardOverlayFragment.newInstance().addRevealPoint());
            return;
        }

        Uri uri;
        if (overlay instanceof OverlayVideo) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (overlay instanceof OverlayAudio) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.setDataAndType(uri, type);
        PackageManager packageManager = getActivity().getPackageManager();
        boolean removablePicker = Build.VERSION.SDK_INT >= 29;

        // Falls back to the document picker when nothing handles ACTION_PICK, on Chromebooks,
        // after the picker has been used once, or on API 29+, so from API 29 on the document
        // picker is always used.
        if (intent.resolveActivity(packageManager) == null || DeviceUtils.isChromebook(getContext()) || removablePicker || pickerLaunched) {
            intent = createPickIntent(uri, type);
        }
        startActivityForResult(intent, getRequestCode().ordinal());
    }

    public abstract Uri getContentUri();

    public abstract boolean hasContent();

    @Override
    public void updateUi() {
        super.updateUi();
        if (addContentItem != null) {
            ViewUtils.visible(!loading, addContentItem);
            if (hasContent()) {
                // With content present, MediaOverlayTask is started on every refresh and the
                // button switches to "change".
                FilmItApp.runAsync(new MediaOverlayTask(this, 0));
                addContentItem.setTitle(R.string.change);
                addContentItem.setIcon(R.drawable.ic_change_content);
                return;
            }
            addContentItem.setTitle(R.string.add);
            addContentItem.setIcon(R.drawable.ic_add);
        }
    }
}
