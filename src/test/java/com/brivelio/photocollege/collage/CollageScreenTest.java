/*
 * Runs the same collage tests once for each row of screens(): TwoCollageFrame with two photo slots
 * and ThreeCollageFrame with three. Before each test, MainActivity is started and three one-colour
 * photos are written. Each test then calls open to start the screen with a frame position and the
 * first few photos, and drives it through view ids. It checks pixels drawn in the window, working
 * copies under .pipcollagetemp, toasts, dialogs, and the intents started or returned. The screen
 * field is set only by open, so view, tap and the colour helpers need open to run first.
 */
package com.brivelio.photocollege.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivelio.photocollege.MainActivity;
import com.brivelio.photocollege.R;
import com.brivelio.photocollege.Screens;
import com.brivelio.photocollege.ShareActivitySingle;
import com.brivelio.photocollege.TextFormatActivity;
import com.brivelio.photocollege.adapter.CollageAssets;
import com.brivelio.photocollege.edit.FilterActivity;
import com.brivelio.photocollege.sticker.StickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Each collage screen opened, filled, edited, decorated, saved and left, started as MainActivity starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CollageScreenTest {

    /**
     * Photo i is written in COLORS[i], so once the screen opens with photos in order, slot i
     * should show COLORS[i].
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Photo view ids for slots 0 to 2. Loops stop at slots - 1, so the third id is reached only
     * for ThreeCollageFrame.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3};
    /**
     * Placeholder views for empty slots. The tests expect GONE once a slot holds a photo and
     * VISIBLE again after Delete.
     */
    private static final int[] EMPTY_SLOTS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3};

    /**
     * "{0}" names each run after the screen class in its row.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row is: screen class, number of photo slots, and a frame position whose long-press
        // menu has five options including a set-as-background option. Position 0 is used where
        // that option is absent.
        return Arrays.asList(new Object[]{TwoCollageFrame.class, 2, 3}, new Object[]{ThreeCollageFrame.class, 3, 1});
    }

    private final Class<? extends Activity> screenClass;
    private final int slots;
    private final int framedPosition;
    /**
     * Paths returned by Screens.photo, three of them, one per slot of the largest screen.
     */
    private final String[] photos = new String[3];
    private Activity screen;

    /**
     * The runner passes each row of screens() here, in the same order.
     */
    public CollageScreenTest(Class<? extends Activity> screenClass, int slots, int framedPosition) {
        this.screenClass = screenClass;
        this.slots = slots;
        this.framedPosition = framedPosition;
    }

    @Before
    public void startTheApp() throws Exception {
        Screens.start(MainActivity.class, new Intent());
        for (int i = 0; i < photos.length; i++) {
            // Writes photo0.jpg to photo2.jpg, one colour each, before every test, so no test sees
            // another's photos.
            photos[i] = Screens.photo("photo" + i + ".jpg", COLORS[i]);
        }
    }

    /** Opens the screen with the first photos, as MainActivity does, and waits for the gears to go. */
    private void open(int position, int photoCount) throws Exception {
        // Arrays.copyOf keeps the first photoCount paths. For example, open(0, 1) passes only
        // photo0, leaving every other slot empty.
        screen = Screens.openCollage(screenClass, position, Arrays.copyOf(photos, photoCount));
    }

    /**
     * The unchecked cast lets the caller assign the view to any View type. A wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private void tap(int gridId, int index) {
        Screens.tapItem(view(gridId), index);
    }

    private int itemCount(int gridId) {
        // Counts the children of the view's first child. The tests compare this count with the
        // number of grid items.
        return ((ViewGroup) ((ViewGroup) view(gridId)).getChildAt(0)).getChildCount();
    }

    /** The colour drawn at the middle of the view, as the window shows it. */
    private int colorAt(View view) {
        // Draws the whole window, not just the view, so anything drawn over the view, such as
        // overlays or stickers, shows in the sampled pixel.
        View window = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Samples the view's centre in window coordinates. For example, a 300x400 view at (100,
        // 200) is read at (250, 400).
        return drawn.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /**
     * Red, green and blue must each differ by at most 15, and alpha is ignored. For example, red
     * 255 against 241 differs by 14 and passes, while 255 against 239 differs by 16 and fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private void waitForColor(int slot, int color) throws Exception {
        // Polls through Screens.waitUntil, because photos reach their slots only after loading.
        Screens.waitUntil(screen, () -> near(color, colorAt(view(SLOTS[slot]))));
    }

    private static int centreOf(ImageView view) {
        // Reads the drawable's own bitmap rather than the window, so it works only for a
        // BitmapDrawable and throws ClassCastException for any other drawable.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static int resourceOf(ImageView view) {
        // Robolectric records the resource id a drawable was made from, so item choices can be
        // checked without comparing pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static File temp(int slot) {
        // Slots count from 0 and file names from 1: slot 0 maps to IMG1.jpeg.
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + (slot + 1) + ".jpeg");
    }

    @Test
    public void opensWithEachPhotoCopiedAndShownThenHidesTheGears() throws Exception {
        open(framedPosition, slots);

        for (int i = 0; i < slots; i++) {
            // Equal length is taken as the sign that the whole photo was copied into the slot's
            // working file.
            assertEquals(new File(photos[i]).length(), temp(i).length());
            assertEquals(View.GONE, view(EMPTY_SLOTS[i]).getVisibility());
            assertTrue(((SubsamplingScaleImageView) view(SLOTS[i])).isImageLoaded());
            assertTrue(near(COLORS[i], colorAt(view(SLOTS[i]))));
        }
    }

    @Test
    public void aPhotoThatCannotBeCopiedInEndsTheWaitAndIsReported() throws Exception {
        // A directory at IMG1.jpeg's path leaves nowhere to write the first photo's working copy.
        assertTrue(temp(0).mkdir());

        open(0, 1);

        assertEquals("Could not load the photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySlotIsFilledWithThePhotoPicked() throws Exception {
        open(0, 1);
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());

        // The second slot is empty because only one photo was passed. Picking index 2 should bring
        // photo2, which is blue (COLORS[2]).
        view(R.id.img_main_select2).performClick();
        Screens.pickPhoto(2);

        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        // Slot 1's working file is IMG2.jpeg.
        assertTrue(temp(1).exists());
        waitForColor(1, Color.BLUE);
    }

    @Test
    public void aPickedPhotoWhoseWorkingFileCannotBeWrittenLeavesTheSlotAsItWas() throws Exception {
        open(0, 1);
        // Blocks IMG2.jpeg with a directory so the picked photo cannot be copied in.
        assertTrue(temp(1).mkdir());
        view(R.id.img_main_select2).performClick();
        Screens.pickPhoto(2);
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
        assertEquals("Could not copy the photo", ShadowToast.getTextOfLatestToast());

        // Now blocks slot 0's working file as well, so that Change, like the empty-slot pick, has
        // nowhere to write.
        assertTrue(temp(0).delete() && temp(0).mkdir());
        Screens.longPress(view(R.id.img_main1));
        Screens.chooseOption("Change");
        Screens.pickPhoto(1);
        // Two toasts in all means opening showed none and each failed copy showed one.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void photoOptionsRotateSetAsBackgroundChangeAndDelete() throws Exception {
        open(framedPosition, 1);
        SubsamplingScaleImageView photo = view(R.id.img_main1);

        Screens.longPress(photo);
        // Five options at the framed position, against four at position 0 in the next test.
        assertEquals(5, Screens.latestOptions().getCount());
        Screens.chooseOption("Rotate");
        // One Rotate turns the photo from 0 to 90 degrees.
        assertEquals(90, photo.getOrientation());

        Screens.longPress(photo);
        Screens.chooseOption("Set as dslerrrrr background");
        ImageView background = view(R.id.img_blur);
        // The background is set after the photo is processed, so the test waits for a drawable
        // before reading its centre as photo0's red.
        Screens.waitUntil(screen, () -> background.getDrawable() != null);
        assertTrue(near(Color.RED, centreOf(background)));

        Screens.longPress(photo);
        Screens.chooseOption("Change");
        // Change with photo1 should turn slot 0 green.
        Screens.pickPhoto(1);
        waitForColor(0, Color.GREEN);

        Screens.longPress(photo);
        Screens.chooseOption("Delete");
        // Delete hides the photo view and shows the slot's placeholder again.
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select1).getVisibility());
    }

    @Test
    public void aFrameWithoutBackgroundOffersNoSetAsBackground() throws Exception {
        open(0, 1);

        Screens.longPress(view(R.id.img_main1));

        List<String> options = Arrays.asList("Edit", "Change", "Delete", "Rotate");
        for (int i = 0; i < options.size(); i++) {
            // Checks both the order and the text of each option.
            assertEquals(options.get(i), Screens.latestOptions().getAdapter().getItem(i));
        }
        assertEquals(options.size(), Screens.latestOptions().getCount());
    }

    @Test
    public void editingAPhotoShowsTheFilteredPhotoInItsSlot() throws Exception {
        open(0, 1);

        Screens.longPress(view(R.id.img_main1));
        Screens.chooseOption("Edit");
        // Edit starts an activity for a result, passing slot 0's working file under "image". The
        // test runs FilterActivity itself with that same intent.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(temp(0).getPath(), edit.getStringExtra("image"));
        FilterActivity filter = Screens.start(FilterActivity.class, edit);
        filter.findViewById(R.id.FilterBlackWhite).performClick();
        filter.findViewById(R.id.FilterDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The filtered photo comes back at a different path from IMG1.jpeg.
        assertNotEquals(temp(0).getPath(), Uri.parse(result.getStringExtra("ImageUri")).getPath());
        // Hands the filter's result to the collage screen as its activity result for the edit
        // request.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, result);
        Screens.waitUntil(screen, () -> {
            int shown = colorAt(view(R.id.img_main1));
            // A grey pixel has red, green and blue close together, and red above 40 rules out
            // black. Unfiltered red (255, 0, 0) fails, because green differs by 255.
            return Color.red(shown) > 40 && near(Color.rgb(Color.red(shown), Color.red(shown), Color.red(shown)), shown);
        });
    }

    @Test
    public void backgroundTabSetsAPhotoAColourOrAnImageAndTheBackArrowReturns() throws Exception {
        open(framedPosition, 1);
        ImageView background = view(R.id.img_blur);

        // The first tab shows one category item per entry of backgroundCategoryIcons.
        view(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(CollageAssets.backgroundCategoryIcons.length, itemCount(R.id.gridviewForBOSTCatagory));

        // Category 2 hides the categories and shows items from backgroundResources1, so item 1
        // should give backgroundResources1[1].
        tap(R.id.gridviewForBOSTCatagory, 2);
        assertEquals(View.GONE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        tap(R.id.gridviewForBOSTItem, 1);
        assertEquals(CollageAssets.backgroundResources1[1], resourceOf(background));
        // The back arrow brings back the categories and hides the items and itself.
        view(R.id.back).performClick();
        assertEquals(View.VISIBLE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.GONE, view(R.id.gridviewForBOSTItem).getVisibility());
        assertEquals(View.GONE, view(R.id.back).getVisibility());

        // Category 1 opens the colour picker fragment tagged "d".
        tap(R.id.gridviewForBOSTCatagory, 1);
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("d");
        ViewGroup sliders = (ViewGroup) picker.getView();
        ((SeekBar) sliders.getChildAt(2)).setProgress(200);
        sliders.getChildAt(sliders.getChildCount() - 1).performClick();
        // A chosen colour clears the image and is set as a ColorDrawable background.
        assertNull(background.getDrawable());
        assertEquals(Color.rgb(200, 0, 0), ((ColorDrawable) background.getBackground()).getColor());

        tap(R.id.gridviewForBOSTCatagory, 1);
        picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("d");
        ((SeekBar) ((ViewGroup) picker.getView()).getChildAt(3)).setProgress(200);
        picker.getDialog().cancel();
        // Runs the work posted by the cancel before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The colour is unchanged, so cancelling applies nothing.
        assertEquals(Color.rgb(200, 0, 0), ((ColorDrawable) background.getBackground()).getColor());

        // Category 0 picks a photo for the background: photo1, which is green.
        tap(R.id.gridviewForBOSTCatagory, 0);
        Screens.pickPhoto(1);
        Screens.waitUntil(screen, () -> background.getDrawable() != null);
        assertTrue(near(Color.GREEN, centreOf(background)));
    }

    @Test
    public void overlayTabDrawsTheOverlayTappedOrNone() throws Exception {
        open(0, 1);
        ImageView overlay = view(R.id.Overlay);

        view(R.id.card_view_unselect2).performClick();
        // Category 2, item 0 should give overlayResources2[0].
        tap(R.id.gridviewForBOSTCatagory, 2);
        tap(R.id.gridviewForBOSTItem, 0);
        assertEquals(CollageAssets.overlayResources2[0], resourceOf(overlay));

        view(R.id.back).performClick();
        // Category 0 sets the R.drawable.none resource.
        tap(R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, resourceOf(overlay));
    }

    @Test
    public void stickerTabAddsTheStickerTapped() throws Exception {
        open(0, 1);

        view(R.id.card_view_unselect3).performClick();
        // Category 1, item 2 should add stickerResources2[2] as the layout's only child.
        tap(R.id.gridviewForBOSTCatagory, 1);
        tap(R.id.gridviewForBOSTItem, 2);

        ViewGroup stickers = view(R.id.StickerLayout);
        assertEquals(1, stickers.getChildCount());
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        // Waits until the sticker has a non-empty content rect, meaning its image is placed.
        Screens.waitUntil(screen, () -> !sticker.getContentRect().isEmpty());
        // Compares the resource's top-left pixel with the window's pixel at the sticker's centre.
        // These match for an image of one colour.
        assertTrue(near(colorOfDrawable(CollageAssets.stickerResources2[2]), colorAt(sticker)));
    }

    private static int colorOfDrawable(int id) {
        // Decodes the drawable resource and returns its top-left pixel.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
    }

    @Test
    public void textTabAddsTheTypedTextAsASticker() throws Exception {
        open(0, 1);

        view(R.id.card_view_unselect4).performClick();
        // The text screen is requested after a delay, so the test waits until a started intent
        // appears.
        Screens.waitUntil(screen, () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent textRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        TextFormatActivity text = Screens.start(TextFormatActivity.class, textRequest);
        ((EditText) text.findViewById(R.id.TextInput)).setText("Hello");
        text.findViewById(R.id.TextDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The result carries the encoded text image under "Bitmap". BitmapFactory decodes it
        // whatever its format.
        byte[] png = shadowOf(text).getResultIntent().getByteArrayExtra("Bitmap");
        Bitmap written = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A transparent corner shows the text is drawn without a background fill.
        assertEquals(Color.TRANSPARENT, written.getPixel(0, 0));
        shadowOf(screen).receiveResult(textRequest, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        ViewGroup stickers = view(R.id.StickerLayout);
        assertEquals(1, stickers.getChildCount());
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        Screens.waitUntil(screen, () -> !sticker.getContentRect().isEmpty());
        RectF shown = sticker.getContentRect();
        // The sticker keeps the text image's shape: the width-to-height ratios must agree within
        // 0.01.
        assertEquals((float) written.getWidth() / written.getHeight(), shown.width() / shown.height(), 0.01f);
    }

    @Test
    public void saveWritesTheCollageAndTheShareScreenSendsIt() throws Exception {
        open(framedPosition, slots);

        shadowOf(screen).clickMenuItem(R.id.save);

        Intent share = Screens.nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        // The collage is saved in the PIPCollage folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPCollage"), saved.getParentFile());
        Bitmap collage = BitmapFactory.decodeFile(saved.getPath());
        View area = view(R.id.rlout_full_img);
        // The saved image has the same pixel size as the collage area view.
        assertArrayEquals(new int[]{area.getWidth(), area.getHeight()}, new int[]{collage.getWidth(), collage.getHeight()});
        // The first broadcast the app sent must carry the saved file's URI as its data.
        assertEquals(Uri.fromFile(saved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        assertTrue(screen.isFinishing());

        // The share screen is run with the very intent the save produced.
        Screens.start(ShareActivitySingle.class, share).findViewById(R.id.ShareButton).performClick();
        Intent chooser = Screens.nextStarted();
        // Sharing opens a chooser that wraps an ACTION_SEND of the file as image/jpeg.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private SweetAlertDialog pressBack() throws Exception {
        // Opens a new screen each time, so the back-key test can run three separate exits from one
        // test.
        open(0, 1);
        screen.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", dialog.getTitleText());
        return dialog;
    }

    @Test
    public void backKeyOffersSaveThenShareOrNotNowAndExit() throws Exception {
        SweetAlertDialog dialog = pressBack();
        // Confirm saves the image, and the same dialog then changes its title to "Image Saved".
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("Image Saved", dialog.getTitleText());
        // A second confirm opens the share screen with the saved file.
        dialog.findViewById(R.id.confirm_button).performClick();
        Intent share = Screens.nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("ImagePath")).length() > 0);
        assertTrue(screen.isFinishing());

        dialog = pressBack();
        // Saves, then declines to share: nothing is started, but the screen still finishes.
        dialog.findViewById(R.id.confirm_button).performClick();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertNull(Screens.nextStarted());
        assertTrue(screen.isFinishing());

        File saves = new File(Environment.getExternalStorageDirectory(), "PIPCollage");
        // Counts the saved files so far, after the two saves above.
        int saved = saves.list().length;
        dialog = pressBack();
        // Declining at the first question must exit without writing a new file.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertNull(Screens.nextStarted());
        assertTrue(screen.isFinishing());
        assertEquals(saved, saves.list().length);
    }
}
