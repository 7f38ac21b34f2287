/*
 * Text view whose constructors both wrap the context in the InfoMessage theme and pass
 * defStyleAttr 0, so its look comes from that theme and any given attrs.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import com.software.illusions.unlimited.filmit.R;

public class InfoMessageView extends AppCompatTextView {
	public InfoMessageView( Context context ) {
		super( new ContextThemeWrapper( context, R.style.InfoMessage ), null, 0 );
	}

	public InfoMessageView( Context context, @Nullable AttributeSet attrs ) {
		super( new ContextThemeWrapper( context, R.style.InfoMessage ), attrs, 0 );
	}
}
