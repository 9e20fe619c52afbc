/*
 * Turns each side page up to 90 degrees about the edge it shares with its neighbour and leaves
 * pages outside that range untouched.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages turn like the faces of a cube around their shared edge.
 */
public class CubePageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        // The pivot sits on the page's right edge, for example position -0.5 turns it -45 degrees.
        page.setPivotX(page.getWidth());
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90.0f * position);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        // The pivot sits on the left edge, the edge the right page shares with the centre page.
        page.setPivotX(0.0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90.0f * position);
    }
}
