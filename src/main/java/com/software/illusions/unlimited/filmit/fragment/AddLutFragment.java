/*
 * Lets the user choose a LUT image and its intensity for the camera's image settings. The LUT
 * lives on the camera's image settings, reached through settingsListener, and getLut,
 * getContentUri and hasContent all read it from there, so settingsListener must be set in onAttach
 * before any of them runs. A picked URI arrives from the base picker in onContentPicked. Local
 * URIs are applied, the UI is refreshed and the preview is reloaded, in that order. Remote URIs
 * start a background task and show the progress bar instead. Intensity edits are written to the
 * Lut and forwarded to the preview renderer when one exists.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.Lut;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.utils.FileUtils;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;

public class AddLutFragment extends AddMediaOverlayFragment {

    public static final int DEFAULT_INDEX = 0;

    protected SettingBarTextItem intensityItem;
    protected ImageView lutView;
    protected ProgressBar progressBar;
    /**
     * Decoded preview of the current LUT, owned by this fragment: it is recycled before being
     * replaced and again on detach.
     */
    public Bitmap lutBitmap;
    public ImageSettingsFragment.Listener settingsListener;

    public static AddLutFragment newInstance() {
        return new AddLutFragment();
    }

    /**
     * Recycles the previous bitmap before decoding a new one, so only one decoded LUT is held at a
     * time; with no LUT the bundled neutral drawable is shown instead.
     */
    public final void loadLutPreview() {
        Uri uri = getContentUri();
        if (uri != null) {
            if (lutBitmap != null) {
                lutBitmap.recycle();
            }
            lutBitmap = TextureUtils.loadBitmap(uri);
            lutView.setImageBitmap(lutBitmap);
        } else {
            if (lutBitmap != null) {
                lutBitmap.recycle();
            }
            lutView.setImageDrawable(ResourcesUtils.getDrawable(R.drawable.neutral_lut));
        }
    }

    /**
     * A null uri clears the LUT. A name is derived only for gallery URIs, by dropping the
     * extension after the last dot: "warm.png" gives "warm". Names without a dot are kept whole. Any
     * failure while naming is printed, and the LUT is still applied without a name.
     */
    public final void applyLut(String uri) {
        Lut lut;
        if (uri != null) {
            lut = new Lut();
            lut.setUri(uri);

            try {
                //set default name
                Uri uri1 = Uri.parse(uri);
                // Non-gallery URIs leave the name unset.
                if (FileUtils.isGalleryUri(uri1)) {
                    String name = FileUtils.getOpenableFileNameByUri(uri1);
                    lut.setName(FileUtils.removeExtension(name));
                    // The fallback checks the raw name, not the stripped one, so a null or empty
                    // file name ends up as "LUT".
                    if (TextUtils.isEmpty(name)) {
                        lut.setName("LUT");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lut = null;
        }
        // Storing null here is what clears the LUT; the renderer is then told about the same raw
        // string, including null.
        settingsListener.getCamera().getImageSettings().setLut(lut);
        CameraFragment.PreviewRenderer previewRenderer = settingsListener.getPreviewRenderer();
        if (previewRenderer != null) {
            previewRenderer.onLutChanged(uri);
        }
    }

    @Override
    public Uri getContentUri() {
        Lut lut = getLut();
        if (lut != null) {
            return Uri.parse(lut.getUri());
        }
        return null;
    }

    @Override
    public Overlay createDefaultOverlay() {
        // Returning null means the base onAttach never creates or registers an overlay here, so
        // createAction stays false for this screen.
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_lut;
    }

    public Lut getLut() {
        return settingsListener.getCamera().getImageSettings().getLut();
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_LUT;
    }

    @Override
    public boolean hasContent() {
        Lut lut = getLut();
        // A Lut object whose URI is empty does not count as content.
        return lut != null && !TextUtils.isEmpty(lut.getUri());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes this fragment sits two levels below an ImageSettingsFragment.Listener; otherwise
        // the cast throws.
        settingsListener = (ImageSettingsFragment.Listener) getParentFragment().getParentFragment();
    }

    @Override
    public void onBooleanSettingUpdated(int settingId, boolean value) {
        // Unused
    }

    @Override
    public void onContentPicked(Uri uri) {
        // Remote content is handed to FragmentTask off the main thread; the loading flag keeps the
        // add button hidden on later base updateUi calls.
        if (FileUtils.isRemoteUri(uri)) {
            ViewUtils.visible(true, progressBar);
            ViewUtils.visible(false, addContentItem);
            loading = true;
            FilmItApp.runAsync(new FragmentTask(2, this, uri));
        } else {
            // Apply first so hasContent is true when handlePickContentSelection refreshes the UI,
            // then rebuild the preview from the stored URI.
            applyLut(uri.toString());
            handlePickContentSelection();
            loadLutPreview();
        }
    }

    @Override
    public void onDetach() {
        settingsListener = null;
        if (lutBitmap != null) {
            lutBitmap.recycle();
        }
        super.onDetach();
    }

    @Override
    public void onPickContentClick() {
        pickContent(AddMediaOverlayFragment.CONTENT_TYPE_IMAGE);
    }

    @Override
    public void onValueChanged(SettingBarItem settingBarItem, Object o) {
        if (settingBarItem.getId() == R.id.intensity_item) {
            Lut lut = getLut();
            if (lut != null) {
                // The intensity item is set up in updateUi with a float quantizer, so the value
                // arrives as a Float.
                lut.setIntensity((Float) o);
                CameraFragment.PreviewRenderer previewRenderer = settingsListener.getPreviewRenderer();
                if (previewRenderer != null) {
                    previewRenderer.onLutIntensityChanged(lut.getIntensity());
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progress_bar);
        lutView = view.findViewById(R.id.lut_view);
        // intensityItem must be bound before super.onViewCreated, because the base calls
        // setOverlaySettingsVisibility, which this class overrides to use it.
        intensityItem = view.findViewById(R.id.intensity_item);
        intensityItem.setListener(this);
        loadLutPreview();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void resetOverlay() {
        // Clearing the LUT makes updateUi hide the intensity settings and makes the preview fall
        // back to the neutral image.
        applyLut(null);
        updateUi();
        loadLutPreview();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Always passes false, so the base's request for the reset/delete menu has no effect on
        // this screen.
        super.setHasOptionsMenu(false);
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        ViewUtils.visible(visible, intensityItem);
        super.setOverlaySettingsVisibility(visible);
    }

    @Override
    public void updateUi() {
        super.updateUi();
        Lut lut = getLut();
        if (lut != null) {
            // The intensity bar is re-ranged from the Lut constants on every refresh.
            intensityItem.update(new ValueQuantizerFloat(Lut.INTENSITY_MIN, Lut.INTENSITY_MAX, Lut.INTENSITY_STEP), lut.getIntensity());
            setActionBarTitle(lut.getName());
        } else {
            setActionBarTitle(ResourcesUtils.getString(R.string.add) + " LUT");
        }
        // Intensity, title edit and reset stay hidden until a LUT URI is stored.
        setOverlaySettingsVisibility(hasContent());
    }
}
