/*
 * Runs MainActivity under Robolectric. One test follows a frame tap through the photo picker to
 * the collage intent that gets started; the other follows a picker failure to its toast. The
 * Screens helpers start the activities, read the started intents and tap the picker's grid.
 */
package com.brivelio.photocollege;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivelio.photocollege.collage.ThreeCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ListView frameList() {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        // setContentView with a bare ListView makes it the only child of the content frame.
        return (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void choosingAFrameAndAPhotoOpensItsCollageScreen() throws Exception {
        String photo = Screens.photo("beach.jpg", Color.BLUE);
        ListView frames = frameList();
        assertEquals(16, frames.getAdapter().getCount());

        // Position 10 is the third three-photo frame, so ThreeCollageFrame is expected with
        // Position 10 % 8 = 2.
        frames.performItemClick(null, 10, 10);
        Screens.pickPhoto(0);

        Intent collage = Screens.nextStarted();
        assertEquals(ThreeCollageFrame.class.getName(), collage.getComponent().getClassName());
        assertEquals(2, collage.getIntExtra("Position", -1));
        assertArrayEquals(new String[]{photo}, collage.getStringArrayExtra("Path"));
    }

    @Test
    public void aPickerWithNoPhotoReportsItsFailureAsAToast() {
        // No photo is written in this test, so the picker opens empty and reports a failure.
        frameList().performItemClick(null, 0, 0);
        Screens.start(cn.finalteam.galleryfinal.PhotoPickerActivity.class, Screens.nextStarted());

        assertEquals("No photo found", ShadowToast.getTextOfLatestToast());
        // A failed pick must not start a collage screen.
        assertNull(Screens.nextStarted());
    }
}
