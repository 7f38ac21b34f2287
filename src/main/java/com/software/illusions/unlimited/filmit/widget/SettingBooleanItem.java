/*
 * A settings row with a title, an optional description and a switch. A tap anywhere on the switch
 * layout is turned into a click on the switch, and each change to the checked state is reported to
 * the listener together with this view's id. The description is hidden in the constructor when it
 * is empty. markPro can then add a highlighted note to the end of the description. setSwitchState
 * changes the switch without notifying the listener, so only user changes reach it.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;
import lombok.Setter;

import unnamed.Interpolator2;

public class SettingBooleanItem extends LinearLayout implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    public final TextView titleView;
    @Getter
    public final TextView descriptionView;
    public final SwitchItem switchItem;
    @Setter
    public Listener listener;

    public SettingBooleanItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.w_settings_boolean_item, this, true);
        titleView = findViewById(R.id.sbi_title);
        // Tapping the wider switch layout is sent on to switchItem through onClick, so the hit
        // area is bigger than the switch itself.
        findViewById(R.id.sbi_switch_layout).setOnClickListener(this);
        descriptionView = findViewById(R.id.sbi_description);
        switchItem = findViewById(R.id.sbi_switch);
        // This view is the switch's change listener, and onCheckedChanged forwards each change.
        switchItem.setListener(this);

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SettingBooleanItem);
        // getIndexCount covers only the attributes actually set in XML, so attributes left out are
        // skipped and keep their layout defaults.
        for (int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
            int attrIndex = typedArray.getIndex(i);
            switch (attrIndex) {
                case 0: // description
                    setDescription(typedArray.getString(attrIndex));
                    break;
                case 1: // title
                    titleView.setText(typedArray.getString(attrIndex));
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
        // The visibility is decided only here, so later calls to setDescription or markPro do not
        // show or hide the description.
        descriptionView.setVisibility(
                TextUtils.isEmpty(descriptionView.getText()) ? GONE : VISIBLE);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * The check on the next lines makes repeat calls do nothing, so the note is never added twice.
     * The note goes after two line breaks and only its text is colored with the green accent.
     */
    public void markPro() {
        CharSequence sequence = descriptionView.getText();
        String description = sequence.toString();
        String mark = ResourcesUtils.getString(R.string.available_in_pro);
        if (description.contains(mark)) {
            return;
        }
        String output = Interpolator2.concat(description.concat("\n\n"), mark);
        CharSequence stringBuilder = ViewUtils.colorize(output, mark,
                ContextCompat.getColor(getContext(), R.color.color_accent_green), true);
        descriptionView.setText(stringBuilder);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        if (listener != null) {
            // The id identifies the row, so one listener can serve many rows.
            listener.onBooleanSettingUpdated(this.getId(), value);
        }
    }

    @Override
    public void onClick(View v) {
        switchItem.performClick();
    }

    @Override
    public void onDetachedFromWindow() {
        // The listener is dropped on detach, so a row that is attached again stays silent until
        // setListener is called again.
        listener = null;
        super.onDetachedFromWindow();
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Only the switch changes state, because super.setEnabled is not called for the row
        // itself.
        switchItem.setEnabled(isEnabled);
    }

    public boolean isSwitchOn() {
        // Reads the switch's checked field directly and does not go through the view's own state.
        return switchItem.checked;
    }

    /**
     * The listener is removed around setChecked so that a change made by code does not reach
     * onCheckedChanged. It is then registered again so that user changes do.
     */
    public void setSwitchState(boolean isEnabled) {
        switchItem.setListener(null);
        switchItem.setChecked(isEnabled);
        switchItem.setListener(this);
    }

    public interface Listener {
        void onBooleanSettingUpdated(int id, boolean value);
    }

}
