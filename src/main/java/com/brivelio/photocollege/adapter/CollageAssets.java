/*
 * Groups drawable resource ids by tab. Each tab has an array of category icons, and each set
 * within it has a thumbnail array and a resource array. Every resource array is the same array
 * object as its thumbnail array. The same drawable therefore serves as the preview and as the
 * image that is applied, and writing an element through one array changes the other.
 */
package com.brivelio.photocollege.adapter;

import com.brivelio.photocollege.R;

/** Drawables of the collage screens' background, overlay and sticker tabs. */
public class CollageAssets {

    public static final int defaultBackground = R.drawable.default_background;

    // background categories: 0 a photo, 1 a colour, 2 and 3 the two sets of images
    public static final int[] backgroundCategoryIcons = {R.drawable.category_photo, R.drawable.category_color,
            R.drawable.category_background1, R.drawable.category_background2};
    /**
     * Each set holds three images, so an index that is valid in a thumbnail array is valid in its
     * resource array too.
     */
    public static final int[] backgroundThumbnails1 = {R.drawable.background1_1, R.drawable.background1_2, R.drawable.background1_3};
    /**
     * This is the same array, not a copy: index i of the thumbnails and index i of the resources
     * always name the same drawable.
     */
    public static final int[] backgroundResources1 = backgroundThumbnails1;
    public static final int[] backgroundThumbnails2 = {R.drawable.background2_1, R.drawable.background2_2, R.drawable.background2_3};
    public static final int[] backgroundResources2 = backgroundThumbnails2;

    // overlay categories: 0 no overlay, 1 and 2 the two sets of overlays
    public static final int[] overlayCategoryIcons = {R.drawable.category_no_overlay, R.drawable.category_overlay1, R.drawable.category_overlay2};
    public static final int[] overlayThumbnails1 = {R.drawable.overlay1_1, R.drawable.overlay1_2, R.drawable.overlay1_3};
    public static final int[] overlayResources1 = overlayThumbnails1;
    public static final int[] overlayThumbnails2 = {R.drawable.overlay2_1, R.drawable.overlay2_2, R.drawable.overlay2_3};
    public static final int[] overlayResources2 = overlayThumbnails2;

    /**
     * The sticker categories are just the two sets, with no "none" entry, unlike the background
     * and overlay tabs.
     */
    public static final int[] stickerCategoryIcons = {R.drawable.category_sticker1, R.drawable.category_sticker2};
    public static final int[] stickerThumbnails1 = {R.drawable.sticker1_1, R.drawable.sticker1_2, R.drawable.sticker1_3};
    public static final int[] stickerResources1 = stickerThumbnails1;
    public static final int[] stickerThumbnails2 = {R.drawable.sticker2_1, R.drawable.sticker2_2, R.drawable.sticker2_3};
    public static final int[] stickerResources2 = stickerThumbnails2;
}
