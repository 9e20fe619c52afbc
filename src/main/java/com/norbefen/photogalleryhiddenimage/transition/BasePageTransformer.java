/*
 * Sorts each ViewPager page by its offset from the centred page, where 0 is centred and ±1 is one
 * page width away. Each page goes to one of three subclass hooks: further than one page away, the
 * left range −1 to 0, or the right range above 0 up to 1.
 */
package com.norbefen.photogalleryhiddenimage.transition;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1.0f) {
            handleInvisiblePage(page, position);
        } else if (position <= 0.0f) {
            handleLeftPage(page, position);
        } else if (position <= 1.0f) {
            handleRightPage(page, position);
        } else {
            handleInvisiblePage(page, position);
        }
    }

    public abstract void handleInvisiblePage(final View page, final float position);

    public abstract void handleLeftPage(final View page, final float position);

    public abstract void handleRightPage(final View page, final float position);
}
