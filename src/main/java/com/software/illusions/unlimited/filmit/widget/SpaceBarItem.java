/*
 * A vertical settings row that inflates a title, an optional description, a value label and a
 * tinted seek bar. Title and description can come from XML attributes. The description row
 * collapses when it is left empty. update does not touch the views directly; it hands the new
 * number to a background task through the app's runAsync helper.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import unnamed.BitrateUpdateTask;
import unnamed.SeekBarTouchBlocker;

public class SpaceBarItem extends LinearLayout {

    public static final int DEFAULT_VALUE = 0;

    public final TextView titleView;

    public final TextView descriptionView;

    public final TextView valueView;

    protected AppCompatSeekBar seekBar;

    public SpaceBarItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.w_space_bar_item, this, true);
        setOrientation(LinearLayout.VERTICAL);

        titleView = findViewById(R.id.sbi_title);

        descriptionView = findViewById(R.id.sbi_description);

        valueView = findViewById(R.id.sbi_value);

        View spacebarLayout = findViewById(R.id.spacebar_layout);
        AnimationUtils.enableLayoutChangeAnimation(spacebarLayout);

        // getIndex returns positions within the SpaceBarItem styleable array, so 0 and 1 are its
        // first two attributes. Any other index is ignored.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpaceBarItem);

        int count = ta.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    descriptionView.setText(ta.getString(attr));
                    break;
                case 1:
                    titleView.setText(ta.getString(attr));
                    break;
            }
        }
        // The TypedArray must be recycled once the attributes have been read.
        ta.recycle();

        // The seek bar is looked up only after the attribute loop, so the attributes never affect
        // it.
        seekBar = findViewById(R.id.sbi_seek_bar);
        seekBar.setProgressTintList(ColorStateList.valueOf(ResourcesUtils.getColor(R.color.color_accent_green)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(ResourcesUtils.getColor(R.color.space_bar_bac)));
        // Touches on the bar go to a SeekBarTouchBlocker created with 1.
        seekBar.setOnTouchListener(new SeekBarTouchBlocker(1));

        // This runs after the attributes are applied, so a row declared without a description
        // hides it. Later setText calls do not re-check this visibility.
        descriptionView.setVisibility(TextUtils.isEmpty(descriptionView.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates number in View
     * @param value value to update.
     */
    public void update(int value) {
        // Builds a BitrateUpdateTask from this item, the value and 2, and passes it to
        // FilmItApp.runAsync. Nothing on the views changes within this call.
        FilmItApp.runAsync(new BitrateUpdateTask(this, value, 2));
    }
}
