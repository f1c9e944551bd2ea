/*
 * Tests sticker touch handling on a TwoCollageFrame opened at position 0 with one red photo, with
 * the sticker tab and its category 0 opened before each test. addSticker taps item 0 and returns
 * the newest child of the sticker layout. touch converts layout coordinates to window coordinates
 * and sends the event to screen.dispatchTouchEvent, so the screen's own routing decides which of
 * the stickers or the photo below gets each event. drag sends down, move and up in that order.
 */
package com.brivelio.photocollege.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brivelio.photocollege.MainActivity;
import com.brivelio.photocollege.R;
import com.brivelio.photocollege.Screens;
import com.brivelio.photocollege.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The sticker rules, with TwoCollageFrame as the stickers' caller and touches sent through its window. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    private TwoCollageFrame screen;
    private ViewGroup stickerLayout;
    /**
     * Saved at each DOWN and reused for the MOVE and UP that follow, so all events of one gesture
     * share a down time.
     */
    private long downTime;

    @Before
    public void openAScreen() throws Exception {
        Screens.start(MainActivity.class, new Intent());
        screen = Screens.openCollage(TwoCollageFrame.class, 0, Screens.photo("photo.jpg", Color.RED));
        stickerLayout = (ViewGroup) screen.findViewById(R.id.StickerLayout);
        screen.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapItem(screen.findViewById(R.id.gridviewForBOSTCatagory), 0);
    }

    private StickerView addSticker() {
        Screens.tapItem(screen.findViewById(R.id.gridviewForBOSTItem), 0);
        // Takes the layout's last child as the sticker just added.
        return (StickerView) stickerLayout.getChildAt(stickerLayout.getChildCount() - 1);
    }

    /** Sends a touch at a point of the sticker layout through the screen, as the window does. */
    private void touch(int action, float x, float y) {
        int[] at = new int[2];
        stickerLayout.getLocationInWindow(at);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Adds the layout's window offset. For example, with the layout at (0, 150), layout point
        // (10, 10) is sent at (10, 160). Meta state is 0.
        screen.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0));
    }

    private void drag(float fromX, float fromY, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, fromX + dx, fromY + dy);
        touch(MotionEvent.ACTION_UP, fromX + dx, fromY + dy);
    }

    @Test
    public void oneFingerDragsTheStickerAndTheCornerHandleResizesIt() {
        StickerView sticker = addSticker();
        RectF start = sticker.getContentRect();

        // Dragging from the centre by (30, 20) should move the sticker without changing its size.
        drag(start.centerX(), start.centerY(), 30, 20);
        RectF moved = sticker.getContentRect();
        assertEquals(start.left + 30, moved.left, 0.5f);
        assertEquals(start.top + 20, moved.top, 0.5f);
        assertEquals(start.width(), moved.width(), 0.5f);

        // Dragging the bottom-right corner by 24 should keep the top-left fixed, add 24 to the
        // width and keep the aspect ratio.
        drag(moved.right, moved.bottom, 24, 24);
        RectF resized = sticker.getContentRect();
        assertEquals(moved.left, resized.left, 0.5f);
        assertEquals(moved.top, resized.top, 0.5f);
        assertEquals(moved.width() + 24, resized.width(), 0.5f);
        assertEquals(resized.width() / resized.height(), moved.width() / moved.height(), 0.01f);
    }

    @Test
    public void theDeleteHandleRemovesTheStickerAndTheScreenForgetsIt() {
        StickerView sticker = addSticker();
        RectF bounds = sticker.getContentRect();

        // The top-left corner is the delete handle: a tap there removes the sticker from the
        // layout and from screen.stickerViews.
        touch(MotionEvent.ACTION_DOWN, bounds.left, bounds.top);
        touch(MotionEvent.ACTION_UP, bounds.left, bounds.top);

        assertEquals(0, stickerLayout.getChildCount());
        assertFalse(screen.stickerViews.contains(sticker));
    }

    @Test
    public void aTouchOutsideTheStickerReachesThePhotoBelow() {
        StickerView sticker = addSticker();
        RectF bounds = sticker.getContentRect();
        // (10, 10) lies outside the sticker, so the touch should fall through to the photo.
        assertFalse(bounds.contains(10, 10));

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Holds the touch for one second so a long press fires on the photo and shows its option
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 10, 10);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The sticker must not have moved.
        assertEquals(bounds, sticker.getContentRect());
    }

    @Test
    public void tappingAStickerFocusesItAndBringsItToFront() {
        StickerView first = addSticker();
        StickerView second = addSticker();
        // Adding a second sticker leaves the first unfocused.
        assertFalse(first.isFocusable());
        RectF bounds = second.getContentRect();
        // Moves the second sticker right by its width plus 10 so it no longer covers the first.
        drag(bounds.centerX(), bounds.centerY(), bounds.width() + 10, 0);

        RectF firstBounds = first.getContentRect();
        touch(MotionEvent.ACTION_DOWN, firstBounds.centerX(), firstBounds.centerY());
        touch(MotionEvent.ACTION_UP, firstBounds.centerX(), firstBounds.centerY());

        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        // The tapped sticker becomes the last child, so it is drawn on top.
        assertEquals(first, stickerLayout.getChildAt(stickerLayout.getChildCount() - 1));
    }
}
