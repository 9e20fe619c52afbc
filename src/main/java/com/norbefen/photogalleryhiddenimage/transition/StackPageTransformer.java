/*
 * Holds pages in the right range in place against the pager's slide, while pages in the left range
 * scroll normally, so the left page moves away over a page that stays still.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

public class StackPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {
        // Do nothing
    }

    @Override
    public void handleLeftPage(final View page, final float position) {
        // Do nothing
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * (page.getWidth()));
    }
}
