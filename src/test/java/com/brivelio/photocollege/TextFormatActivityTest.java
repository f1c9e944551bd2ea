/*
 * Checks under Robolectric that TextFormatActivity refuses text made only of spaces: tapping done
 * must show the "Please type some text" toast, keep the activity running and set no result intent.
 */
package com.brivelio.photocollege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextFormatActivityTest {

    @Test
    public void emptyTextIsRefusedWithAToastAndNoResult() {
        // Started with an empty intent, so the screen gets no extras from a caller.
        TextFormatActivity text = Screens.start(TextFormatActivity.class, new Intent());
        ((EditText) text.findViewById(R.id.TextInput)).setText("  ");

        text.findViewById(R.id.TextDone).performClick();

        assertEquals("Please type some text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        // A null result intent shows that no result was set, not even an empty one.
        assertNull(shadowOf(text).getResultIntent());
    }
}
