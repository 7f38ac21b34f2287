/*
 * Image button that draws a circular track and, while timing, a coloured arc starting at the top.
 * The arc shrinks for a countdown and grows for progress. startCountdown and startProgress reset
 * state, set the duration and post tickTask on a main-looper handler one second later. cancel and
 * detaching from the window remove pending callbacks and set totalDuration to -1, which hides the
 * arc.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import java.util.concurrent.TimeUnit;

import unnamed.IdleTimeoutTask;

public class DelayedCaptureButton extends AppCompatImageButton {

	/**
	 * Stroke width of the track and the arc; half of it insets the circle so the stroke stays
	 * inside the view.
	 */
	public static final int  BORDER_WIDTH      = ResourcesUtils.getDimen( R.dimen.capture_button_border );
	public static final int  HALF_BORDER_WIDTH = BORDER_WIDTH / 2;
	public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis( 1 );
	public final IdleTimeoutTask tickTask = new IdleTimeoutTask( this, 6 );
	public Paint trackPaint;
	public Paint progressPaint;
	public long  progress;
	public long  totalDuration;
	public Handler handler;
	/**
	 * Selects the arc formula in onDraw; the start method that sets it also sets the arc colour.
	 */
	public boolean countingDown;

	public DelayedCaptureButton( Context context ) {
		super( context );
		initPaints();
	}

	public DelayedCaptureButton( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initPaints();
	}

	public final void initPaints() {
		handler = new Handler( Looper.getMainLooper() );

		(trackPaint = new Paint( Paint.ANTI_ALIAS_FLAG )).setColor( ResourcesUtils.getColor( R.color.semi_transparent_white ) );
		trackPaint.setStyle( Paint.Style.STROKE );
		trackPaint.setStrokeWidth( BORDER_WIDTH );
		trackPaint.setDither( true );
		trackPaint.setStrokeJoin( Paint.Join.ROUND );
		trackPaint.setStrokeCap( Paint.Cap.ROUND );

		(progressPaint = new Paint( Paint.ANTI_ALIAS_FLAG )).setColor( ResourcesUtils.getColor( R.color.color_accent_green ) );
		progressPaint.setStyle( Paint.Style.STROKE );
		progressPaint.setStrokeWidth( BORDER_WIDTH );
		progressPaint.setDither( true );
		progressPaint.setStrokeJoin( Paint.Join.ROUND );
		progressPaint.setStrokeCap( Paint.Cap.ROUND );
	}

	public void cancel() {
		progress = 0;
		totalDuration = -1;
		handler.removeCallbacksAndMessages( null );
	}

	@Override public void onDetachedFromWindow() {
		cancel();
		super.onDetachedFromWindow();
	}

	@Override public void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		final int width = getWidth();
		// Uses the width for both axes, so the circle fits a square button.
		final float outer = width - HALF_BORDER_WIDTH;
		final float inner = HALF_BORDER_WIDTH;
		canvas.drawArc( inner, inner, outer, outer, 0, 360, false, trackPaint );

		// -1 means idle. With totalDuration 10 and progress 3, a countdown sweeps (1 − 0.3) × 360
		// = 252 degrees and progress mode sweeps 108, both clockwise from -90, the top.
		if( totalDuration >= 0L ) {
			if( countingDown ) {
				final int angle = (int) ((1.0F - (float) progress / totalDuration) * 360.0F);
				canvas.drawArc( inner, inner, outer, outer, -90.0F, angle, false, progressPaint );
			}
			else {
				final int angle = (int) ((progress / (float) totalDuration) * 360.0F);
				canvas.drawArc( inner, inner, outer, outer, -90.0F, angle, false, progressPaint );
			}
		}
	}

	public void startCountdown( long durationSec ) {
		countingDown = true;
		progressPaint.setColor( ResourcesUtils.getColor( R.color.colorAccent ) );
		progress = 0L;
		// Clears the previous run and its pending callbacks before the new duration is set, so a
		// restart does not leave the earlier tick pending.
		totalDuration = -1;
		handler.removeCallbacksAndMessages( null );

		totalDuration = durationSec;
		handler.postDelayed( tickTask, ONE_SECOND_MILLIS );
	}

	public void startProgress( long durationSec ) {
		countingDown = false;
		progressPaint.setColor( ResourcesUtils.getColor( R.color.color_accent_green ) );
		progress = 0L;
		totalDuration = -1;
		handler.removeCallbacksAndMessages( null );

		totalDuration = durationSec;
		handler.postDelayed( tickTask, ONE_SECOND_MILLIS );
	}
}
