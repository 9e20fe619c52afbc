/*
 * Shrinks each side page toward 85% as it moves away and ties its opacity to that scale, from full
 * opacity at 100% down to half at 85%.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages slide while they shrink, to 85% at one page away, and fade a little.
 */
public class ZoomPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        // The scale never drops below 0.85, for example position -0.1 gives 0.9, and any position
        // from -0.15 down gives 0.85.
        float scale = Math.max(0.85f, 1.0f + position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85 to 1.0 onto alpha 0.5 to 1.0, so a scale of 0.9 gives 0.5 + (0.05 /
        // 0.15) × 0.5, about 0.67.
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        float scale = Math.max(0.85f, 1.0f - position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
