/*
 * Editor for text overlays, built on the image overlay editor. Setting bars, switches, colour
 * pickers and a font picker each write one property of the OverlayText, then refresh the UI,
 * redraw the overlay, or both. Redraws and saves run off the main thread through TextOverlayTask:
 * updateTextOverlay passes code 1, and saveTextOverlay passes code 0 on every pause. textWatcher
 * listens to the edit field and is detached whenever the field is changed from code. The typeface,
 * ticker, lines limit, text duration and edit field items may be absent from the layout, so every
 * use of them checks for null.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Overlay;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerFloat;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizerInteger;
import com.software.illusions.unlimited.filmit.widget.ClipboardEditText;
import com.software.illusions.unlimited.filmit.widget.SettingBarItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarLinesLimitItem;
import com.software.illusions.unlimited.filmit.widget.SettingBarTextItem;
import com.software.illusions.unlimited.filmit.widget.SettingBooleanItem;
import com.software.illusions.unlimited.filmit.widget.SettingItem;

import unnamed.DelayedTask;

public class AddTextOverlayFragment extends AddImageOverlayFragment {
    public static final int DEFAULT_INDEX = 0;

    public static AddTextOverlayFragment newInstance() {
        return new AddTextOverlayFragment();
    }

    /**
     * Created once with the fragment. It is added in onViewCreated, removed in onDestroyView, and
     * briefly removed around programmatic clears in removeOverlay.
     */
    public final AddTextOverlayTextWatcher textWatcher = new AddTextOverlayTextWatcher(this);

    public ClipboardEditText textEditView;
    public SettingItem textColorItem;
    public SettingItem backgroundColorItem;
    public SettingBarTextItem backgroundTransparencyItem;
    public SettingBooleanItem shadowItem;
    public SettingItem typefaceItem;
    public SettingBarTextItem fontSizeItem;
    public SettingBooleanItem creepingLineItem;
    public SettingBarLinesLimitItem linesLimitItem;
    public SettingBarTextItem creepingLineSpeedItem;
    public SettingItem outlineColorItem;
    protected SettingBarTextItem textDurationItem;

    @Override
    public Overlay createDefaultOverlay() {
        return new OverlayText();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_add_text_overlay;
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.ADD_TEXT_OVERLAY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        overlay.setType(Overlay.Type.TEXT.ordinal());
    }

    @Override
    public void onBooleanSettingUpdated(@IdRes int id, boolean value) {
        // The ticker switch may be absent from the layout, hence the null guard, while the shadow
        // switch is always bound in onViewCreated. Both refresh the settings before redrawing, and
        // any other id falls back to the base handler.
        if(creepingLineItem != null && id == creepingLineItem.getId()) {
            ((OverlayText)overlay).setTicker(value);
            updateUi();
            updateTextOverlay();
            return;
        }
        if(id == shadowItem.getId()) {
            ((OverlayText)overlay).setShadow(value);
            updateUi();
            updateTextOverlay();
            return;
        }
        super.onBooleanSettingUpdated(id, value);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; ids not listed here leave the switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_color_item:
                // Each colour dialog starts from the overlay's current colour, and its callback
                // stores the pick, refreshes the hex labels and redraws.
                ColorPickerDialogFragment.newInstance(((OverlayText) overlay).getFontColor()).show(this, color -> {
                    ((OverlayText) overlay).setFontColor(color);
                    updateUi();
                    updateTextOverlay();
                });
                break;

            case R.id.background_color_item:
                ColorPickerDialogFragment.newInstance(((OverlayText) overlay).getBackgroundColor()).show(this, color -> {
                    ((OverlayText)overlay).updateBackgroundTransparency(color);
                    updateUi();
                    updateTextOverlay();
                });
                break;

            case R.id.typeface_item:
                // The font picker is anchored to typefaceItem, and its callback sets the label
                // directly, so only a redraw follows and updateUi is not called.
                SelectFontFragment.newInstance().show(this, typefaceItem, (position, value) -> {
                    typefaceItem.setValue(value);
                    ((OverlayText)overlay).setFontFamily(value);
                    updateTextOverlay();
                });
                break;

            case R.id.outline_color_item:
                ColorPickerDialogFragment.newInstance(((OverlayText) overlay).getOutlineColor()).show(this, color -> {
                    ((OverlayText) overlay).setOutlineColor(color);
                    updateUi();
                    updateTextOverlay();
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if(textEditView != null) {
            // Detaches the watcher so the old view's edit field no longer feeds it.
            textEditView.getEditText().removeTextChangedListener(textWatcher);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Saves the text overlay in the background each time the screen pauses, before the base
        // pause logic runs.
        saveTextOverlay();
        super.onPause();
    }

    @Override
    public void onValueChanged(SettingBarItem item, Object value) {
        // Cases ending in break (ticker speed, text duration) also pass the value to the base
        // handler, while cases ending in return handle it fully here. Ticker speed and text
        // duration are stored without a redraw, and font size only redraws. Transparency and lines
        // limit also refresh the UI, which matters for lines limit because text duration is shown
        // only while the limit is above 0.
        switch (item.getId()) {
            case R.id.creeping_line_speed_item:
                ((OverlayText) overlay).setTickerSpeed((int) value);
                break;

            case R.id.font_size_item:
                ((OverlayText) overlay).setFontSize((float) value);
                updateTextOverlay();
                return;

            case R.id.background_transparency_item:
                ((OverlayText) overlay).setBackgroundTransparency((float) value);
                updateUi();
                updateTextOverlay();
                return;

            case R.id.lines_limit_item:
                ((OverlayText) overlay).setLinesLimit((int) value);
                updateTextOverlay();
                updateUi();
                return;

            case R.id.text_duration_item:
                ((OverlayText) overlay).setTextDuration((float) value);
                break;
        }
        super.onValueChanged(item, value);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These items are bound before super.onViewCreated so the overridden updateUi and
        // setOverlaySettingsVisibility find them set if the base setup calls them.
        textColorItem = view.findViewById(R.id.text_color_item);
        textColorItem.setOnClickListener(this);

        outlineColorItem = view.findViewById(R.id.outline_color_item);
        outlineColorItem.setOnClickListener(this);

        shadowItem = view.findViewById(R.id.add_shadow_item);
        shadowItem.setListener(this);

        backgroundColorItem = view.findViewById(R.id.background_color_item);
        backgroundColorItem.setOnClickListener(this);

        backgroundTransparencyItem = view.findViewById(R.id.background_transparency_item);
        backgroundTransparencyItem.setListener(this);
        // Bar ranges are transparency 0 to 1 in steps of 0.1, font size 5 to 99 in steps of 1,
        // ticker speed 1 to 10, and lines limit 0 to 30.
        backgroundTransparencyItem.update(new ValueQuantizerFloat(0, 1, 0.1f), ((OverlayText) overlay).getBackgroundTransparency());

        fontSizeItem = view.findViewById(R.id.font_size_item);
        fontSizeItem.setListener(this);
        fontSizeItem.update(new ValueQuantizerFloat(5, 99, 1), ((OverlayText) overlay).getFontSize());

        typefaceItem = view.findViewById(R.id.typeface_item);
        if(typefaceItem != null) {
            typefaceItem.setOnClickListener(this);
        }

        creepingLineItem = view.findViewById(R.id.creeping_line_item);
        if(creepingLineItem != null) {
            creepingLineItem.setListener(this);

            // The speed bar is looked up only when the ticker switch exists, so every later use of
            // creepingLineSpeedItem sits under the creepingLineItem null check.
            creepingLineSpeedItem = view.findViewById(R.id.creeping_line_speed_item);
            creepingLineSpeedItem.update(new ValueQuantizerInteger(1, 10, 1), ((OverlayText) overlay).getTickerSpeed());
            creepingLineSpeedItem.setListener(this);
        }

        linesLimitItem = view.findViewById(R.id.lines_limit_item);
        if(linesLimitItem != null) {
            linesLimitItem.setListener(this);
            linesLimitItem.update(new ValueQuantizerInteger(0, 30, 1), ((OverlayText) overlay).getLinesLimit());
        }

        textEditView = view.findViewById(R.id.text_edit);

        super.onViewCreated(view, savedInstanceState);

        if(textEditView != null) {
            // Caps the typed length at the description_limit integer resource.
            textEditView.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(ResourcesUtils.getInt(R.integer.description_limit)) });
            if(createAction) {
                // For a new overlay, a DelayedTask with code 2 is posted 330 ms later; an existing
                // overlay gets its saved text and a UI refresh at once.
                mainThreadHandler.postDelayed(new DelayedTask(this, 2), 330L);
            } else {
                textEditView.setText(((OverlayText) overlay).getText());
                updateUi();
            }
            // The watcher is attached only after the initial text is set, so filling the field
            // does not reach it.
            textEditView.getEditText().addTextChangedListener(textWatcher);
        }

        textDurationItem = view.findViewById(R.id.text_duration_item);
        if(textDurationItem != null) {
            textDurationItem.setListener(this);
        }
    }

    @Override
    public void removeOverlay() {
        if(this.textEditView != null) {
            TextView textView = this.textEditView.getEditText();
            // Removing the watcher around setText keeps the clear from reaching it. The watcher is
            // then added back and the field takes focus before the base removal runs.
            textView.removeTextChangedListener(textWatcher);
            this.textEditView.setText("");
            this.textEditView.getEditText().addTextChangedListener(textWatcher);
            this.textEditView.requestFocus();
        }
        super.removeOverlay();
    }

    @Override
    public void resetOverlay() {
        // After the base reset, the bars and switches are synced to the reset overlay's values
        // with the same ranges as in onViewCreated, and the overlay is then redrawn.
        super.resetOverlay();
        backgroundTransparencyItem.update(new ValueQuantizerFloat(0, 1, 0.1f), ((OverlayText) overlay).getBackgroundTransparency());
        if(linesLimitItem != null) {
            linesLimitItem.update(new ValueQuantizerInteger(0, 30, 1), ((OverlayText) overlay).getLinesLimit());
        }
        if(creepingLineItem != null) {
            creepingLineItem.setSwitchState(((OverlayText) overlay).isTicker());
            creepingLineSpeedItem.update(new ValueQuantizerInteger(1, 10, 1), ((OverlayText) overlay).getTickerSpeed());
        }
        shadowItem.setSwitchState(((OverlayText) overlay).isShadow());

        updateTextOverlay();
    }

    public void saveTextOverlay() {
        FilmItApp.runAsync(new TextOverlayTask(this, 0));
    }

    @Override
    public void setOverlaySettingsVisibility(boolean visible) {
        if(linesLimitItem != null) {
            // Lines limit shows only when settings are visible and the ticker is off, and the
            // speed bar follows the ticker flag alone. Text duration follows only linesLimit > 0,
            // so a limit of 0 hides it even while the other settings show.
            ViewUtils.visible(!((OverlayText)overlay).isTicker() && visible, linesLimitItem);
        }
        if(creepingLineItem != null) {
            ViewUtils.visible(visible, creepingLineItem);
            ViewUtils.visible( ((OverlayText)overlay).isTicker(), creepingLineSpeedItem);
        }

        ViewUtils.visible(visible, fontSizeItem, textColorItem, outlineColorItem, shadowItem,
                backgroundColorItem, backgroundTransparencyItem);

        if(typefaceItem != null) {
            ViewUtils.visible(visible, typefaceItem);
        }

        if(textDurationItem != null) {
            ViewUtils.visible( ((OverlayText)overlay).getLinesLimit() > 0, textDurationItem);
        }
        super.setOverlaySettingsVisibility(visible);
    }

    public void updateTextOverlay() {
        FilmItApp.runAsync(new TextOverlayTask(this, 1));
    }

    @Override
    public void updateUi() {
        super.updateUi();
        if(typefaceItem != null) {
            typefaceItem.setValue(((OverlayText) overlay).getFontFamily());
        }
        textColorItem.setValue(ColorPickerDialogFragment.colorToHexString(((OverlayText) overlay).getFontColor()));
        outlineColorItem.setValue(ColorPickerDialogFragment.colorToHexString(((OverlayText) overlay).getOutlineColor()));
        shadowItem.setSwitchState(((OverlayText) overlay).isShadow());
        backgroundColorItem.setValue(ColorPickerDialogFragment.colorToHexString(((OverlayText) overlay).getBackgroundColor()));
        if(creepingLineItem != null) {
            creepingLineItem.setSwitchState(((OverlayText) overlay).isTicker());
            ViewUtils.visible(((OverlayText) overlay).isTicker(), creepingLineSpeedItem);
        }
        if (textDurationItem != null) {
            // Text duration ranges from 0.1 to 30 in steps of 0.1.
            textDurationItem.update(new ValueQuantizerFloat(0.1f, 30, 0.1f), ((OverlayText) overlay).getTextDuration());
        }
        // The text settings stay hidden until the overlay has text.
        setOverlaySettingsVisibility(((OverlayText)overlay).hasText());
    }

}
