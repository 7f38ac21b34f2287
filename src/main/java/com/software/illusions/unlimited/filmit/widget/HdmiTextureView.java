/*
 * Stores a target size through setPreviewSize or setTargetSize and requests a layout. onMeasure
 * then fits the largest rectangle of that ratio inside the offered size, or uses the offered size
 * while either target dimension is zero.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;

import unnamed.CameraLog;

/**
 * Surface view that keeps the aspect ratio of its target size when measured.
 */
public class HdmiTextureView extends SurfaceView {

	protected int targetHeight;
	protected int targetWidth;
	public HdmiTextureView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public HdmiTextureView( Context context ) {
		super( context );
	}

	/**
	 * Height comes first; zero is accepted and turns ratio fitting off.
	 */
	public void setTargetSize( int height, int width ) {
		if( height < 0 || width < 0 ) {
			throw new IllegalArgumentException( "Target texture view size can't be negative" );
		}
		targetHeight = height;
		targetWidth = width;
		requestLayout();
	}

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		int measuredWidth = View.MeasureSpec.getSize( widthMeasureSpec );
		int measuredHeight = View.MeasureSpec.getSize( heightMeasureSpec );

		// If target size is 0, use the original width/height of this view
		if( targetHeight == 0 || targetWidth == 0 ) {
			setMeasuredDimension( measuredWidth, measuredHeight );
			return;
		}

		// Example: offered 1080 × 1920 with a 1920 × 1080 target. Since 1080 < 1920 × 1920 / 1080
		// ≈ 3413, the width stays and the height becomes 1080 × 1080 / 1920 = 607.
		if( measuredWidth < (float) (measuredHeight * targetWidth) / targetHeight ) {
			// fix width
			measuredHeight = (int) (((float) (measuredWidth * targetHeight)) / targetWidth);
			setMeasuredDimension( measuredWidth, measuredHeight );
		}
		else {
			// fix height
			measuredWidth = (int) (((float) (measuredHeight * targetWidth)) / targetHeight);
			setMeasuredDimension( measuredWidth, measuredHeight );
		}
	}

	public void setPreviewSize( CaptureConfig.Resolution resolution ) {
		if( resolution != null ) {
			setTargetSize( resolution.getHeight(), resolution.getWidth() );
		}
		else {
			// A null resolution leaves the target size unchanged and is passed to CameraLog.report
			// with the Crashlytics instance.
			CameraLog.report( "setPreviewSize == null", FirebaseCrashlytics.getInstance() );
		}
	}
}
