/*
 * Decodes the image file named by the extra "ImagePath" into the image view. The share button
 * offers that same file as a JPEG stream to whichever app the user picks in a chooser.
 */
package com.brivelio.photocollege;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** Shows the saved collage of the extra "ImagePath" and shares it. */
public class ShareActivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_single);
        // The path is final because the click listener reads it later, when the button is tapped.
        final String imagePath = getIntent().getStringExtra("ImagePath");
        ((ImageView) findViewById(R.id.ShareImage)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.ShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with an image/jpeg type, wrapped in a chooser, lets the user pick
                // the target app on every share.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(send, "Share Image"));
            }
        });
    }
}
