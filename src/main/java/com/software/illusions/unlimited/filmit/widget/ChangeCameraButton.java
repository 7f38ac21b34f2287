/*
 * AnimatedButton created from code with no XML attributes, passing null to its parent.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;

public class ChangeCameraButton extends AnimatedButton {
	public ChangeCameraButton( Context context ) {
		super( context, null );
	}
}
