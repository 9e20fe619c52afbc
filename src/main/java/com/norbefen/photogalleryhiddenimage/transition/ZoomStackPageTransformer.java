package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * The left page slides away; the right page waits underneath, growing from 75% as it is uncovered.
 */
public class ZoomStackPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        // Do nothing
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth());
        float scale = 0.75f + 0.25f * (1.0f - position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1.0f - position);
    }
}
