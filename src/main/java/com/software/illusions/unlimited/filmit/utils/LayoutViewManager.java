/*
 * Keeps one pre-inflated view per layout resource id so screens can take a ready view instead of
 * inflating on demand. registerView queues background inflations through AsyncLayoutInflater, each
 * with a GyroMetadataCallback built from this manager. getView takes the cached view out of the
 * map, inflates synchronously when none is there, and queues the next copy. reset drops the cache
 * and both inflaters, and the next registerView or getView creates them again.
 */
package com.software.illusions.unlimited.filmit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.software.illusions.unlimited.filmit.FilmItApp;

import java.util.HashMap;

import unnamed.AsyncLoadTask;
import unnamed.GyroMetadataCallback;

public class LayoutViewManager {

    /**
     * Keyed by layout resource id; getView removes the entry it takes, so the same cached instance
     * is not returned by two calls.
     */
    public final HashMap<Integer, View> views = new HashMap<>();
    public AsyncLayoutInflater asyncInflater;
    public LayoutInflater inflater;

    public Drawable getBackgroundDrawable(@LayoutRes int layoutId) {
        View layout = views.get(layoutId);
        if (layout != null) {
            return layout.getBackground();
        }
        return null;
    }

    public View getView(Context context, ViewGroup root, @LayoutRes int layoutId) {
        View view = views.get(layoutId);
        // Because the entry is removed on take, a second getView for the same id before the queued
        // inflation completes falls through to synchronous inflation.
        views.remove(layoutId);
        if (view == null) {
            DebugUtils.log(this, "REINFLATE:" + layoutId);
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // attachToRoot is false, so root only supplies layout params and the caller must add
            // the view to a parent itself.
            view = inflater.inflate(layoutId, root, false);
        }
        // Queues another inflation of the same id, with the given root as its parent.
        registerView(context, root, layoutId);
        return view;
    }

    public void preloadLayouts(Context context) {
        final Context context2 = context;
        final LayoutInflater inflater = LayoutInflater.from(context2);
        FilmItApp.runAsync(new AsyncLoadTask(24, context2, inflater));
    }

    public void registerView(Context context, ViewGroup view, @LayoutRes int...layoutId) {
        // Both inflaters are created lazily, so registerView also works after reset() has nulled
        // them.
        if (asyncInflater == null) {
            asyncInflater = new AsyncLayoutInflater(context);
        }
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        for (int id : layoutId) {
            // Each id gets its own async request; an empty id list queues nothing but still
            // creates the inflaters.
            asyncInflater.inflate(id, view, new GyroMetadataCallback(this, 13));
        }
    }

    public void reset() {
        views.clear();
        asyncInflater = null;
        inflater = null;
    }

    /**
     * Only drops cached views from the map; inflations already queued with asyncInflater are not
     * cancelled here.
     */
    public void unregisterView(@LayoutRes int...layoutId) {
        for (int id : layoutId) {
            final int id2 = id;
            views.remove(id2);
        }
    }
}
