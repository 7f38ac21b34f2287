/*
 * Draws a colour ring from a sweep gradient plus a filled centre disc showing the picked colour.
 * The user picks by touching the ring or by stepping with the slide methods. A touch's angle
 * becomes position in 0..1, and getColor interpolates gradientColors at that position.
 * notifyColorChanged then paints the centre, reports the colour to the listener and redraws.
 * onMeasure fixes the size and computes the static centre and ring width that onDraw and
 * onTouchEvent rely on, so those values are valid only after a measure pass.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

import lombok.Setter;

public class ColorPickerView extends View {

    /**
     * Static, so every instance shares it and the last one measured overwrites it.
     */
    public static int ringWidth;
    public static int centerX;
    /**
     * The SweepGradient spreads these evenly round the ring and getColor spreads them evenly over
     * position. The first and last entries are equal, so the ring closes without a seam.
     */
    public final int[] gradientColors = {
            0xFFFF0000,
            0xFFFF00FF,
            0xFF0000FF,
            0xFF00FFFF,
            0xFF00FF00,
            0xFFFFFF00,
            0xFFFFFFFF,
            0xFF000000,
            0xFFFF0000
    };
    public final Paint ringPaint;
    public final Paint indicatorPaint;
    public final RectF ringBounds;
    /**
     * Applied to the centre paint in onMeasure.
     */
    @ColorInt public int  selectedColor;
    public static int centerY;
    /**
     * Fraction of a full turn, clockwise from the positive x axis, kept in 0..1.
     */
    public float                  position;
    @Setter public Listener listener;

    public ColorPickerView( @NonNull Context context, @Nullable AttributeSet attrs ) {
        super( context, attrs );

        // Centred at the origin because onDraw translates the canvas to the view centre before
        // drawing.
        Shader colorWheel = new SweepGradient( 0, 0, gradientColors, null );

        (ringPaint = new Paint( Paint.ANTI_ALIAS_FLAG )).setShader( colorWheel );
        ringPaint.setStyle( Paint.Style.STROKE );

        (indicatorPaint = new Paint( Paint.ANTI_ALIAS_FLAG )).setStrokeWidth( ResourcesUtils.getDimen( R.dimen.capture_button_border ) );

        ringBounds = new RectF();
    }

    /**
     * Blends the two neighbouring entries linearly, per channel. With 9 entries and position 0.3,
     * scaledPosition is 2.4, so entries 2 and 3 mix with factor 0.4: each channel is lower +
     * round(0.4 × (upper − lower)). Positions at or beyond either end return that end's entry.
     */
    @ColorInt private int getColor() {
        final float p = position;
        final int[] c = gradientColors;

        if( p <= 0 ) {
            return c[0];
        }
        if( p >= 1 ) {
            return c[c.length - 1];
        }

        final float scaledPosition    = p * (c.length - 1);
        final int   lowerColorIndex   = (int) scaledPosition;
        final float lowerAdjustFactor = (scaledPosition - lowerColorIndex);
        final int   lowerColor        = c[lowerColorIndex];
        final int   upperColor        = c[lowerColorIndex + 1];

        return Color.argb(
                Color.alpha( lowerColor ) + Math.round( lowerAdjustFactor * (Color.alpha( upperColor ) - Color.alpha( lowerColor )) ),
                Color.red( lowerColor ) + Math.round( lowerAdjustFactor * (Color.red( upperColor ) - Color.red( lowerColor )) ),
                Color.green( lowerColor ) + Math.round( lowerAdjustFactor * (Color.green( upperColor ) - Color.green( lowerColor )) ),
                Color.blue( lowerColor ) + Math.round( lowerAdjustFactor * (Color.blue( upperColor ) - Color.blue( lowerColor )) )
        );
    }

    public final void notifyColorChanged() {
        @ColorInt final int color = getColor();
        indicatorPaint.setColor( color );

        // Requires listener to be set before any touch or slide.
        listener.onColorChanged( color );
        invalidate();
    }

    @Override
    public void onDraw( Canvas canvas ) {
        canvas.translate( centerX, centerX );
        canvas.drawOval( ringBounds, ringPaint );
        canvas.drawCircle( 0, 0, ringWidth, indicatorPaint );
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Always square at 80% of the dialog width, whatever the parent's measure specs say.
        final int width = (int) (ResourcesUtils.getDimen( R.dimen.dialog_width ) * 0.8F);
        final int height = width;

        setMeasuredDimension( width, height );

        centerX = width / 2;
        centerY = height / 2;
        // For a 600 px view: centre 300 and ring stroke 100. The stroke's centre line sits at
        // radius 250, so the ring spans radius 200..300 and touches the edge. The centre disc
        // drawn in onDraw has radius 100.
        ringWidth = centerX / 3;

        ringPaint.setStrokeWidth( ringWidth );

        float borderRadius = (centerX - ringWidth * 0.5f);
        ringBounds.set( -borderRadius, -borderRadius, borderRadius, borderRadius );
        indicatorPaint.setColor( selectedColor );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        // Touches on the centre disc are consumed but do not change the colour.
        boolean inCenter = Math.hypot( x, y ) <= ringWidth;

        switch( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if( inCenter ) {
                    return true;
                }
                // Angle around the center mapped to 0..1
                position = (float) Math.atan2( y, x ) / 6.283185F;
                // atan2 gives -π..π, so negative angles are shifted up by a full turn; a touch
                // straight above the centre gives -0.25 and becomes 0.75. Since screen y grows
                // downward, this runs clockwise, like the sweep gradient.
                if( position < 0 ) {
                    position += 1;
                }
                notifyColorChanged();
                break;
        }
        return true;
    }

    public void setColor( @ColorInt int color ) {
        this.selectedColor = color;
    }

    public void setInitialColor( @ColorInt int initialColor ) {
        this.setColor( initialColor | 0xFF000000 ); // Force full opacity
    }

    public void slideColorLeft() {
        // Steps one thousandth of a turn and wraps at the ends.
        position -= 0.001;
        if( position < 0 ) {
            position = 1;
        }
        notifyColorChanged();
    }

    public void slideColorRight() {
        position += 0.001;
        if( position > 1 ) {
            position = 0;
        }
        notifyColorChanged();
    }

    public interface Listener {
        void onColorChanged( @ColorInt int color );
    }
}
