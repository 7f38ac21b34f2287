/*
 * Base for screens that create or edit one overlay of the session. onAttach takes the session's
 * editing item; when there is none, it builds a default overlay, gives it a random UUID and stores
 * it as the editing item, marking createAction. A parent fragment that implements Listener is told
 * about configuration changes, removal and the end of editing. The title field feeds the overlay
 * title, which falls back to the overlay id when empty. Reset and delete both go through a
 * confirmation dialog.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.DeviceUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import lombok.Setter;

public abstract class AddOverlayFragment extends ChildFragment implements SettingBarItem.Listener, SettingBooleanItem.Listener {
    protected boolean createAction;

    protected Listener listener;

    protected Overlay overlay;

    public View resetItem;

    public View settingsSection;

    public ClipboardEditText titleEdit;

    /**
     * Created once per fragment and attached to the title field in onViewCreated, then detached in
     * onDestroyView, so a recreated view never carries two watchers.
     */
    public final OverlayTextWatcher titleWatcher;
    @Setter
    public boolean noPreview;

    /**
     * Captures the view through its drawing cache. It temporarily enables caching with a
     * transparent background, copies the cache so the result survives destroyDrawingCache, and
     * restores both settings. It returns null when no cache can be built.
     */
    public static Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        // A cache built under a non-zero background colour is discarded so it is rebuilt
        // transparent.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap2 = view.getDrawingCache();
        if (cacheBitmap2 == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }
        Bitmap cacheBitmap = Bitmap.createBitmap(cacheBitmap2);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return cacheBitmap;
    }

    public static Uri saveBitmap(Bitmap bitmap, Overlay overlay2) {
        return saveBitmap(bitmap, overlay2.getLocalFile());
    }

    public AddOverlayFragment() {
        this.titleWatcher = new OverlayTextWatcher(this);
        this.noPreview = false;
    }

    @Override
    @Nullable
    public Object getEnterTransition() {
        // Fade(1) is Fade.IN; the enter and return fades are used only in tablet mode.
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade(1));
        }
        return null;
    }

    @Override
    public int[] getLayoutsForCache() {
        return new int[]{R.layout.fr_dialog, R.layout.fr_select_value, R.layout.fr_color_picker_dialog};
    }

    @Override
    @Nullable
    public Object getReturnTransition() {
        if (getSession().isTabletMode()) {
            return AnimationUtils.setupTransition(new Fade(2));
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a Listener parent, the listener stays null and every callback is skipped.
        if (getParentFragment() instanceof Listener) {
            this.listener = (Listener) getParentFragment();
        }
        // Editing an existing overlay leaves createAction false.
        this.overlay = getSession().getOverlays().getEditingItem();

        if (this.overlay == null) {
            this.overlay = createDefaultOverlay();

            if (this.overlay != null) {
                this.createAction = true;
                this.overlay.resetToDefaults();
                this.overlay.setId(UUID.randomUUID().toString());
                // No view exists yet, so the title becomes the new id.
                updateOverlayTitle();
                getSession().getOverlays().setEditingItem(this.overlay);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.reset_item) {
            DialogFragment.newInstance(ResourcesUtils.getString(R.string.reset_to_defaults), ResourcesUtils.getString(R.string.description_reset_settings), ResourcesUtils.getString(R.string.reset), true, true).show(this, () -> {
                resetOverlay();
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The overlay menu appears only while the reset item is visible; updateUi invalidates the
        // menu so this is re-checked after visibility changes.
        if (ViewUtils.isVisible(resetItem)) {
            inflater.inflate(R.menu.overlay, menu);
        }
    }

    @Override
    public void onDestroyView() {
        if (this.titleEdit != null) {
            this.titleEdit.getEditText().removeTextChangedListener(this.titleWatcher);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // A deleted overlay is not re-titled or reported, but onOverlayEditFinish is still sent
        // before the listener is dropped.
        if (!(this.overlay == null || this.overlay.isDeleted())) {
            updateOverlayTitle();
            if (this.listener != null) {
                this.listener.onOverlayConfigurationChanged(this.overlay);
            }
        }

        if (this.listener != null) {
            this.listener.onOverlayEditFinish();
            this.listener = null;
        }
        super.onDetach();
    }

    @Override
    public void onFoldStateChanged() {
        super.onFoldStateChanged();
        ViewUtils.adaptCameraPreviewSize(this.rootView, this.rootView.findViewById(R.id.center_point), getCutoutSize());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here. Removal, hiding the keyboard and finishing all
        // wait for the user's confirmation.
        if (item.getItemId() != R.id.delete_overlay) {
            return super.onOptionsItemSelected(item);
        }
        DialogFragment.newInstance(ResourcesUtils.getString(R.string.remove_overlay), ResourcesUtils.getString(R.string.remove_warning), ResourcesUtils.getString(R.string.remove), true, true).show(this, () -> {
            removeOverlay();
            DeviceUtils.hideKeyboardFrom(getView());
            finish();
        });
        return true;
    }

    @Override
    public void onPause() {
        DeviceUtils.hideKeyboardFrom(this.rootView);
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.settingsSection = view.findViewById(R.id.section_overlay);
        this.resetItem = view.findViewById(R.id.reset_item);
        // Every layout must contain reset_item; it is used without a null check.
        this.resetItem.setOnClickListener(this);

        this.titleEdit = view.findViewById(R.id.title_edit);
        if (this.titleEdit != null) {
            this.titleEdit.setText(this.overlay.getTitle());
            this.titleEdit.getEditText().addTextChangedListener(this.titleWatcher);
        }

        View centerPoint = view.findViewById(R.id.center_point);
        // align position
        if (noPreview) {
            ((RelativeLayout.LayoutParams) centerPoint.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
        } else {
            ViewUtils.adaptCameraPreviewSize(view, centerPoint, getCutoutSize());
        }

        setHasOptionsMenu(true);
        // Settings start hidden; subclasses reveal them once content exists.
        setOverlaySettingsVisibility(false);
        view.setClickable(false);
    }

    /**
     * With a drawing handler, removal is posted to it as AddOverlayTask code 1. Otherwise the
     * overlay is removed here, code 0 is posted on the main thread and the screen finishes.
     * Without a listener nothing happens.
     */
    public void removeOverlay() {
        if (this.listener != null) {
            Handler drawingHandler = this.listener.getDrawingHandler();
            if (drawingHandler != null) {
                drawingHandler.post(new AddOverlayTask(this, 1));
            } else if (!overlay.isDeleted()) {
                overlay.remove();

                mainThreadHandler.post(new AddOverlayTask(this, 0));
                finish();
            }
        }
    }

    public void resetOverlay() {
        this.overlay.resetToDefaults();
        updateUi();
    }

    public void setOverlaySettingsVisibility(boolean visible) {
        if (this.titleEdit != null) {
            ViewUtils.visible(visible, titleEdit);
        }
        ViewUtils.visible(visible, resetItem);
    }

    public void updateOverlayTitle() {
        // A blank title falls back to the id, so a new overlay with an empty field is titled by
        // its UUID.
        this.overlay.setTitle(this.titleEdit != null ? this.titleEdit.getText() : "");
        if (this.overlay.getTitle().isEmpty()) {
            this.overlay.setTitle(this.overlay.getId());
        }
    }

    @Override
    public void updateUi() {
        if (this.overlay != null) {
            // While creating, the bar shows the generic add title instead of the overlay title.
            setActionBarTitle(this.createAction ? ResourcesUtils.getString(R.string.add_overlay) : this.overlay.getTitle());
        }
        if (hasActivity()) {
            getAttachedActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Writes the bitmap as PNG; the quality argument is ignored for PNG. The bitmap is recycled
     * only after a successful write, so callers must not reuse it then. Any exception returns
     * null, and an existing file is overwritten.
     */
    public static Uri saveBitmap(Bitmap bitmap, File file) {
        try {
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            bitmap.recycle();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public abstract Overlay createDefaultOverlay();

    /**
     * Implemented by the parent fragment; getDrawingHandler may return null, which makes
     * removeOverlay act directly.
     */
    public interface Listener extends CameraFragment.Listener {
        Handler getDrawingHandler();

        void onOverlayChanged(Overlay overlay);

        void onOverlayConfigurationChanged(Overlay overlay);

        void onOverlayEditFinish();

        void onOverlayPositionViewVisibilityChanged(boolean visible);

        void onOverlayRemoved(Overlay overlay);
    }
}
