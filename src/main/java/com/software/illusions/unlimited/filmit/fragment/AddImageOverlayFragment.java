/*
 * Edits an image overlay: the user picks an image, can crop it, and tunes size, slide show
 * duration and chroma key on top of the graphic settings handled by the parent class. A local pick
 * is stored on the overlay right away and passed on with its GIF flag set from the file extension.
 * A remote pick is handed to a background ImageOverlayTask while a progress bar is shown. Size,
 * slide duration and chroma key widgets may be absent from the layout, so every use of them is
 * null-checked. updateUi ends by tying settings visibility to whether an image is set.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayImage;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

public class AddImageOverlayFragment extends AddGraphicOverlayFragment implements CropImageFragment.Listener {
    public static final String EXTENSION_GIF = "gif";
    protected ProgressBar progressBar;

    protected SettingBarTextItem overlaySizeItem;
    public SettingBooleanItem chromaKeyItem;
    public SettingBarTextItem slideShowDurationItem;

    public static AddImageOverlayFragment newInstance() {
        return new AddImageOverlayFragment();
    }

    @Override
    public void onContentPicked(Uri uri) {
        // A remote URI is loaded off the main thread: the progress bar replaces the add button and
        // loading is set before ImageOverlayTask is queued.
        if (FileUtils.isRemoteUri(uri)) {
            ViewUtils.visible(true, progressBar);
            ViewUtils.visible(false, addContentItem);
            loading = true;
            FilmItApp.runAsync(new ImageOverlayTask(this, uri, 0));
        } else {
            ((OverlayImage) overlay).setImageUri(uri.toString());
            // A local URI is stored as a string, the overlay is passed on after its GIF flag is
            // updated, and handlePickContentSelection completes the pick.
            listener.onOverlayChanged(applyGifFlag(uri));
            handlePickContentSelection();
        }
    }

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayImage();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_image_overlay;
    }

    @Override
    public Uri getContentUri() {
        // Rebuilds the URI from the string that onContentPicked stored on the overlay.
        return Uri.parse(((OverlayImage) overlay).getImageUri());
    }

    @Override
    public boolean hasContent() {
        return ((OverlayImage) overlay).hasImage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach and dereferences overlay, so the overlay must exist once the
        // base class has attached.
        overlay.setType(Overlay.Type.IMAGE.ordinal());
    }


    @Override
    public void onPickContentClick() {
        pickContent("image/*");
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        // Handles the image-only bars and sends every other id to the graphic handler. A size
        // change notifies the listener here, while a slide duration change is stored without a
        // notification.
        switch (item.getId()) {
            case R.id.overlay_size_item: {
                ((OverlayImage) overlay).setSize((float) value);
                listener.onOverlayConfigurationChanged(overlay);
            }
            break;
            case R.id.slide_show_duration_item: {
                ((OverlayImage) overlay).setSlideDuration((float) value);
            }
            break;
            default: {
                super.onValueChanged(item, value);
            }
            break;
        }
    }

    @Override
    public void onBooleanSettingUpdated(int id, boolean value) {
        // The parent handles its own switches and notifies the listener first. The chroma key
        // switch is checked only when the layout contains one.
        super.onBooleanSettingUpdated(id, value);
        if (chromaKeyItem != null) {
            if (id == chromaKeyItem.getId()) {
                ((OverlayImage) overlay).setChromaKey(value);
            }
        }
    }

    /**
     * Sets the GIF flag when the URI extension equals gif in any letter case, so GIF and Gif both
     * count. An empty or null extension counts as not GIF. The same overlay instance is returned
     * so it can be passed straight to the listener.
     */
    public final Overlay applyGifFlag(@NonNull Uri uri) {
        String extension = FilmItApp.getMediaExtension(uri);
        ((OverlayImage) overlay).setGifAnimation(!TextUtils.isEmpty(extension) && extension.equalsIgnoreCase(EXTENSION_GIF));
        return overlay;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_IMAGE_OVERLAY;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Image-specific widgets are bound before super.onViewCreated, so the overridden updateUi
        // and setOverlaySettingsVisibility can use them if the base class calls those methods
        // during view creation.
        progressBar = view.findViewById(R.id.progress_bar);

        overlaySizeItem = view.findViewById(R.id.overlay_size_item);
        if (overlaySizeItem != null) {
            overlaySizeItem.setListener(this);
        }
        slideShowDurationItem = view.findViewById(R.id.slide_show_duration_item);
        if (slideShowDurationItem != null) {
            slideShowDurationItem.setListener(this);
        }
        chromaKeyItem = view.findViewById(R.id.chroma_key_item);
        if (chromaKeyItem != null) {
            chromaKeyItem.setListener(this);
            // Chroma key appears only with the CHROMAKEY feature; setOverlaySettingsVisibility
            // repeats this check.
            ViewUtils.visible(isFeatureEnabled(PurchaseFragment.Feature.CHROMAKEY), chromaKeyItem);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void resetOverlay() {
        super.resetOverlay();
        // The listener is told after the base reset, so the host sees the reset configuration.
        listener.onOverlayConfigurationChanged(overlay);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        if (overlaySizeItem != null) {
            // Size ranges from 0 to 2 in steps of 0.01, and slide duration from 0.1 to 30 in steps
            // of 0.1.
            overlaySizeItem.update(new ValueQuantizerFloat(0f, 2f, .01f), ((OverlayImage) overlay).getSize());
        }
        if (slideShowDurationItem != null) {
            slideShowDurationItem.update(new ValueQuantizerFloat(.1f, 30f, .1f), ((OverlayImage) overlay).getSlideDuration());
        }
        if (chromaKeyItem != null) {
            chromaKeyItem.setSwitchState(((OverlayImage) overlay).isChromaKey());
        }
        // Settings stay hidden until an image is set, because visibility follows hasContent.
        setOverlaySettingsVisibility(hasContent());
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        // Image rows are handled before the parent call. The slide duration row also needs the
        // overlay to be a slide show.
        if (overlaySizeItem != null) {
            ViewUtils.visible(visible, overlaySizeItem);
        }
        if (slideShowDurationItem != null) {
            ViewUtils.visible(visible && ((OverlayImage) overlay).isSlideShow(), slideShowDurationItem);
        }
        if (chromaKeyItem != null) {
            ViewUtils.visible(visible && isFeatureEnabled(PurchaseFragment.Feature.CHROMAKEY), chromaKeyItem);
        }
        super.setOverlaySettingsVisibility(visible);
    }

    public void onCutButtonClick() {
        // The crop editor opens on the current image, and its result comes back through
        // onImageCropped.
        addChildFragment(CropImageFragment.newInstance(getContentUri())
                .addRevealPoint());
    }

    @Override
    public void onImageCropped(Uri uri) {
        // A cropped image takes the same path as a freshly picked one, so the remote or local
        // handling and the GIF flag apply again.
        onContentPicked(uri);
    }
}
