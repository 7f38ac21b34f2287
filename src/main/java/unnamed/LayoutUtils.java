/*
 * One stateless static helper; the parent only supplies the context, while root and attachToRoot
 * go to LayoutInflater as given.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a row layout with the parent's context.
 */
public final class LayoutUtils
{
    private LayoutUtils()
    {
    }

    public static View inflate(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot)
    {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
    }
}
