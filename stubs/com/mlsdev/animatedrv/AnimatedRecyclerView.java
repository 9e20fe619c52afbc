// Stand-in for AnimatedRecyclerView (com.mlsdev.animatedrv), a RecyclerView whose items animate in.
// The library is not served by any package registry reachable here. This replacement is written from
// its callers (the layouts that inflate it, PhotosFragment, VideoFragment, AlbumPhotosActivity): the
// three inflation constructors and a layout animation, built in code, that runs on the children when
// scheduleLayoutAnimation() is called. The layout manager is left to the code or the layout, as for
// any RecyclerView.
package com.mlsdev.animatedrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class AnimatedRecyclerView extends RecyclerView {

    /** Length of one item's animation, in milliseconds. */
    static final long ITEM_DURATION_MS = 300;
    /** Start offset between consecutive items, as a fraction of ITEM_DURATION_MS. */
    static final float ITEM_DELAY = 0.15f;

    public AnimatedRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public AnimatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutAnimation(newItemAnimation());
    }

    /** Each item fades in while sliding up by a quarter of its height, one after the other. */
    static LayoutAnimationController newItemAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(ITEM_DURATION_MS);
        set.setInterpolator(new DecelerateInterpolator());
        LayoutAnimationController controller = new LayoutAnimationController(set, ITEM_DELAY);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
