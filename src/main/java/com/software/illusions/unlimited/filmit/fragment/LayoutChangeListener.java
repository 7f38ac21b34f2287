/*
 * Layout-change callback for an AnimationFragment with two behaviours chosen by kind. Kind 0
 * starts the reveal enter animation once, on the first layout. Any other kind treats the fragment
 * as a MediaPlayerFragment and places its HUD and texture view by how much room the video leaves
 * for the controls. The portrait branch measures the height left around the video, and the
 * landscape branch the width.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.view.View;
import android.widget.RelativeLayout;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * 0 selects the one-shot reveal; every other value selects the player control layout.
     */
    public final int kind;
    public final AnimationFragment fragment;

    public LayoutChangeListener(AnimationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AnimationFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // The listener removes itself first, so later layout passes do not start the
                // reveal again.
                view.removeOnLayoutChangeListener(this);
                // skipRevealAnimation is set before the reveal starts, so the flag is already set
                // when startRevealEnterAnimation runs.
                fragment.skipRevealAnimation = true;
                fragment.startRevealEnterAnimation(view, fragment.revealPoint);
                break;

            default:
                // This branch needs the fragment to be a MediaPlayerFragment, or the cast throws.
                // It does not remove the listener, so it runs again on every layout change.
                MediaPlayerFragment player = (MediaPlayerFragment) fragment;
                // arrange the controls around the video
                if (player.isPortraitOrientation()) {
                    // Example: a root of 1600 px and a texture of 900 px give 700 px of free
                    // height. With actions at 800 px, 700 < 800 and the HUD is laid over the
                    // video.
                    int transparentHeight = player.rootView.getHeight() - player.textureView.getHeight();
                    int actionsHeight = player.actionsLayout.getHeight();
                    if (transparentHeight < actionsHeight) {
                        // The HUD is pinned to all four edges of the texture view, and the texture
                        // is centred in the parent.
                        RelativeLayout.LayoutParams hudParams = (RelativeLayout.LayoutParams) player.hudView.getLayoutParams();
                        hudParams.addRule(RelativeLayout.ALIGN_TOP, player.textureView.getId());
                        hudParams.addRule(RelativeLayout.ALIGN_BOTTOM, player.textureView.getId());
                        hudParams.addRule(RelativeLayout.ALIGN_START, player.textureView.getId());
                        hudParams.addRule(RelativeLayout.ALIGN_END, player.textureView.getId());
                        player.hudView.setLayoutParams(hudParams);

                        RelativeLayout.LayoutParams textureParams = (RelativeLayout.LayoutParams) player.textureView.getLayoutParams();
                        textureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        player.textureView.setLayoutParams(textureParams);
                    } else if (transparentHeight < actionsHeight + player.shareButton.getHeight()) {
                        RelativeLayout.LayoutParams params;
                        params = (RelativeLayout.LayoutParams) player.textureView.getLayoutParams();
                        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        player.textureView.setLayoutParams(params);
                    }
                } else {
                    int transparentWidth = player.rootView.getWidth() - player.textureView.getWidth();
                    // The width needed is twice the share button width. Example: buttons of 150 px
                    // need 300 px, so 250 px of free width moves the HUD onto the video.
                    int actionsWidth = player.shareButton.getWidth() * 2;
                    if (transparentWidth < actionsWidth) {
                        RelativeLayout.LayoutParams hudParams = (RelativeLayout.LayoutParams) player.hudView.getLayoutParams();
                        hudParams.addRule(RelativeLayout.ALIGN_TOP, player.textureView.getId());
                        // The HUD spans from the texture's top to the parent's bottom, and across
                        // the texture's width.
                        hudParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        hudParams.addRule(RelativeLayout.ALIGN_START, player.textureView.getId());
                        hudParams.addRule(RelativeLayout.ALIGN_END, player.textureView.getId());
                        player.hudView.setLayoutParams(hudParams);
                    }
                    // Cleared on every landscape layout pass, whether or not the HUD was moved.
                    player.timeline.setBackground(null);
                }
                break;
        }
    }
}
