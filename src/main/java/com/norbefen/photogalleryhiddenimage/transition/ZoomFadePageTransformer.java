package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages stay in place, shrinking and fading out as they leave and growing and fading in as they come.
 */
public class ZoomFadePageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setScaleX(1.0f + position);
        page.setScaleY(1.0f + position);
        page.setAlpha(1.0f + position);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setScaleX(1.0f - position);
        page.setScaleY(1.0f - position);
        page.setAlpha(1.0f - position);
    }
}
