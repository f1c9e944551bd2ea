// Stand-in for GalleryFinal's ImageLoader (cn.finalteam.galleryfinal), which no registry serves:
// the picker shows each thumbnail through it.
package cn.finalteam.galleryfinal;

import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(String path, ImageView imageView, int width, int height);
}
