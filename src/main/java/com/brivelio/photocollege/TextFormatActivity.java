/*
 * Draws the typed text in black onto a bitmap sized exactly to it, and returns the bitmap to the
 * caller as PNG bytes. If the text is blank or only whitespace, a toast is shown and the screen
 * stays open.
 */
package com.brivelio.photocollege;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/** Takes a text and returns it drawn on a transparent bitmap, as PNG bytes in the extra "Bitmap". */
public class TextFormatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_format);
        final EditText textInput = (EditText) findViewById(R.id.TextInput);
        findViewById(R.id.TextDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please type some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // The size is 48 density-independent units, so on a display density of 2 the text
                // is 96 pixels tall.
                paint.setTextSize(48 * getResources().getDisplayMetrics().density);
                // The width is the measured text advance. The height is descent minus ascent, and
                // ascent is negative. Both are rounded up so that no glyph is clipped.
                Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                        (int) Math.ceil(paint.descent() - paint.ascent()), Bitmap.Config.ARGB_8888);
                // The baseline sits at -ascent, so the tallest glyphs touch the top edge of the
                // bitmap.
                new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);

                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG keeps the transparent background around the text, and it ignores the quality
                // value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                setResult(RESULT_OK, new Intent().putExtra("Bitmap", png.toByteArray()));
                finish();
            }
        });
    }
}
