/*
 * Cross-fades visible pages in place. The translation cancels the pager's sideways slide, and
 * alpha falls with distance: −0.25 gives 0.75, and 0.5 gives 0.5.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

public class FadePageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        page.setTranslationX(-position * (page.getWidth()));
        page.setAlpha(1.0f + position);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * (page.getWidth()));
        page.setAlpha(1.0f - position);
    }
}
