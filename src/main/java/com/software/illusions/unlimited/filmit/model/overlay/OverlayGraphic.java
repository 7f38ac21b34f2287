/*
 * Places, textures and animates a rectangular overlay that is drawn every frame through an OpenGL
 * sprite. updateConfiguration turns the fractional size and margins into a pixel size and center
 * point for a resolution, and checkTextureAndDraw uses that point as the resting place. Enter and
 * exit transitions, and optional recorded animations, change fade, scale, position or rotation
 * around the resting place by counting frames down at the configured frame rate. Textures load
 * lazily: an id of 0 means no texture, -1 means a load is in progress, and a positive id means the
 * texture is ready; the bitmap is decoded off the drawing thread and uploaded on it. Transient
 * fields hold runtime render state, and copy carries over the rest.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.model.RectFEvaluator;
import com.software.illusions.unlimited.filmit.render.Drawable2d;
import com.software.illusions.unlimited.filmit.render.ScaledDrawable2d;
import com.software.illusions.unlimited.filmit.render.Sprite2d;
import com.software.illusions.unlimited.filmit.render.Texture2dProgram;
import com.software.illusions.unlimited.filmit.utils.MathUtils;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.TextureUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import unnamed.AsyncLoadTask;
import unnamed.Interpolator2;
import unnamed.OverlayGraphicTask;

@SuppressWarnings("unused")
public class OverlayGraphic extends Overlay {
  /**
   * Default size as a fraction of the longer resolution side; resetToDefaults applies it.
   */
  public static final float OVERLAY_SIZE_DEFAULT = 0.3f;
  private static final String EXTENSION_PNG = ".png";
  /**
   * Fraction of each resolution side the overlay must reach on both axes to be marked fullscreen;
   * at 1920x1080 that means at least 1881.6 by 1058.4 pixels.
   */
  private static final float FULLSCREEN_THRESHOLD = 0.98f;

  /**
   * Fires the preload listener at most once, because it is cleared after firing. Clearing it also
   * lets draw unload the texture again while hidden, since draw skips unloading while a listener
   * is pending.
   */
  public static void notifyPreloaded(OverlayGraphic overlay) {
    PreloadListener preloadListener = overlay.preloadListener;
    if (preloadListener != null) {
      preloadListener.onOverlayPreloaded();
      overlay.preloadListener = null;
    }
  }

  /**
   * Unlike notifyPreloaded, this keeps the listener, so it fires for every transition that
   * finishes.
   */
  public static void notifyTransitionFinished(OverlayGraphic overlay) {
    TransitionListener transitionListener = overlay.transitionListener;
    if (transitionListener != null) {
      transitionListener.onTransitionFinished();
    }
  }

  /**
   * Scale given to the drawable in updateConfiguration; the pixel size is carried by the sprite's
   * own scale.
   */
  public static final float SCALE_DEFAULT = 1;

  /**
   * Value of scaleX and scaleY that means no mirroring on that axis is in texMatrix; 1 means a
   * mirror is in it.
   */
  private static final float DEFAULT_SCALE = 0f;

  /**
   * updateConfiguration multiplies this by the longer resolution side, or by the shorter side for
   * text overlays.
   */
  @Getter @Setter protected float size; //1 -> 100%
  /**
   * Horizontal offset as a fraction of resolution width; its direction depends on position, as
   * updateConfiguration and move show.
   */
  @Getter
  @Setter
  private float marginX;
  /**
   * Vertical offset as a fraction of resolution height, applied like marginX.
   */
  @Getter
  @Setter

  private float marginY;
  /**
   * Ordinal of Positions, used as an index into Positions.values(), so it must stay in 0..4.
   */
  @Getter
  @Setter

  private int position;
  /**
   * In-plane rotation in degrees; the sprite receives 360 minus this value.
   */
  @Getter
  @Setter

  private int rotation;

  @Setter
  private transient PreloadListener preloadListener;

  public interface PreloadListener {
    void onOverlayPreloaded();
  }

  @Getter
  @Setter
  private transient TransitionListener transitionListener;

  public interface TransitionListener {
    void onTransitionFinished();
  }

  /**
   * Ordinal of Animation used for the enter transition, unless autoAnimation overrides the choice
   * in checkTextureAndDraw.
   */
  @Getter
  @Setter
  private int enterAnimation = Animation.NONE.ordinal();
  @Getter
  @Setter
  private int exitAnimation = Animation.NONE.ordinal();

  /**
   * Seconds; getTransitionFrames multiplies this by fps, so 0.5 at 30 fps gives 15 frames. A
   * CENTER slide with autoAnimation rewrites both durations.
   */
  @Getter
  @Setter
  private float enterAnimationDuration = 0;
  @Getter
  @Setter
  private float exitAnimationDuration = 0;

  @Getter
  @Setter
  private boolean blurPreview;
  /**
   * When set, a finished enter transition starts an exit transition right away, and recorded
   * animations are skipped.
   */
  @Getter
  @Setter
  private boolean autoHide;

  /**
   * Recomputed by updateConfiguration from the pixel size, so a value set earlier is overwritten
   * on the next update.
   */
  @Getter
  @Setter
  protected boolean fullscreen;

  /**
   * When set, checkTextureAndDraw picks the transition style from position, fullscreen and fill
   * rate instead of using enterAnimation and exitAnimation.
   */
  @Getter
  @Setter
  protected boolean autoAnimation;

  /**
   * Degrees around the X axis; strictly between 90 and 270 the texture is mirrored vertically in
   * updateTexMatrixAndDraw.
   */
  @Getter
  @Setter
  private int rotationX;
  /**
   * Degrees around the Y axis; strictly between 90 and 270 the texture is mirrored horizontally.
   */
  @Getter
  @Setter
  private int rotationY;

  @Getter
  @Setter
  private int groupId;

  /**
   * Optional animation that only advances while recording; null turns it off.
   */
  @Getter
  @Setter
  private OverlayAnimation animation;

  /**
   * When set, load decodes on the calling thread, and drawing-thread work is posted through
   * drawingThreadHandler instead of FilmItApp.
   */
  private transient boolean runInCurrentThread;

  /**
   * Set by startOpenCameraTransition. It turns the transition into a plain fade lasting half a
   * second of frames, and is cleared once no transition is active.
   */
  private transient boolean openCameraAnimation;
  /**
   * Pixel width from updateConfiguration; it stays 0 until a texture is loaded and configured.
   */
  @Getter
  private transient int overlayWidth;
  @Getter
  private transient int overlayHeight;
  /**
   * Target resolution. Drawing, slide and rect code dereference it, so it must be set before
   * drawing.
   */
  protected transient CaptureConfig.Resolution resolution;
  protected transient TextureUtils.TextureWrapper overlayTextureWrapper;

  protected transient boolean portraitOrientation;
  /**
   * Texture-coordinate matrix used only for mirroring; null when no mirroring applies.
   */
  protected transient float[] texMatrix;
  /**
   * Pixel x of the overlay center, measured from the left edge.
   */
  @Getter
  private transient float overlayMarginW;
  /**
   * Pixel y of the overlay center, measured from the bottom edge, which is why top positions
   * subtract from the height.
   */
  @Getter
  private transient float overlayMarginH;

  /**
   * Created on the thread that calls setRunInCurrentThread, and used only while runInCurrentThread
   * is set.
   */
  private transient Handler drawingThreadHandler;
  protected final transient ScaledDrawable2d overlayDrawable = new ScaledDrawable2d(
      Drawable2d.Prefab.RECTANGLE);
  protected final transient Sprite2d overlayFrameRect = new Sprite2d(overlayDrawable);
  /**
   * 0 means no texture, -1 means a load is in progress, and a positive value is a live texture id.
   */
  protected transient int overlayTextureId = 0;
  /**
   * Frames left in the current enter or exit transition, with -1 meaning none. The count runs down
   * to 0 inclusive, so a countdown started at N draws N+1 frames.
   */
  protected transient int framesToFinishTransition = -1;
  /**
   * Overlay area divided by resolution area; autoAnimation uses it to choose between slide and
   * fade for centered text.
   */
  private transient float fillRate = 0;
  /**
   * Overlay bounds normalised to 0..1 with y growing downward from the top; updateOverlayRect
   * fills it.
   */
  @Getter
  private final transient RectF rectF = new RectF();
  /**
   * Set by updateConfiguration so that updateOverlayRect recomputes rectF only after the geometry
   * has changed.
   */
  private transient boolean rectUpdated = false;
  private transient AnimationType animationType = AnimationType.ENTER;

  /**
   * Frames left in the current recorded-animation cycle; -1 means no cycle is running.
   */
  private transient int framesToFinishAnimation = -1;
  /**
   * False while an animation cycle is pending or running. If it is false when drawing without
   * recording, the overlay is restored to the animation's initial state.
   */
  private transient boolean animationCompleted = true;

  private final transient RectFEvaluator rectFEvaluator = new RectFEvaluator();

  /**
   * Record whether texMatrix holds a horizontal or vertical mirror, so each mirror is applied or
   * undone once instead of on every frame.
   */
  private transient float scaleX = DEFAULT_SCALE;
  private transient float scaleY = DEFAULT_SCALE;

  /**
   * Visibility change that also picks and starts the enter or exit transition.
   */
  @Override
  public boolean changeVisibility(boolean visible) {
    return changeVisibility(visible, true);
  }

  /**
   * Acts only when the base class reports an actual change. It then picks ENTER or EXIT from the
   * new visibility and starts the countdown. With updateAnimation false the previous type is kept
   * and the countdown is set to 0, and NONE also gives 0, so a single transition frame is drawn.
   * The base result is returned unchanged.
   */
  public boolean changeVisibility(boolean visible, boolean updateAnimation) {
    boolean result = super.changeVisibility(visible);
    if (result) {
      if (updateAnimation) {
        animationType = visible ? AnimationType.ENTER : AnimationType.EXIT;
      }

      int animation = animationType == AnimationType.ENTER ? enterAnimation : exitAnimation;

      boolean noAnimation = animation == Animation.NONE.ordinal();
      framesToFinishTransition = noAnimation ?
          0 : updateAnimation ? getTransitionFrames() : 0;
    }
    return result;
  }

  /**
   * Does nothing while hidden. Otherwise it restarts the countdown with openCameraAnimation set,
   * so getTransitionFrames returns fps/2, which is 15 frames at 30 fps.
   */
  public void startOpenCameraTransition() {
    if (!visible) { return; }
    openCameraAnimation = true;
    framesToFinishTransition = getTransitionFrames();
  }

  /**
   * Per-frame entry point, and nothing is drawn for deleted overlays or missing media. An id of 0
   * starts a load and skips this frame, and -1 waits for the load. Otherwise an active transition
   * applies a fade, scale or slide for its progress, or the resting branch draws the configured
   * geometry and drives the recorded animation.
   */
  public void checkTextureAndDraw(Texture2dProgram program, float[] textureMatrix,
      boolean recording) {
    if (!deleted && !noMediaFile) {
      if (overlayTextureId == -1) { return; } //texture is being loaded
      if (overlayTextureId == 0) {
        load();
        return;
      }

      prepareNextFrame(recording);
      if (isTransitionActive()) {
        float coef;

        if (visible) {
          // Progress runs from 0 to 1 when entering and from 1 to 0 when exiting; with 15 frames
          // and 5 left, entering gives 1 - 5/15 ≈ 0.67.
          coef = 1f - (float) framesToFinishTransition / getTransitionFrames();
        } else {
          coef = (float) framesToFinishTransition / getTransitionFrames();
        }

        // Resets the fade to fully visible, so a scale or slide transition is not drawn with a
        // fade value left from an earlier frame.
        program.setFadeCoef(ViewUtils.VISIBLE);

        // The open-camera transition is always a fade and skips the style choice below.
        if (openCameraAnimation) {
          program.setFadeCoef(coef);
          updateTexMatrixAndDraw(program, textureMatrix);
          framesToFinishTransition--;
          return;
        }

        int index = animationType == AnimationType.ENTER ? enterAnimation : exitAnimation;
        // Automatic style: at a corner, text slides and other graphics scale. At CENTER,
        // fullscreen overlays fade, and text covering at least half the frame slides, or scales
        // for leaderboards. Everything else fades.
        if (autoAnimation) {
          Animation animation = Animation.FADE;
          index = animation.ordinal();

          if (getPosition() != Positions.CENTER.ordinal()) {
            index = this instanceof OverlayText ? Animation.SLIDE.ordinal() : Animation.SCALE.ordinal();
          } else if (isFullscreen()) {
            index = animation.ordinal();
          } else if (this instanceof OverlayText) {
            index = fillRate >= 0.5f ?
                this instanceof OverlayLeaderboard ?
                    Animation.SCALE.ordinal() :
                    Animation.SLIDE.ordinal() :
                animation.ordinal();
          }
        }

        // index must be a valid Animation ordinal, or values() throws.
        switch (Animation.values()[index]) {
          case FADE:
            program.setFadeCoef(coef);
            break;
          case SCALE:
            // The size grows from zero to full on enter and shrinks back on exit, around the
            // center already set on the sprite.
            overlayFrameRect.setScale(overlayWidth * coef, overlayHeight * coef);
            break;
          case SLIDE:
            // Start values describe where the overlay slides in from on enter and out to on exit;
            // horizontally records which axis a CENTER slide uses.
            float startMarginX = 0, startMarginY = 0;
            boolean horizontally = false;
            switch (Positions.values()[getPosition()]) {
              // Corner start values are built from the resting center plus the overlay size, with
              // signs chosen by the corner: left corners go negative on x and top corners go
              // positive on y.
              case TOP_LEFT:
                startMarginX = -(overlayMarginW + overlayWidth);
                startMarginY = overlayMarginH + overlayHeight;
                break;
              case TOP_RIGHT:
                startMarginX = overlayMarginW + overlayWidth;
                startMarginY = overlayMarginH + overlayHeight;
                break;
              case BOTTOM_LEFT:
                startMarginX = -(overlayMarginW + overlayWidth);
                startMarginY = -(overlayMarginH + overlayHeight);
                break;
              case BOTTOM_RIGHT:
                startMarginX = overlayMarginW + overlayWidth;
                startMarginY = -(overlayMarginH + overlayHeight);
                break;
              case CENTER:
                // reverse is true when entering, or when exiting with different enter and exit
                // styles, and it picks which edge the overlay uses. With marginY >= 0 and reverse
                // true, y starts at height plus half the overlay height, just past the top edge;
                // otherwise it starts just past the bottom.
                boolean reverse = visible || (enterAnimation != exitAnimation);
                if (getMarginY() >= 0) {
                  if (reverse) {
                    startMarginY = resolution.getHeight() + overlayHeight / 2f;
                  } else {
                    startMarginY = -overlayHeight / 2f;
                  }
                } else {
                  if (!reverse) {
                    startMarginY = resolution.getHeight() + overlayHeight / 2f;
                  } else {
                    startMarginY = -overlayHeight / 2f;
                  }
                }

                if (getMarginX() <= 0) {
                  if (reverse) {
                    startMarginX = -overlayWidth / 2f;
                  } else {
                    startMarginX = resolution.getWidth() + overlayWidth / 2f;
                  }
                } else {
                  if (!reverse) {
                    startMarginX = -overlayWidth / 2f;
                  } else {
                    startMarginX = resolution.getWidth() + overlayWidth / 2f;
                  }
                }

                float margin;
                // Only the axis with the larger fractional margin moves; the other start is zeroed
                // and that axis keeps its resting coordinate. On a tie the slide is vertical.
                if (Math.abs(getMarginX()) > Math.abs(getMarginY())) {
                  margin = getMarginX();
                  startMarginY = 0;
                  horizontally = true;
                } else {
                  margin = getMarginY();
                  startMarginX = 0;
                }

                // the slide duration is split between enter and exit by the distance to travel
                if (autoAnimation) {
                  // The enter and exit durations always sum to 1 second and are stored for later
                  // transitions; a horizontal slide with marginX 0.2 gives (1 - 0.2) / 2 = 0.4 s
                  // enter and 0.6 s exit.
                  float duration = (1 - margin) / 2;
                  if (horizontally) {
                    if (getMarginX() <= 0) {
                      exitAnimationDuration = duration * 1f;
                      enterAnimationDuration = 1f - exitAnimationDuration;
                    } else {
                      enterAnimationDuration = duration * 1f;
                      exitAnimationDuration = 1f - enterAnimationDuration;
                    }
                  } else {
                    if (getMarginY() >= 0) {
                      enterAnimationDuration = duration * 1f;
                      exitAnimationDuration = 1f - enterAnimationDuration;
                    } else {
                      exitAnimationDuration = duration * 1f;
                      enterAnimationDuration = 1f - exitAnimationDuration;
                    }
                  }
                }
                break;
            }

            // Interpolator2 combines the resting center and the start value with the progress
            // coefficient for each axis.
            float marginX = Interpolator2.interpolate(overlayMarginW, startMarginX, coef, startMarginX);
            float marginY = Interpolator2.interpolate(overlayMarginH, startMarginY, coef, startMarginY);

            // Corners move on both axes; CENTER moves only on the axis chosen above.
            switch (Positions.values()[getPosition()]) {
              case TOP_LEFT:
              case TOP_RIGHT:
              case BOTTOM_RIGHT:
              case BOTTOM_LEFT:
                overlayFrameRect.setPosition(marginX, marginY);
                break;
              case CENTER:
                if (horizontally) {
                  overlayFrameRect.setPosition(marginX, overlayMarginH);
                } else {
                  overlayFrameRect.setPosition(overlayMarginW, marginY);
                }
                break;
            }

            break;
          case NONE:
          default:
            break;
        }

        updateTexMatrixAndDraw(program, textureMatrix);

        // Decremented after drawing, so the frame drawn at count 0 is the last transition frame.
        framesToFinishTransition--;
        if (!isTransitionActive()) {
          // autoHide chains an exit straight after a finished enter; changeVisibility restarts the
          // countdown, so the transition stays active.
          if (autoHide && enterAnimation != Animation.NONE.ordinal() && visible) {
            changeVisibility(false, true);
          }
          // Completion is reported on the main thread.
          FilmItApp.runOnMainThread(new OverlayGraphicTask(this, 1));
        }

        // Marks an animation cycle as pending after an exit frame, so the resting branch later
        // restores the animation's initial state when not recording.
        if (animationType == AnimationType.EXIT) {
          animationCompleted = false;
        }
      } else {
        // Resting branch: opacity, size and center are restored every frame, which undoes whatever
        // the last transition frame left on the sprite.
        openCameraAnimation = false;

        program.setFadeCoef(ViewUtils.VISIBLE);
        overlayFrameRect.setScale(overlayWidth, overlayHeight);
        overlayFrameRect.setPosition(overlayMarginW, overlayMarginH);

        // Recorded animations run only without autoHide. While recording, a cycle is armed if the
        // animation has not ended. Outside recording, an unfinished or ended one-shot animation
        // puts back the stored initial size, margins and rotation, so the preview shows the start
        // state.
        if (!autoHide && animation != null) {
          if (recording) {
            if (animationCompleted && !animation.isEnded()) {
              animationCompleted = false;
            }
          } else {
            if ((!animationCompleted && !animation.isEnded()) || (!animation.isLoop() && animation.isEnded())) {
              if (framesToFinishAnimation != -1 || !animation.isLoop()) {
                // For the move animation the start rect is cleared, so it is captured again from
                // the restored geometry.
                if (animation.getType() == 3) {
                  animation.setStartPosition(null);
                }
                setSize(animation.getInitialSize());
                setMarginX(animation.getInitialMarginX());
                setMarginY(animation.getInitialMarginY());
                setRotation(animation.getInitialRotation());
                animation.setDirection(0);
                framesToFinishAnimation = -1;
                updateConfiguration(resolution, portraitOrientation);
              }
              animationCompleted = true;
            }
            animation.setEnded(false);
          }

          // A cycle starts only while recording; getAnimationFrames returns -1 otherwise, so
          // nothing advances during preview.
          if (framesToFinishAnimation == -1 && !animationCompleted && recording) {
            framesToFinishAnimation = getAnimationFrames(recording);
          }

          if (isAnimationActive()) {
            float coef;
            int type = animation.getType();
            // By the code below, type 1 fades, 2 turns through a full circle, 3 moves and resizes
            // between two rects, and 4 swings the rotation back and forth.
            switch (type) {
              case 1:
                // coef falls from 1 to 0 over the cycle; a non-zero direction flips it, so a
                // looping fade alternates out and in.
                coef = (float) framesToFinishAnimation / getAnimationFrames(recording);
                if (animation.getDirection() != 0) {
                  coef = 1f - coef;
                }

                program.setFadeCoef(coef);
                break;
              case 2:
                coef = (float) framesToFinishAnimation / getAnimationFrames(recording);
                // coef 0.75 gives 90 degrees and coef 0 gives 360, so one cycle is a full turn.
                setRotation((int) (360f - coef * 360f));

                updateConfiguration(resolution, portraitOrientation);
                break;
              case 3:
                // coef rises from 0 to 1. The start rect is taken from the current rect on first
                // use, and a missing end rect defaults to a copy of the start, which gives no
                // movement.
                coef = 1f - ((float) framesToFinishAnimation / getAnimationFrames(recording));
                RectF startPosition = animation.getStartPosition();
                if (startPosition == null) {
                  startPosition = new RectF(getRectF());
                  animation.setStartPosition(startPosition);
                }
                if (animation.getEndPosition() == null) {
                  RectF endRect = new RectF(startPosition);
                  animation.setEndPosition(endRect);
                }
                RectF rectF = rectFEvaluator.evaluate(coef, animation.getStartPosition(), animation.getEndPosition());
                // Size follows the width ratio to the start rect. move receives the negated center
                // difference in normalised frame units and turns it into margin changes according
                // to position.
                float widthCoef = rectF.width() / animation.getStartPosition().width();
                setSize(animation.getInitialSize() * widthCoef);
                move(-(rectF.centerX() - getRectF().centerX()), -(rectF.centerY() - getRectF().centerY()));
                updateConfiguration(resolution, portraitOrientation);
                break;
              case 4:
                coef = (float) framesToFinishAnimation / getAnimationFrames(recording);
                float currentAngle;
                // currentAngle rises to 0.5 at mid-cycle and falls back; with an end value of 10,
                // the offset is 20 × currentAngle, peaking at 10 degrees.
                if (Float.compare(coef, 0.5f) <= 0) {
                  currentAngle = coef;
                } else {
                  currentAngle = 1f - coef;
                }
                float rotation = animation.getDirection() == 0 ? animation.getEndValue() : animation.getStartValue();
                rotation *= 2;
                float angle = rotation * currentAngle;
                setRotation((int) (animation.getInitialRotation() - angle));
                updateConfiguration(resolution, portraitOrientation);
                break;
            }

            framesToFinishAnimation--;

            // A looping animation rearms its countdown once a cycle ends, and types 1 and 4 also
            // reverse direction each cycle.
            if (animation.isLoop()) {
              if (!isAnimationActive()) {
                framesToFinishAnimation = getAnimationFrames(recording);
                type = animation.getType();
                if (type == 1 || type == 4) {
                  animation.changeDirection();
                }
              }
            } else {
              animation.setEnded(true);
              animationCompleted = true;
            }
          } else {
            // While no cycle runs, the current geometry is stored as the animation's initial state
            // so it can be restored later.
            animation.setInitialSize(getSize());
            animation.setInitialMarginX(getMarginX());
            animation.setInitialMarginY(getMarginY());
            animation.setInitialRotation(getRotation());
          }
        }

        updateTexMatrixAndDraw(program, textureMatrix);
      }
    }
  }

  /**
   * Copies configuration onto the given overlay and returns it; texture and countdown state are
   * not copied. Resolution is assigned by reference. A new OverlayAnimation is built from this
   * one, so the two overlays hold separate animation objects; if this animation is null, the
   * target's animation is left as it was.
   */
  public OverlayGraphic copy(OverlayGraphic overlay) {
    super.copy(overlay);
    overlay.setSize(getSize());
    overlay.setMarginX(getMarginX());
    overlay.setMarginY(getMarginY());
    overlay.setPosition(getPosition());
    overlay.setRotation(getRotation());
    overlay.resolution = resolution;
    overlay.portraitOrientation = portraitOrientation;
    overlay.enterAnimation = enterAnimation;
    overlay.exitAnimation = exitAnimation;
    overlay.enterAnimationDuration = enterAnimationDuration;
    overlay.exitAnimationDuration = exitAnimationDuration;
    overlay.blurPreview = blurPreview;
    overlay.autoHide = autoHide;
    overlay.fullscreen = fullscreen;
    overlay.autoAnimation = autoAnimation;
    overlay.rotationX = rotationX;
    overlay.rotationY = rotationY;

    overlay.groupId = groupId;

    if (animation != null) {
      overlay.animation = new OverlayAnimation(animation);
    }
    return overlay;
  }

  /**
   * A hidden overlay draws only while its exit transition runs, or in the editor when it is the
   * item being edited. Otherwise it frees its texture, unless a preload is pending, and it is
   * loaded again the next time it draws.
   */
  public void draw(Texture2dProgram pt, float[] textureMatrix, boolean inEditor, boolean recording) {
    if ((visible || isTransitionActive())) {
      checkTextureAndDraw(pt, textureMatrix, recording);
    } else {
      Overlay overlay = FilmItApp.getSession().getOverlays().getEditingItem();
      String editingOverlayId = overlay == null ? "" : overlay.id;
      if (inEditor && id.equals(editingOverlayId)) {
        checkTextureAndDraw(pt, textureMatrix, recording);
      } else {
        if (!id.equals(editingOverlayId) && !visible && preloadListener == null) {
          unload();
        }
      }
    }
  }

  /**
   * Mirrors the texture when the overlay is turned past 90 degrees on an axis, then draws. Each
   * mirror is a translate by 1 followed by a negating scale, and applying that pair again undoes
   * it. scaleX and scaleY record which mirrors the matrix currently holds.
   */
  public final void updateTexMatrixAndDraw(Texture2dProgram program, float[] textureMatrix) {
    // Angles strictly between 90 and 270 count as turned away: rotationY 180 mirrors horizontally,
    // while 90 and 270 do not.
    boolean fx = rotationX > 90 && rotationX < 270;
    boolean fy = rotationY > 90 && rotationY < 270;

    if (fx || fy) {
      // Created lazily as an identity matrix, the first time mirroring is needed.
      if (texMatrix == null) {
        texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
      }

      // rotation around the Y axis mirrors the texture horizontally
      if (fy) {
        float targetScale = fy ? 1 : 0;
        if (Float.compare(scaleX, targetScale) != 0) {
          Matrix.translateM(texMatrix, 0, targetScale, 0, 0);
          Matrix.scaleM(texMatrix, 0, fy ? -1 : 1, 1, 1);
          scaleX = targetScale;
        }
      } else {
        if (Float.compare(scaleX, DEFAULT_SCALE) != 0) {
          scaleX = DEFAULT_SCALE;
          Matrix.translateM(texMatrix, 0, 1, 0, 0);
          Matrix.scaleM(texMatrix, 0, -1, 1, 1);
        }
      }

      // rotation around the X axis mirrors the texture vertically
      if (fx) {
        float targetScale = fx ? 1 : 0;
        if (Float.compare(scaleY, targetScale) != 0) {
          Matrix.translateM(texMatrix, 0, 0, targetScale, 0);
          Matrix.scaleM(texMatrix, 0, 1, fx ? -1 : 1, 1);
          scaleY = targetScale;
        }
      } else {
        if (Float.compare(scaleY, DEFAULT_SCALE) != 0) {
          scaleY = DEFAULT_SCALE;
          Matrix.translateM(texMatrix, 0, 0, 1, 0);
          Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        }
      }

      overlayFrameRect.setTexMatrix(texMatrix);
    } else {
      // No mirroring wanted: any mirror still recorded is undone before the matrix may be dropped.
      if (texMatrix != null) {
        if (Float.compare(scaleX, DEFAULT_SCALE) != 0) {
          Matrix.translateM(texMatrix, 0, 1, 0, 0);
          Matrix.scaleM(texMatrix, 0, -1, 1, 1);
          scaleX = DEFAULT_SCALE;
        }

        if (Float.compare(scaleY, DEFAULT_SCALE) != 0) {
          Matrix.translateM(texMatrix, 0, 0, scaleY, 0);
          Matrix.scaleM(texMatrix, 0, 1, -1, 1);
          scaleY = DEFAULT_SCALE;
        }
      }

      // The default drops the matrix, so the sprite draws with no texture transform; subclasses
      // can override canResetMatrix to keep it.
      if (canResetMatrix()) {
        texMatrix = null;
        overlayFrameRect.setTexMatrix(null);
      }
    }

    overlayFrameRect.draw(program, textureMatrix, false, portraitOrientation);
  }

  public boolean canResetMatrix() {
    return true;
  }

  /**
   * Called once per drawn frame before any transition handling; empty here.
   */
  public void prepareNextFrame(boolean recording) {
  }

  /**
   * Returns -1 when there is no animation or when not recording, which keeps the animation
   * inactive. Otherwise it returns duration times fps, truncated, so 1.5 s at 30 fps gives 45
   * frames.
   */
  public final int getAnimationFrames(boolean recording) {
    if (animation == null) {
      return -1;
    }

    if(!recording) { return -1; }

    int fps = FilmItApp.getSettings().getFps();
    float duration = animation.getDuration();
    return (int) (duration * fps);
  }

  /**
   * Fractional frames are truncated: 0.5 s at 30 fps gives 15 frames, and at 25 fps gives 12.
   */
  public final int getTransitionFrames() {
    if (openCameraAnimation) {
      return FilmItApp.getSettings().getFps() / 2;
    }

    float duration = animationType == AnimationType.ENTER ? enterAnimationDuration : exitAnimationDuration;
    return (int) (FilmItApp.getSettings().getFps() * duration);
  }

  /**
   * Defaults: centered at 30% size, half-second fades on enter and exit with automatic style
   * choice, no rotation, group 0 and no recorded animation.
   */
  @Override
  public void resetToDefaults() {
    super.resetToDefaults();
    setSize(OVERLAY_SIZE_DEFAULT);
    setMarginX(0);
    setMarginY(0);
    setPosition(Positions.CENTER.ordinal());
    setRotation(0);
    setRotationX(0);
    setRotationY(0);
    setEnterAnimation(Animation.FADE.ordinal());
    setExitAnimation(Animation.FADE.ordinal());
    setEnterAnimationDuration(0.5f);
    setExitAnimationDuration(0.5f);
    setBlurPreview(false);
    setAutoHide(false);
    setFullscreen(false);
    setAutoAnimation(true);
    animationType = AnimationType.ENTER;

    groupId = 0;

    this.animation = null;
  }

  /**
   * True only when both pixel sides reach the full resolution, which is stricter than the 98%
   * threshold used for fullscreen.
   */
  public final boolean coversResolution() {
    if (resolution == null) { return false; }
    return overlayWidth >= resolution.getWidth() && overlayHeight >= resolution.getHeight();
  }

  /**
   * A no-argument Handler binds to the calling thread's Looper, so this must be called on a thread
   * that has one.
   */
  public void setRunInCurrentThread(boolean runInCurrentThread) {
    this.runInCurrentThread = runInCurrentThread;
    drawingThreadHandler = new Handler();
  }

  /**
   * Stores the target without recomputing geometry; updateConfiguration does both.
   */
  public void setConfiguration(CaptureConfig.Resolution resolution, boolean portraitOrientation) {
    this.resolution = resolution;
    this.portraitOrientation = portraitOrientation;
  }

  /**
   * Converts fractional settings into pixel geometry. Size times the longer resolution side sets
   * the height in portrait or the width in landscape, and the texture aspect, used as height over
   * width, gives the other side. Text overlays instead take size times the shorter side as their
   * width. Landscape 1920x1080 with size 0.3 and aspect 0.5 gives 576x288. Without a texture it
   * returns early and keeps the previous geometry.
   */
  public void updateConfiguration(CaptureConfig.Resolution resolution, boolean portraitOrientation) {
    this.resolution = resolution;
    this.portraitOrientation = portraitOrientation;

    if (overlayTextureWrapper == null) return;

    int longerSide = Math.max(resolution.getWidth(), resolution.getHeight());

    if (portraitOrientation) {
      overlayHeight = (int) (getSize() * longerSide);
    } else {
      overlayWidth = (int) (getSize() * longerSide);
    }

    // Any failure is printed and reported to Crashlytics, and the rest of the update is skipped,
    // so the sprite keeps its previous placement.
    try {
      if (portraitOrientation) {
        overlayWidth = (int) (overlayHeight / overlayTextureWrapper.getAspect());
      } else {
        overlayHeight = (int) (overlayWidth * overlayTextureWrapper.getAspect());
      }

      if (this instanceof OverlayText) {
        int shorterSide = Math.min(resolution.getWidth(), resolution.getHeight());
        int width = (int) (shorterSide * getSize());
        overlayWidth = width;
        overlayHeight = (int) (overlayWidth * overlayTextureWrapper.getAspect());
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
      return;
    }

    // Margins are fractions of each axis, truncated to whole pixels: marginX 0.1 at width 1920
    // gives 192.
    int mX = (int) (getMarginX() * resolution.getWidth());
    int mY = (int) (getMarginY() * resolution.getHeight());

    float w2 = overlayWidth / 2f;
    float h2 = overlayHeight / 2f;

    overlayMarginW = 0;
    overlayMarginH = 0;

    // Each margin is the gap between the anchor edge and the overlay's edge, while CENTER offsets
    // from the middle of the frame. With TOP_LEFT, zero margins and 576x288 in 1920x1080, the
    // center is (288, 1080 - 144 = 936).
    switch (Positions.values()[getPosition()]) {
      case TOP_LEFT:
        overlayMarginW += mX + w2;
        overlayMarginH = resolution.getHeight() - mY - h2;
        break;
      case TOP_RIGHT:
        overlayMarginW = resolution.getWidth() - mX - w2;
        overlayMarginH = resolution.getHeight() - mY - h2;
        break;
      case BOTTOM_LEFT:
        overlayMarginW += mX + w2;
        overlayMarginH += mY + h2;
        break;
      case BOTTOM_RIGHT:
        overlayMarginW = resolution.getWidth() - mX - w2;
        overlayMarginH += mY + h2;
        break;
      case CENTER:
        overlayMarginW = resolution.getWidth() / 2f + mX;
        overlayMarginH = resolution.getHeight() / 2f + mY;
        break;
    }

    overlayFrameRect.setScale(overlayWidth, overlayHeight);
    overlayFrameRect.setPosition(overlayMarginW, overlayMarginH);
    // The sprite takes angles in the opposite sense, hence 360 minus each value.
    overlayFrameRect.setRotation(360 - rotation);
    overlayFrameRect.setRotationX(360 - rotationX);
    overlayFrameRect.setRotationY(360 - rotationY);
    overlayDrawable.setScale(SCALE_DEFAULT);

    fullscreen = overlayWidth >= resolution.getWidth() * FULLSCREEN_THRESHOLD &&
        overlayHeight >= resolution.getHeight() * FULLSCREEN_THRESHOLD;

    // 576x288 on 1920x1080 gives 165888 / 2073600 = 0.08.
    float overlaySizeArea = overlayWidth * overlayHeight;
    float resolutionArea = resolution.getWidth() * resolution.getHeight();
    fillRate = overlaySizeArea / resolutionArea;

    rectUpdated = true;
  }

  /**
   * Turns the pixel center and size into normalised bounds, flipping y so 0 is the top. With
   * center (288, 936), 576x288 in 1920x1080 gives left 0, top 0, right 0.3 and bottom ≈ 0.27.
   */
  public void updateOverlayRect() {
    if (rectUpdated) {
      float x1 = (overlayMarginW - (overlayWidth / 2f)) / resolution.getWidth();
      float y1 = 1 - ((overlayMarginH - (overlayHeight / 2f) + (float) overlayHeight) / resolution.getHeight());
      float x2 = (overlayMarginW - (overlayWidth / 2f) + (float) overlayWidth) / resolution.getWidth();
      float y2 = 1 - ((overlayMarginH - (overlayHeight / 2f)) / resolution.getHeight());
      rectF.set(x1, y1, x2, y2);
      rectUpdated = false;
    }
  }

  /**
   * Order matters: the ordinals are stored in position and index the overlay_positions string
   * array.
   */
  public enum Positions {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER}

  public String getPositionName(int position) {
    return ResourcesUtils.getStringArray(R.array.overlay_positions).get(position);
  }

  public ArrayList<String> getPositionsList() {
    return ResourcesUtils.getStringArray(R.array.overlay_positions);
  }

  /**
   * Order matters: the ordinals are stored in enterAnimation and exitAnimation and index the
   * overlay_animations string array.
   */
  public enum Animation {NONE, FADE, SCALE, SLIDE}

  public enum AnimationType {ENTER, EXIT}

  public String getAnimationName(int animation) {
    return ResourcesUtils.getStringArray(R.array.overlay_animations).get(animation);
  }

  public ArrayList<String> getAnimationsList() {
    return ResourcesUtils.getStringArray(R.array.overlay_animations);
  }

  /**
   * Seconds to milliseconds, truncated: 0.5 gives 500.
   */
  public int getAnimationDurationMs(AnimationType animationType) {
    return (int) ((animationType == AnimationType.ENTER ?
        enterAnimationDuration : exitAnimationDuration) * TimeUnit.SECONDS.toMillis(1L));
  }

  @Override
  public String getExtension() {
    return EXTENSION_PNG;
  }

  /**
   * Frees any current texture, then starts one load. An empty URI leaves the id at 0, so
   * checkTextureAndDraw calls load again on the next frame. Setting -1 before dispatch stops later
   * frames from starting duplicate loads.
   */
  public void load() {
    if (deleted || noMediaFile) { return; }

    unload();

    String textureUri = getTextureUri();
    if (TextUtils.isEmpty(textureUri)) { return; }

    if (overlayTextureId == -1) { return; } //texture is being loaded
    overlayTextureId = -1;

    if (runInCurrentThread) {
      loadTextureFromUri(textureUri);
    } else {
      FilmItApp.runAsync(new AsyncLoadTask(29, this, textureUri));
    }
  }

  /**
   * Replaces the texture at once from a bitmap without recomputing geometry, so
   * updateConfiguration must follow if the size changes.
   */
  public void load(Bitmap bitmap, boolean mipMap) {
    unload();
    overlayTextureWrapper = TextureUtils.loadTexture(bitmap, mipMap);
    overlayTextureId = overlayTextureWrapper.getTextureId();
    overlayFrameRect.setTexture(overlayTextureId);
  }

  /**
   * Subclasses return the image source; the empty default makes load return without loading.
   */
  public String getTextureUri() {
    return "";
  }

  /**
   * Decodes on the current thread and uploads on the drawing thread. A null decode sets
   * noMediaFile, which stops later loads and drawing. Chroma-key video overlays have their pixels
   * copied into a direct buffer and the bitmap recycled, so their upload reads the buffer instead
   * of the bitmap.
   */
  public final void loadTextureFromUri(String uri) {
    Bitmap bitmap = TextureUtils.loadBitmap(Uri.parse(uri));
    if (bitmap == null) {
      noMediaFile = true;
      return;
    }

    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();

    boolean chromaKey = false;
    if (this instanceof OverlayVideo) {
      chromaKey = ((OverlayVideo) this).isChromaKey();
    }

    ByteBuffer byteBuffer = null;
    if (chromaKey && bitmap.getConfig() != null) {
      byteBuffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmapHeight);
      bitmap.copyPixelsToBuffer(byteBuffer);
      ((Buffer) byteBuffer).rewind();
      bitmap.recycle();
    }

    ByteBuffer overlayByteBuffer = byteBuffer;
    // Upload, geometry update and the preload notice run together on the drawing thread; after
    // this the id is positive and frames start to render.
    runOnDrawingThread(() -> {
      if (overlayByteBuffer != null) {
        overlayTextureWrapper = TextureUtils.loadTexture(overlayByteBuffer, bitmapWidth, bitmapHeight);
      } else {
        overlayTextureWrapper = TextureUtils.loadTexture(bitmap, true);
      }
      overlayTextureId = overlayTextureWrapper.getTextureId();
      overlayFrameRect.setTexture(overlayTextureId);
      updateConfiguration(resolution, portraitOrientation);
      if (preloadListener != null) {
        FilmItApp.runOnMainThread(new OverlayGraphicTask(this, 2));
      }
    });
  }

  /**
   * Only positive ids are deleted, so a load still in progress (-1) is left alone.
   */
  public void unload() {
    if (overlayTextureId > 0) {
      overlayTextureWrapper = null;
      TextureUtils.deleteTexture(overlayTextureId);
      overlayTextureId = 0;
    }
  }

  public void update(Bitmap bitmap, boolean mipMap) {
    TextureUtils.updateTexture(overlayTextureWrapper, bitmap, mipMap);
  }

  public boolean isLoaded() {
    return overlayTextureId > 0;
  }

  /**
   * A count of 0 still counts as active, because it is the last transition frame.
   */
  public boolean isTransitionActive() {
    return framesToFinishTransition >= 0;
  }

  public boolean isAnimationActive() {
    return framesToFinishAnimation >= 0;
  }

  public boolean hasExitAnimation() {
    return getExitAnimation() != Animation.NONE.ordinal();
  }

  @Override
  public void remove() {
    unload();
    super.remove();
  }

  /**
   * Stops both countdowns without changing visibility or geometry.
   */
  public void resetAnimation() {
    framesToFinishAnimation = -1;
    framesToFinishTransition = -1;
  }

  public String getAnimationName() {
    return animation == null ? ResourcesUtils.getString(R.string.off) : animation.toString();
  }

  /**
   * Sends GL work through the handler from setRunInCurrentThread, or otherwise to the app's
   * drawing thread.
   */
  public void runOnDrawingThread(Runnable runnable) {
    if (runInCurrentThread) {
      drawingThreadHandler.post(runnable);
    } else {
      FilmItApp.runOnDrawingThread(runnable);
    }
  }

  /**
   * Stores the listener so draw keeps the texture while hidden until notifyPreloaded clears it;
   * for deleted or missing media the listener is also called right away.
   */
  public void preload(PreloadListener listener) {
    if (isDeleted() || isNoMediaFile()) {
      listener.onOverlayPreloaded();
    }
    preloadListener = listener;
    runOnDrawingThread(new GraphicUpdateTask(this, 0));
  }

  /**
   * Translations are fractions of the frame, and their signs depend on position so each margin
   * keeps measuring from its anchor edge. Every result goes through MathUtils.round with 3.
   */
  public void move(float translateX, float translateY) {
    switch (Positions.values()[getPosition()]) {
      case TOP_LEFT:
        marginX = MathUtils.round(marginX - translateX, 3);
        marginY = MathUtils.round(marginY - translateY, 3);
        break;
      case TOP_RIGHT:
        marginX = MathUtils.round(marginX + translateX, 3);
        marginY = MathUtils.round(marginY - translateY, 3);
        break;
      case BOTTOM_LEFT:
      case CENTER:
        marginX = MathUtils.round(marginX - translateX, 3);
        marginY = MathUtils.round(marginY + translateY, 3);
        break;
      case BOTTOM_RIGHT:
        marginX = MathUtils.round(marginX + translateX, 3);
        marginY = MathUtils.round(marginY + translateY, 3);
        break;
    }
  }
  /**
   * Posted through runOnDrawingThread, so it follows the runInCurrentThread setting.
   */
  public void fullscreen(){
    runOnDrawingThread(new GraphicUpdateTask(this, 1));
  }
}
