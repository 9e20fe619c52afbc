package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages slide while they fade, down to a third of their opacity at one page away.
 */
public class AlphaPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {
        page.setAlpha(0.0f);
    }

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setAlpha(1.0f + position * 2.0f / 3.0f);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setAlpha(1.0f - position * 2.0f / 3.0f);
    }
}
