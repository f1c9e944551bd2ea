/*
 * On each scroll state change, either pauses or resumes the Picasso requests carrying
 * GalleryImageLoader's tag. The two flags decide which states pause. Per-frame scroll callbacks do
 * nothing.
 */
package com.brivelio.photocollege.gallery;

import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/** The photo picker grid's scroll listener: pauses the thumbnails' loading while the grid scrolls or flings. */
public class GalleryFeatureConfig implements AbsListView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public GalleryFeatureConfig(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(view.getContext());
        // Idle, and any state whose flag is false, resumes loading. With (false, true), as
        // MainActivity passes, a drag keeps loading and only a fling pauses it.
        if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll) || (scrollState == SCROLL_STATE_FLING && pauseOnFling)) {
            picasso.pauseTag(GalleryImageLoader.TAG);
        } else {
            picasso.resumeTag(GalleryImageLoader.TAG);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
