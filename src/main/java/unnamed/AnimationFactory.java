package unnamed;

import android.content.Context;
import android.view.animation.Animation;

/**
 * Supplies an animation for a given context.
 */
public interface AnimationFactory {
	/**
	 * Returns an animation object.
	 * @param context the context used to build the animation
	 * @return the animation
	 */
	Animation createAnimation(Context context);
}
