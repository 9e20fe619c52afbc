/*
 * Scales each side page about its centre in proportion to how far it is from the current page, and
 * leaves other pages untouched.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages grow from the centre as they come in and shrink as they leave.
 */
public class ZoomCenterPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        // The scale falls linearly as the page moves away, for example position -0.25 gives 0.75,
        // and at -1 the page has shrunk to nothing.
        page.setScaleX(1.0f + position);
        page.setScaleY(1.0f + position);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        // Mirrors the left page, so position 0.4 gives a scale of 0.6.
        page.setScaleX(1.0f - position);
        page.setScaleY(1.0f - position);
    }
}
