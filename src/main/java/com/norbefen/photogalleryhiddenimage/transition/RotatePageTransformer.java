/*
 * Tilts each sliding side page by 15 degrees per unit of position, turning it about its bottom
 * centre.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages swing around their bottom centre as they slide, up to 15 degrees.
 */
public class RotatePageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        // Putting the pivot at the bottom edge makes the top of the page swing the widest.
        page.setPivotY(page.getHeight());
        // At position -1 this gives -15 degrees, and at -0.5 it gives -7.5 degrees.
        page.setRotation(15.0f * position);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(15.0f * position);
    }
}
