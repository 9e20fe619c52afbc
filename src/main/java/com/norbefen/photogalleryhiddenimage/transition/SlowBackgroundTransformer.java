package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages slide at half the swipe's speed, so each seems to move behind the next.
 */
public class SlowBackgroundTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth() * 0.5f);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth() * 0.5f);
    }
}
