package com.brivelio.photocollege.gallery;

import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.File;

/** Shows the photo picker's thumbnails with Picasso, tagged so that GalleryFeatureConfig can pause them. */
public class GalleryImageLoader implements ImageLoader {

    public static final String TAG = "gallery";

    @Override
    public void displayImage(String path, ImageView imageView, int width, int height) {
        // resize then centerCrop fills the width x height cell and crops the overflow. The tag
        // lets GalleryFeatureConfig pause these loads.
        Picasso.with(imageView.getContext())
                .load(new File(path))
                .resize(width, height)
                .centerCrop()
                .tag(TAG)
                .into(imageView);
    }
}
