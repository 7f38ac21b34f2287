/*
 * Frame layout padded on the right and bottom by the navigation bar size, which is read once at
 * construction, so children are laid out clear of that bar.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.utils.SystemUiUtils;

public class FitSystemUiFrameLayout extends FrameLayout {
	public FitSystemUiFrameLayout( @NonNull Context context, @Nullable AttributeSet attrs ) {
		super( context, attrs );
		Point point = SystemUiUtils.getNavigationBarSize( getContext() );

		setPadding( 0, 0, point.x, point.y );
	}
}
