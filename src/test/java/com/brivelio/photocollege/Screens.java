package com.brivelio.photocollege;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ListView;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens under Robolectric as a user would. */
public final class Screens {

    private Screens() {
    }

    /** Writes a plain-colour JPEG into the device's Pictures folder, where the photo picker looks. */
    public static String photo(String name, int color) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        // 160x120 in a single colour; the size does not matter to the picker.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the views are laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a collage screen with the extras that MainActivity gives it and waits for its gears to go. */
    public static <T extends Activity> T openCollage(Class<T> screen, int position, String... paths) throws InterruptedException {
        T collage = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("Position", position)
                .putExtra("Path", paths));
        // The loading gears going GONE is what marks a collage screen as ready.
        waitUntil(collage, () -> collage.findViewById(R.id.processLout).getVisibility() == View.GONE);
        return collage;
    }

    /** Taps the item at the index of a TwoWayGridView strip. */
    public static void tapItem(View grid, int index) {
        ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(index).performClick();
        // Runs the main-looper work that the click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the window (views that load in onDraw need it), runs its view animations as a drawn window would,
     * and lets time pass until the condition holds.
     */
    public static void waitUntil(Activity activity, BooleanSupplier condition) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // The window must already be laid out, since createBitmap rejects a zero size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // At most 300 rounds: 30 s of looper time and about 3 s of real sleep.
        for (int i = 0; i < 300; i++) {
            window.draw(new Canvas(screen));
            runAnimations(window);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time for work running on other threads.
            Thread.sleep(10);
        }
        fail("waited in vain");
    }

    private static void runAnimations(View view) {
        if (view.getAnimation() != null) {
            // Steps each animation to the current animation clock, as drawing would, so finished
            // ones fire their end callbacks.
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                runAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static Intent nextStarted() {
        // Takes the next started intent from the queue, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** In the photo picker that was just opened, taps the photo at the index. */
    public static void pickPhoto(int index) {
        Activity picker = start(PhotoPickerActivity.class, nextStarted());
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The index must be a child on screen, since it is passed as the clicked view.
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    public static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // Held for a second, past the long-press timeout, so the long click fires before the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    public static ListView latestOptions() {
        // The latest dialog must be an AppCompat AlertDialog with a list.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Chooses the option of the latest options dialog that reads the text. */
    public static void chooseOption(String text) {
        ListView options = latestOptions();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Compares each item's toString exactly; the first match is chosen.
            if (options.getAdapter().getItem(i).toString().equals(text)) {
                options.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no option " + text);
    }
}
