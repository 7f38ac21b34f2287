/*
 * Shows the capture status strip: a badge naming recording or live streaming, an elapsed-time
 * message, a progress bar and a quality icon whose tint animates by stream quality. Callers drive
 * it through the overloaded update methods. update(state, type) stores the state first because
 * update(type, backupOnly) reads it to choose padding and progress-bar visibility. While
 * capturing, a Handler runs countdownTask starting one second after entering CAPTURING. The
 * handler field doubles as the running flag: it is non-null only while that timer exists, and
 * STOPPING or saving instance state removes its callbacks.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.capture.VideoCaptureController;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.sender.MediaMuxer;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.concurrent.TimeUnit;

import lombok.Setter;

import unnamed.ColorUpdateListener;
import unnamed.DelayedTask;

public class CaptureStateView extends LinearLayout {

	public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis( 1 );
	/**
	 * Static, so all instances share it; STOPPING copies elapsedSeconds into it, which keeps the
	 * last capture's duration after the view resets to IDLE.
	 */
	public static int seconds = 0;
	public final TextView streamTypeBadge;
	public final View       progressBar;
	public final TextView   message;
	public final ImageView  qualityIcon;
	/**
	 * Non-null only from entering CAPTURING until STOPPING; update checks it so it never starts a
	 * second timer.
	 */
	public Handler       handler;
	public DelayedTask   countdownTask;
	public VideoCaptureController.State state = VideoCaptureController.State.IDLE;
	/**
	 * When true, update(type, backupOnly) shows the recording badge whatever the type is; IDLE
	 * resets it to false.
	 */
	@Setter public boolean backupOnly;
	/**
	 * Starting colour of the quality-icon tint animation in update(quality).
	 */
	public int                currentColor   = ResourcesUtils.getColor( R.color.color_accent_semi_gray );
	public int                elapsedSeconds;

	public CaptureStateView( Context context, @Nullable AttributeSet attrs ) {
		super( context, attrs );
		LayoutInflater.from( context ).inflate( R.layout.w_capture_state, this, true );
		streamTypeBadge = findViewById( R.id.ss_stream_type_badge );
		progressBar = findViewById( R.id.ss_progress_bar );
		message = findViewById( R.id.ss_message );
		qualityIcon = findViewById( R.id.ss_stream_quality );
	}

	@Nullable @Override public Parcelable onSaveInstanceState() {
		if( handler != null && !(boolean) getTag() ) {
			handler.removeCallbacksAndMessages( null );
		}
		return super.onSaveInstanceState();
	}

	public void update( VideoCaptureController.State state, CaptureConfig.Type type ) {
		this.state = state;

		// Runs before the switch, so in IDLE the badge is still chosen with the old backupOnly
		// before the switch clears it.
		update( type, backupOnly );

		TextView streamTypeBadge = this.streamTypeBadge;
		View      progressBar     = this.progressBar;
		TextView  message         = this.message;

		switch( state ) {
			case IDLE:
				message.setText( "" );
				ViewUtils.gone( streamTypeBadge, message, progressBar );
				elapsedSeconds = 0;
				backupOnly = false;
				break;
			case STOPPING:
				seconds = elapsedSeconds;
				ViewUtils.gone( streamTypeBadge, message );

				if( handler != null ) {
					handler.removeCallbacksAndMessages( null );
					handler = null;
				}
				break;
			case CAPTURING:
				ViewUtils.visible( streamTypeBadge );
				ViewUtils.visible( message );
				ViewUtils.gone( progressBar );

				// A repeated CAPTURING update while the timer already runs returns here and leaves
				// the elapsed text and the timer untouched.
				if( handler != null ) {
					return;
				}

				message.setText( ResourcesUtils.getString( R.string.empty_capture_time ) );

				handler = new Handler();
				// A fresh task is made for each capture, and its first run is posted one second
				// later, so the empty time text shows for that first second.
				countdownTask = new DelayedTask( this, 10 );
				handler.postDelayed( countdownTask, ONE_SECOND_MILLIS );

				break;
			default:
				break;
		}
	}

	public void update( boolean isPaused ) {
		TextView streamTypeBadge = this.streamTypeBadge;
		TextView message         = this.message;

		if( isPaused ) {
			Drawable pauseIcon = ResourcesUtils.getDrawable( R.drawable.ic_pause );
			// setCompoundDrawables draws with the drawable's own bounds, which start empty, so
			// they are set to its intrinsic size first or the icon would not show.
			pauseIcon.setBounds( 0, 0, pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight() );
			message.setCompoundDrawables( pauseIcon, null, null, null );
			ViewUtils.gone( streamTypeBadge );
		}
		else {
			message.setCompoundDrawables( null, null, null, null );
			ViewUtils.visible( streamTypeBadge );
		}
	}

	public void update( CaptureConfig.Type type, boolean backupOnly ) {
		this.backupOnly = backupOnly;

		// Backup-only capture is shown as recording even when the type is STREAMING.
		switch( backupOnly ? CaptureConfig.Type.RECORD : type ) {
			case RECORD:
				streamTypeBadge.setText( R.string.capture_recording );
				ViewUtils.gone( qualityIcon );

				// Only STOPPING shows the spinner and drops the end padding; every other state
				// pads the end by offset_default and hides it.
				switch( state ) {
					case STOPPING:
						setPadding( 0, 0, 0, 0 );
						ViewUtils.visible( progressBar );
						break;

					default:
						setPadding( 0, 0, ResourcesUtils.getDimen( R.dimen.offset_default ), 0 );
						ViewUtils.gone( progressBar );
						break;
				}

				break;
			case STREAMING:
				ViewUtils.visible( qualityIcon );
				setPadding( 0, 0, 0, 0 );
				streamTypeBadge.setText( R.string.live );
				// STARTING and STOPPING show the progress bar. IDLE resets quality to UNKNOWN,
				// which also shows it and fades the tint to the semi-gray accent. Any other state
				// leaves visibility as it was.
				switch( state ) {
					case STOPPING:
					case STARTING:
						ViewUtils.visible( progressBar );
						break;
					case IDLE:
						update( MediaMuxer.StreamQuality.UNKNOWN );
						break;
				}

				break;
		}
	}

	public void update( MediaMuxer.StreamQuality quality ) {
		// Expects the quality icon's background to be a LayerDrawable whose first layer is a
		// GradientDrawable; that layer is what gets recoloured.
		LayerDrawable icon              = (LayerDrawable) qualityIcon.getBackground();
		GradientDrawable progressColor = (GradientDrawable) icon.getDrawable( 0 );
		View progressBar     = this.progressBar;

		switch( quality ) {
			case UNKNOWN:
				ViewUtils.visible( progressBar );
				break;
			default:
				// While stopping, the bar stays visible, because update(type, backupOnly) shows it
				// for STOPPING.
				if( state != VideoCaptureController.State.STOPPING ) {
					ViewUtils.gone( progressBar );
				}
				break;
		}

		int toColor;
		switch( quality ) {
			case UNKNOWN:
				toColor = getResources().getColor( R.color.color_accent_semi_gray );
				break;
			case LOW:
				toColor = getResources().getColor( R.color.color_accent_semi_red );
				break;
			case NORMAL:
				toColor = getResources().getColor( R.color.color_accent_semi_orange );
				break;
			case HIGH:
				toColor = getResources().getColor( R.color.color_accent_semi_green );
				break;
			default:
				toColor = 0;
				break;
		}

		// The tint moves from currentColor to the target over 330 ms, and each animated value is
		// handed to ColorUpdateListener together with progressColor.
		ValueAnimator colorAnimation = ValueAnimator.ofObject( new ArgbEvaluator(), currentColor, toColor );
		colorAnimation.setDuration( 330 );
		colorAnimation.addUpdateListener( new ColorUpdateListener( 1, this, progressColor ) );
		colorAnimation.start();
	}
}
