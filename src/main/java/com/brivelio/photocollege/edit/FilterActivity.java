/*
 * Decodes the photo once. A filter is previewed by setting a colour filter on the ImageView, which
 * leaves the bitmap unchanged. Only on confirm is the photo drawn through the current matrix into
 * a new bitmap, which is saved as a JPEG in the cache folder. The current matrix is held in a
 * field, so both preview and save use the last filter tapped, or the identity matrix if none was
 * tapped.
 */
package com.brivelio.photocollege.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.brivelio.photocollege.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Colour filters for the photo at the extra "image": the chosen filter is previewed, and confirming writes the
 * filtered photo to a new file whose Uri string is returned in the extra "ImageUri".
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * The order of these buttons is the index passed to filterMatrix.
     */
    private static final int[] FILTER_BUTTONS = {R.id.FilterOriginal, R.id.FilterBlackWhite, R.id.FilterSepia};

    private Bitmap photo;
    private ImageView preview;
    private ColorMatrix filter = new ColorMatrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        preview = (ImageView) findViewById(R.id.FilterPreview);
        preview.setImageBitmap(photo);

        for (int i = 0; i < FILTER_BUTTONS.length; i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int index = i;
            findViewById(FILTER_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filter = filterMatrix(index);
                    preview.setColorFilter(new ColorMatrixColorFilter(filter));
                }
            });
        }
        findViewById(R.id.FilterDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFiltered();
            }
        });
    }

    /** 0 original, 1 black and white, 2 sepia. */
    private static ColorMatrix filterMatrix(int index) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel grey, for both black and white and sepia.
        if (index > 0) {
            matrix.setSaturation(0);
        }
        if (index == 2) {
            ColorMatrix tint = new ColorMatrix();
            // postConcat applies this after the greying. Scaling red by 1, green by 0.85 and blue
            // by 0.65 tints the grey brown: a grey of 200 becomes 200, 170, 130.
            tint.setScale(1f, 0.85f, 0.65f, 1f);
            matrix.postConcat(tint);
        }
        return matrix;
    }

    private void saveFiltered() {
        // The filtered pixels are drawn into a new ARGB bitmap of the same size. The preview's
        // colour filter affects only what the ImageView draws.
        Bitmap filtered = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter));
        new Canvas(filtered).drawBitmap(photo, 0, 0, paint);

        // The millisecond timestamp gives each save its own file name.
        File file = new File(getCacheDir(), "filtered_" + System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // On a write error, no result is set and the screen stays open.
            e.printStackTrace();
            return;
        }
        // The caller receives a file Uri, passed as a string.
        setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
        finish();
    }
}
