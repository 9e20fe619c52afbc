package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * The plain slide: every page is put back as it is without an effect, so one that another
 * effect left turned, scaled or faded slides plainly again.
 */
public class DefaultPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {
        reset(page);
    }

    @Override
    public void handleLeftPage(final View page, final float position) {
        reset(page);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        reset(page);
    }

    public void reset(final View page) {
        page.setTranslationX(0.0f);
        page.setAlpha(1.0f);
        page.setScaleX(1.0f);
        page.setScaleY(1.0f);
        page.setRotation(0.0f);
        page.setRotationY(0.0f);
        page.setVisibility(View.VISIBLE);
    }
}
