/*
 * Holds each side page in place while it turns up to 180 degrees, and hides it once it has turned
 * past edge-on.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

/**
 * Pages stay in place and flip around their vertical centre; the back half is hidden.
 */
public class FlipPageTransformer extends BasePageTransformer {

    @Override
    public void handleInvisiblePage(final View page, final float position) {}

    @Override
    public void handleLeftPage(final View page, final float position) {
        // This shift cancels the slide of exactly one page width per unit of position, so the page
        // keeps its place.
        page.setTranslationX(-position * page.getWidth());
        page.setRotationY(180.0f * position);
        // At -0.5 the page has turned -90 degrees and is edge-on; past that point its back would
        // face the viewer, so it is hidden.
        page.setVisibility(position > -0.5f ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void handleRightPage(final View page, final float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setRotationY(180.0f * position);
        // Mirrors the left page: the page stays visible only while it has turned less than 90
        // degrees.
        page.setVisibility(position < 0.5f ? View.VISIBLE : View.INVISIBLE);
    }
}
