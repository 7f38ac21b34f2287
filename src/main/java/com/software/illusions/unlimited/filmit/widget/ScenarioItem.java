/*
 * Fills itself from the w_scenario_item layout and keeps references to its title, check box, more
 * button and arrow. update(Scenario) shows the scenario's title and selection state.
 * update(boolean) hides the controls while playback is starting or running and shows them
 * otherwise. The constructor calls update(false), so a new item starts with every control visible.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.Scenario;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.MoreClickListener;

/**
 * Scenario list item view with name, more button, visibility check and arrow.
 */
public class ScenarioItem extends RelativeLayout
{
    public static final int DEFAULT_STATE = 0;

    @Getter public final CheckBox visibilityCheckView;
    @Getter public final ImageView moreView;
    @Getter public final ImageView arrowView;

    public final TextView nameView;

    public ScenarioItem(final Context context, final @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.w_scenario_item, this, true);

        nameView = findViewById(R.id.oi_name);
        moreView = findViewById(R.id.oi_more);
        visibilityCheckView = findViewById(R.id.oi_visibility_check);
        arrowView = findViewById(R.id.oi_right_arrow);

        update(false);

        moreView.setOnClickListener(new MoreClickListener(this, 14));
    }

    public void update(Scenario scenario)
    {
        String title = scenario.getTitle();
        nameView.setText(title);
        // The check box mirrors isSelected; only the state is set here and no listener is
        // attached.
        visibilityCheckView.setChecked(scenario.isSelected());
    }

    public void update(boolean startingOrPlaying)
    {
        // visibilityView is the arrow image, not the check box.
        final ImageView visibilityView = arrowView;
        final ImageView moreView = this.moreView;
        final CheckBox visibilityCheckView = this.visibilityCheckView;

        if (startingOrPlaying)
        {
            // The check box and more button are GONE and take no space, while the arrow is
            // INVISIBLE and keeps its space in the RelativeLayout.
            ViewUtils.gone(visibilityCheckView);
            ViewUtils.gone(moreView);
            ViewUtils.invisible(visibilityView);
        }
        else
        {
            ViewUtils.visible(moreView, visibilityCheckView, visibilityView);
        }
    }
}
