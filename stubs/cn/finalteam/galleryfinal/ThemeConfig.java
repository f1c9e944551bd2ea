// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal), which no registry serves:
// keeps the values given to the setters that the app calls.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {

    final Drawable[] drawables;
    final int[] colors;

    private ThemeConfig(Builder builder) {
        drawables = builder.drawables.clone();
        colors = builder.colors.clone();
    }

    public static class Builder {
        private final Drawable[] drawables = new Drawable[2];
        private final int[] colors = new int[7];

        public Builder a(Drawable drawable) {
            drawables[0] = drawable;
            return this;
        }

        public Builder b(Drawable drawable) {
            drawables[1] = drawable;
            return this;
        }

        public Builder a(int color) {
            colors[0] = color;
            return this;
        }

        public Builder b(int color) {
            colors[1] = color;
            return this;
        }

        public Builder c(int color) {
            colors[2] = color;
            return this;
        }

        public Builder d(int color) {
            colors[3] = color;
            return this;
        }

        public Builder g(int color) {
            colors[6] = color;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
