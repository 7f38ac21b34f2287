/*
 * Wraps a Drawable as a Glide resource that reports the drawable's runtime class and an estimated
 * byte size, and does nothing on recycle.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.DrawableResource;

public final class DrawableWrapperResource extends DrawableResource {

    @Override
    public final Class getResourceClass() {
        return drawable.getClass();
    }

    @Override
    public final int getSize() {
        // Four bytes per intrinsic pixel, at least 1: a 10x20 drawable gives 800, while a zero or
        // negative product (a side reporting -1) gives 1.
        return Math.max(1, 4 * drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight());
    }

    @Override
    public final void recycle() {
        // Do nothing.
    }

    public DrawableWrapperResource(Drawable drawable) {
        super(drawable);
    }
}
